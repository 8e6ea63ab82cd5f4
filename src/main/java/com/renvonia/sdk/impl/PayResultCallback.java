package com.renvonia.sdk.impl;

import com.renvonia.sdk.util.SdkUtils;
import com.talnero.paysdk.result.PayResult;

/**
 * The listener of one order paid through ShareitSdk.pay; PayTask holds it, and it hands the
 * order's PayResult to JavaScript as JSON.
 */
public class PayResultCallback {
    private final String callback;
    private final String cbKey;

    PayResultCallback(String callback, String cbKey) {
        this.callback = callback;
        this.cbKey = cbKey;
    }

    public void onResult(PayResult result) {
        SdkUtils.callJsCallback(callback, cbKey, result.toJson());
    }
}
