package com.talnero.paysdk.web;

import android.app.Activity;

import org.json.JSONObject;

/**
 * What the cashier screen offers to its WebController, WebViewHandler and WebChromeHandler.
 */
public interface WebCallback {
    int getManagerKey();

    Activity getActivity();

    void closePage();

    long getStartTime();

    String getMerchantId();

    String getExtra();

    WebParam getWebParam();

    /**
     * Hands the task's result (PENDING when it has no status) to its listener and closes.
     */
    void finishWithResult();

    boolean goBackInWebView();

    void setParam(String key, Object value);

    Object getParam(String key);

    /**
     * Shows the page's title when the caller asked for it.
     */
    void runCallbackIfEnabled(String result);

    /**
     * Calls the page's JavaScript function method with result as its argument.
     */
    void runJs(String method, String result);

    void handleDialog(JSONObject obj);

    int getKeyboardHeight();

    boolean callNative(String method, String data);

    void onPageReady();

    void updateProgress(int progress);

    void setProgressVisibility(int visibility);

    void openExternal(String url);
}
