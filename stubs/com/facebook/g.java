package com.facebook;

/** Stand-in for Facebook's result callback. */
public interface g<T> {
    /** Cancelled. */
    void a();

    void a(i error);

    void a(T result);
}
