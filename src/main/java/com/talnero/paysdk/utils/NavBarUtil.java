/*
 * Reads the system navigation bar's height in pixels, or 0 when the system defines no such
 * dimension.
 */
package com.talnero.paysdk.utils;

import android.content.Context;

public class NavBarUtil {
    public static int getNavBarHeight(Context context) {
        return ScreenUtil.dimen(context, "navigation_bar_height");
    }
}
