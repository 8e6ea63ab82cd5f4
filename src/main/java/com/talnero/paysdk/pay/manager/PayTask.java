package com.talnero.paysdk.pay.manager;

import com.renvonia.sdk.impl.PayResultCallback;
import com.talnero.paysdk.pay.PayRequest;
import com.talnero.paysdk.result.PayResult;

/**
 * One payment in progress: its request, the listener that gets its result, and the result once
 * the cashier gives one.
 */
public class PayTask {
    private PayRequest request;
    private PayResultCallback callback;
    private PayResult result;
    private int hostHash;

    public PayRequest getRequest() {
        return request;
    }

    public void setRequest(PayRequest request) {
        this.request = request;
    }

    public PayResultCallback getCallback() {
        return callback;
    }

    public void setCallback(PayResultCallback callback) {
        this.callback = callback;
    }

    public PayResult getResult() {
        return result;
    }

    public void setResult(PayResult result) {
        this.result = result;
    }

    /**
     * The hash of the cashier screen that shows this task.
     */
    public void setHostHash(int hostHash) {
        this.hostHash = hostHash;
    }

    public String getToken() {
        return request.getToken();
    }

    public String getAmount() {
        return request.getTotalAmount();
    }

    public String getExtra() {
        return request.getExtra();
    }
}
