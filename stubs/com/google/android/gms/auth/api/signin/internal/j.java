package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.d;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google's sign-in service (not rebuilt here): reads the sign-in result Intent
 * (extras status_code, id, id_token, email, expires) and stores a successful account in n.
 */
public class j {
    public static d a(Intent data) {
        if (data == null) {
            return null;
        }
        Status status = new Status(data.getIntExtra("status_code", 0));
        String id = data.getStringExtra("id");
        GoogleSignInAccount account = id == null ? null : new GoogleSignInAccount(id,
                data.getStringExtra("id_token"), data.getStringExtra("email"),
                data.getLongExtra("expires", Long.MAX_VALUE));
        if (status.d() && account != null) {
            n.store(account);
        }
        return new d(account, status);
    }
}
