package com.facebook;

/** Stand-in for Facebook's access token. */
public final class a_2 {
    private static volatile a_2 current;

    private final String token;
    private final String userId;
    private final long expiresAt;

    /** expiresAt: epoch millis, Long.MAX_VALUE for never. */
    public a_2(String token, String userId, long expiresAt) {
        this.token = token;
        this.userId = userId;
        this.expiresAt = expiresAt;
    }

    public static a_2 a() {
        return current;
    }

    /** Makes token the current one; null clears it. */
    public static void a(a_2 token) {
        current = token;
    }

    public String d() {
        return token;
    }

    public String m() {
        return userId;
    }

    public boolean n() {
        return expiresAt < System.currentTimeMillis();
    }
}
