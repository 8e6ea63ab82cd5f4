package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/** Stand-in for Google's sign-in service (not rebuilt here): the sign-in client. */
public class c {
    private final GoogleSignInOptions options;

    public c(Context context, GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent a() {
        return new Intent("com.google.android.gms.auth.stub.SIGN_IN")
                .putExtra("client_id", options.clientId)
                .putExtra("request_email", options.email);
    }
}
