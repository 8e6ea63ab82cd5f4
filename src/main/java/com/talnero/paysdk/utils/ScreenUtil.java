package com.talnero.paysdk.utils;

import android.content.Context;

public class ScreenUtil {
    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    /**
     * A dimension of the system's in pixels, 0 when the system has none of that name.
     */
    static int dimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
