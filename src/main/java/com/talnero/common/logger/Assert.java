package com.talnero.common.logger;

public class Assert {
    /**
     * Logs a state that should not be reached; the caller goes on.
     */
    public static void fail(String msg) {
        Logger.e("Assert", "fail: " + msg);
    }
}
