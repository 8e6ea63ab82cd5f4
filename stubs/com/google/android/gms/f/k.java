package com.google.android.gms.f;

/** Stand-in for Google's sign-in service (not rebuilt here): task factory. */
public class k {
    public static <T> h<T> a(T result) {
        h<T> task = new h<>();
        task.result = result;
        return task;
    }
}
