package com.talnero.paysdk.base.net.api;

import org.json.JSONObject;

/**
 * The HTTP status and the JSON body of a response.
 */
public class RestResponse {
    private final int statusCode;
    private JSONObject json;

    public RestResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public void parse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
