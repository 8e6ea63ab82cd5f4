/*
 * a() shares one photo list, while real builds copy it.
 */
package com.facebook.share.b;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Facebook's photo share content. */
public final class v extends e {
    public final List<u> photos = new ArrayList<u>();

    public static final class a_2 {
        private final v built = new v();

        public a_2 a(u photo) {
            built.photos.add(photo);
            return this;
        }

        public v a() {
            return built;
        }
    }
}
