package com.google.android.gms.f;

/** Stand-in for Google's sign-in service (not rebuilt here): a task completed by hand. */
public class ac<T> extends h<T> {
    public void a(Exception e) {
        error = e;
    }
}
