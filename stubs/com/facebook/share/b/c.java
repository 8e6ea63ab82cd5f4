/*
 * Unlike the real builder, a() returns one shared instance that later setters still change.
 */
package com.facebook.share.b;

import java.util.List;

/** Stand-in for Facebook's game request content. */
public final class c {
    public String title;
    public String message;
    public List<String> recipients;
    public String data;

    public static final class b {
        private final c built = new c();

        public b c(String title) {
            built.title = title;
            return this;
        }

        public b a(String message) {
            built.message = message;
            return this;
        }

        public b a(List<String> recipients) {
            built.recipients = recipients;
            return this;
        }

        public b b(String data) {
            built.data = data;
            return this;
        }

        public c a() {
            return built;
        }
    }
}
