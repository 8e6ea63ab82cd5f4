package com.renvonia.sdk.impl;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.renvonia.sdk.SDKClass;
import com.talnero.paysdk.base.config.AppConfig;
import com.talnero.paysdk.pay.PayRequest;
import com.talnero.paysdk.pay.PayService;

import org.json.JSONObject;

/**
 * In-app pay: the game's order is paid in the web cashier, and the result goes back to
 * JavaScript through PayResultCallback.
 */
public class ShareitSdk extends SDKClass {
    /**
     * Not "release", so an order that fails PayRequest's checks is refused, not only shown.
     */
    private static final String BUILD_TYPE = "debug";

    @Override
    public void init(Context context) {
        super.init(context);
        PayService.init((Application) context.getApplicationContext());
        AppConfig.setBuildType(BUILD_TYPE);
    }

    /**
     * jsonObject: {"cbkey":..,"callback":..,"order":{PayRequest's params}}. False for an order
     * that does not build, else the cashier starts.
     */
    public boolean pay(JSONObject jsonObject) {
        String cbKey = jsonObject.optString("cbkey");
        String callback = jsonObject.optString("callback");
        PayRequest request = PayRequest.fromJson(jsonObject.optString("order"));
        if (request == null) {
            Log.w("ShareitSdk", "invalid order: " + jsonObject.optString("order"));
            return false;
        }
        new PayService().startCashier(getActivity(), request, new PayResultCallback(callback, cbKey));
        return true;
    }
}
