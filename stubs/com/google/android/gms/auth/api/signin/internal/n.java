package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Google's sign-in service (not rebuilt here): keeps the last signed-in account
 * in memory for the life of the process.
 */
public class n {
    private static final n INSTANCE = new n();
    private static GoogleSignInAccount last;

    public static n a(Context context) {
        return INSTANCE;
    }

    /** Keeps the account; null clears it. */
    public static synchronized void store(GoogleSignInAccount account) {
        last = account;
    }

    public synchronized GoogleSignInAccount b() {
        return last;
    }
}
