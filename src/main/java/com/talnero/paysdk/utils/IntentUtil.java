/*
 * Shows toasts and opens urls with ACTION_VIEW. When no installed app can open the url, openUrl
 * logs a warning and returns normally instead of throwing.
 */
package com.talnero.paysdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talnero.common.logger.Logger;

public class IntentUtil {
    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Opens the url in the app that handles it, such as the browser or a bank's app.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the context be one that is not an activity, such as the application
        // context, which Android requires this flag for when starting an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w("IntentUtil", "no app opens " + url);
        }
    }
}
