package com.talnero.common.context;

import android.content.Context;

/**
 * The application context that PayManager.init stores; null until then.
 */
public class AppContext {
    private static Context context;

    public static void set(Context appContext) {
        context = appContext;
    }

    public static Context get() {
        return context;
    }
}
