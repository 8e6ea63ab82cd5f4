/*
 * Static reads and writes on one private preferences file; each call looks the file up again
 * through AppContext.
 */
package com.talnero.paysdk.base.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnero.common.context.AppContext;

/**
 * The SDK's stored values, kept in the app's shared preferences; needs PayManager.init first.
 */
public class PrefsStore {
    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("sp_pay_sdk", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply writes in the background, so the value is readable at once but may not be on disk
        // yet.
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        // A missing key reads as 0.
        return prefs().getLong(key, 0);
    }
}
