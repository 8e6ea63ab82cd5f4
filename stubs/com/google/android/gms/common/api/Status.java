package com.google.android.gms.common.api;

/**
 * Stand-in for Google's sign-in service (not rebuilt here): a result status. Codes: 0 success,
 * 4 sign-in required, 6 resolution required, 8 internal error, 12501 cancelled.
 */
public class Status {
    /** Failure used when a result has no data. */
    public static final Status c_3 = new Status(8);

    final int code;

    public Status(int code) {
        this.code = code;
    }

    /** Needs user action; here only code 6 does. */
    public boolean c() {
        return code == 6;
    }

    public boolean d() {
        return code == 0;
    }
}
