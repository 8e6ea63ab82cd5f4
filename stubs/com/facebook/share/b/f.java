package com.facebook.share.b;

/** Stand-in for Facebook's share hashtag. */
public final class f {
    public String tag;

    public static final class a_2 {
        private final f built = new f();

        public a_2 a(String tag) {
            built.tag = tag;
            return this;
        }

        public f a() {
            return built;
        }
    }
}
