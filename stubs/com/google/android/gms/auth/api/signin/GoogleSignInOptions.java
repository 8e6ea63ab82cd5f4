/*
 * Only the client id and the email flag are kept, while the real options also hold scopes.
 */
package com.google.android.gms.auth.api.signin;

/** Stand-in for Google's sign-in service (not rebuilt here): sign-in options. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions(null, false);

    final String clientId;
    final boolean email;

    GoogleSignInOptions(String clientId, boolean email) {
        this.clientId = clientId;
        this.email = email;
    }

    /** Builder starting from given options. */
    public static class a_2 {
        private String clientId;
        private boolean email;

        public a_2(GoogleSignInOptions base) {
            clientId = base.clientId;
            email = base.email;
        }

        public a_2 a(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public a_2 b() {
            email = true;
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(clientId, email);
        }
    }
}
