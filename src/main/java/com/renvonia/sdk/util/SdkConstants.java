package com.renvonia.sdk.util;

import java.util.concurrent.atomic.AtomicInteger;

public class SdkConstants {
    public static final String TAG = "RenvoniaSdk";

    private static final AtomicInteger lastRequestCode = new AtomicInteger(1000);

    /**
     * Gives a new activity request code on each call.
     */
    public static int nextRequestCode() {
        return lastRequestCode.incrementAndGet();
    }
}
