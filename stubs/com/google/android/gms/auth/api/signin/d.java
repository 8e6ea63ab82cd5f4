package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/** Stand-in for Google's sign-in service (not rebuilt here): a sign-in result. */
public class d {
    private final GoogleSignInAccount account;
    private final Status status;

    public d(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public GoogleSignInAccount a() {
        return account;
    }

    public Status b() {
        return status;
    }
}
