package com.facebook;

/** Stand-in for Facebook's SDK error. */
public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
