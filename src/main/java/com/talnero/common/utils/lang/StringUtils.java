/*
 * Formats with Locale.US, so digits and separators ignore the device language.
 */
package com.talnero.common.utils.lang;

import java.util.Locale;

public class StringUtils {
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
