package com.google.android.gms.auth.api.signin;

/** Stand-in for Google's sign-in service (not rebuilt here): a signed-in account. */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final long expires;

    /** expires: epoch millis, Long.MAX_VALUE for never. */
    public GoogleSignInAccount(String id, String idToken, String email, long expires) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.expires = expires;
    }

    public String a() {
        return id;
    }

    public String b() {
        return idToken;
    }

    public String m() {
        return "Google account " + email;
    }

    public boolean j() {
        return expires < System.currentTimeMillis();
    }
}
