/*
 * c() reuses one instance, while real builders create new ones.
 */
package com.facebook.share.b;

import android.graphics.Bitmap;

/** Stand-in for Facebook's shared photo. */
public final class u {
    public Bitmap bitmap;

    public static final class a_2 {
        private final u built = new u();

        public a_2 a(Bitmap bitmap) {
            built.bitmap = bitmap;
            return this;
        }

        public u c() {
            return built;
        }
    }
}
