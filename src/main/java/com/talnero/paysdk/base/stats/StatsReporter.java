/*
 * Each track overload adds its fields to a copy of params and ends in the four-argument form,
 * which adds path, logs the event and passes it to the PayListener from AppConfig.
 */
package com.talnero.paysdk.base.stats;

import android.content.Context;

import com.talnero.common.logger.Logger;
import com.talnero.paysdk.pay.PayListener;
import com.talnero.paysdk.pay.PayRequest;
import com.talnero.paysdk.pay.manager.PayManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs each tracked event and hands it, with its path in the params, to the PayListener.
 */
public class StatsReporter {
    private static final StatsReporter instance = new StatsReporter();

    public static StatsReporter getInstance() {
        return instance;
    }

    public void track(Context context, String eventName, String path, Map<String, String> params) {
        // Copied so the caller's map is untouched; params must not be null. path is put last, so
        // it replaces any path key given.
        Map<String, String> event = new HashMap<>(params);
        event.put("path", path);
        Logger.debug("StatsReporter", eventName + " " + event);
        PayListener listener = PayManager.getInstance().getEventListener();
        // With no listener set the event is only logged.
        if (listener != null) {
            try {
                // A failing listener must not stop the payment that reports the event.
                listener.onEvent(context, eventName, event);
            } catch (Exception e) {
                Logger.w("StatsReporter", "listener failed on " + eventName + ": " + e);
            }
        }
    }

    public void track(Context context, String category, String eventName, String path, Map<String, String> params) {
        Map<String, String> event = new HashMap<>(params);
        // Adds category, then the four-argument form adds path on top.
        event.put("category", category);
        track(context, eventName, path, event);
    }

    public void track(Context context, String eventName, String path, Map<String, String> params, PayRequest request) {
        Map<String, String> event = new HashMap<>(params);
        // A null request adds no merchantId; otherwise a merchantId already in params is replaced.
        if (request != null) {
            event.put("merchantId", request.getMerchantId());
        }
        track(context, eventName, path, event);
    }
}
