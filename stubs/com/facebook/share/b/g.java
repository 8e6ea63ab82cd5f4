package com.facebook.share.b;

import android.net.Uri;

/** Stand-in for Facebook's link share content. */
public final class g extends e {
    public Uri link;
    public String quote;
    public f hashtag;

    public static final class a_2 {
        private final g built = new g();

        public a_2 a(Uri link) {
            built.link = link;
            return this;
        }

        public a_2 f(String quote) {
            built.quote = quote;
            return this;
        }

        public a_2 a(f hashtag) {
            built.hashtag = hashtag;
            return this;
        }

        public g a() {
            return built;
        }
    }
}
