/*
 * Holds one payment's status, order, amount, extra and error fields, filled by setters and sent to
 * JavaScript as the JSON string from toJson.
 */
package com.talnero.paysdk.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of one payment, handed to the order's listener.
 */
public class PayResult {
    public enum Status {
        SUCCESS,
        FAILED,
        PENDING,
        CANCEL
    }

    private Status status;
    private String orderId;
    private String totalAmount;
    private String extra;
    /**
     * Left at 0 when no error is set; toJson still writes it.
     */
    private int errorCode;
    private String errorMessage;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Every field; a null one is left out.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // Status goes out as its enum name, e.g. CANCEL becomes "CANCEL"; a result from
            // closeTask has none.
            json.put("status", status == null ? null : status.name());
            json.put("orderId", orderId);
            json.put("totalAmount", totalAmount);
            json.put("extra", extra);
            json.put("errorCode", errorCode);
            json.put("errorMessage", errorMessage);
        } catch (JSONException e) {
            // Only a failing put lands here; the keys written before it are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
