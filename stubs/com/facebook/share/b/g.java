/*
 * a() returns one shared instance rather than a new object per build.
 */
package com.facebook.share.b;

import android.net.Uri;

/** Stand-in for Facebook's link share content. */
public final class g extends e {
    public Uri link;
    public String title;
    public f quote;

    public static final class a_2 {
        private final g built = new g();

        public a_2 a(Uri link) {
            built.link = link;
            return this;
        }

        public a_2 f(String title) {
            built.title = title;
            return this;
        }

        public a_2 a(f quote) {
            built.quote = quote;
            return this;
        }

        public g a() {
            return built;
        }
    }
}
