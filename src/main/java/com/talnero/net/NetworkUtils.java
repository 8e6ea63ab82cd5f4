/*
 * Reads the active network once and splits it into wifi and other connections; the two flags are
 * never both true.
 */
package com.talnero.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

public class NetworkUtils {
    /**
     * Gives (connected by wifi, connected by another network).
     */
    public static Pair<Boolean, Boolean> getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline, giving (false, false).
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        boolean wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        return new Pair<>(wifi, connected && !wifi);
    }
}
