package com.google.android.gms.common.api;

/** Stand-in for Google's sign-in service (not rebuilt here): a failure the user can resolve. */
public class j extends b {
    public j(Status status) {
        super(status);
    }
}
