package com.facebook.share.b;

/** Stand-in for the quote that a link share shows. */
public final class f {
    public String text;

    public static final class a_2 {
        private final f built = new f();

        public a_2 a(String text) {
            built.text = text;
            return this;
        }

        public f a() {
            return built;
        }
    }
}
