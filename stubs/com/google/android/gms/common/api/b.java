package com.google.android.gms.common.api;

/** Stand-in for Google's sign-in service (not rebuilt here): an API failure. */
public class b extends Exception {
    private final Status status;

    public b(Status status) {
        super("status " + status.code);
        this.status = status;
    }

    public int a() {
        return status.code;
    }
}
