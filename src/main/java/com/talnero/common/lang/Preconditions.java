package com.talnero.common.lang;

public class Preconditions {
    /**
     * Throws IllegalArgumentException with msg when the condition is false.
     */
    public static void check(boolean condition, String msg) {
        if (!condition) {
            throw new IllegalArgumentException(msg);
        }
    }
}
