package com.google.android.gms.common.internal;

/** Stand-in for Google's sign-in service (not rebuilt here): argument checks. */
public class r {
    public static <T> T a(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
