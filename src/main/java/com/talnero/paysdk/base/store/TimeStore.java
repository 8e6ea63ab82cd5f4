package com.talnero.paysdk.base.store;

public class TimeStore {
    /**
     * The time in ms from the moment stored under startKey to the one stored under endKey.
     */
    public static long getInterval(String startKey, String endKey) {
        return PrefsStore.getLong(endKey) - PrefsStore.getLong(startKey);
    }
}
