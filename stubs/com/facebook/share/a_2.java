package com.facebook.share;

/** Stand-in for Facebook's sharer. */
public final class a_2 {
    /** Share result; postId may be null. */
    public static final class a {
        public final String postId;

        public a(String postId) {
            this.postId = postId;
        }
    }
}
