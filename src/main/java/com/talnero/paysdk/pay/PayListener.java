package com.talnero.paysdk.pay;

import android.content.Context;

import java.util.Map;

/**
 * Set with PayService.setPayListener; gets every event that the SDK reports.
 */
public interface PayListener {
    void onEvent(Context context, String eventName, Map<String, String> params);
}
