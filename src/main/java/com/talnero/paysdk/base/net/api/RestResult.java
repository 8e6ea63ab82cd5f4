package com.talnero.paysdk.base.net.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The business answer of a request: bizCode "0000" is success. A request's own result class
 * extends it and reads its other keys in parse.
 */
public class RestResult {
    private String code;
    private String message;

    /**
     * Throws JSONException when bizCode is missing.
     */
    public void parse(JSONObject json) throws JSONException {
        code = json.getString("bizCode");
        message = json.optString("message");
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
