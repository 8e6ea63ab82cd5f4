/*
 * Stands between the cashier page's JavaScript bridge and the WebCallback. invoke answers the
 * getters at once and posts every other method to callback.callNative on the UI thread. The page's
 * hooks live in the callback's params, which the page fills with setParam, and notifyPage calls a
 * hook only when it holds a non-empty function name. attach must run before anything else, because
 * every other method reads callback.
 */
package com.talnero.paysdk.web;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.talnero.common.logger.Logger;
import com.talnero.paysdk.base.dialog.BaseDialog;
import com.talnero.paysdk.base.dialog.ErrorDialog;
import com.talnero.paysdk.base.stats.StatsParams;
import com.talnero.paysdk.base.stats.StatsReporter;
import com.talnero.paysdk.pay.manager.PayManager;
import com.talnero.paysdk.pay.manager.PayTask;
import com.talnero.paysdk.result.PayResult;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs what the cashier page asks through SPBridge.invokeNative('{"method":..,"data":..}'), and
 * tells the page what happens to the screen through the JavaScript functions that it names with
 * setParam: onPause, onResume, onBackPressed, onActivityResult and onKeyBoardEvent.
 */
public class WebController {
    private static final String TAG = "WebController";
    /**
     * Set by attach; before that, any other method throws NullPointerException.
     */
    private WebCallback callback;

    public void attach(WebCallback callback) {
        this.callback = callback;
    }

    public WebCallback getCallback() {
        return callback;
    }

    /**
     * Answers getMerchantId, getExtra, getKeyboardHeight and getParam ({"key":..}) with the value;
     * any other method is run by dispatch on the UI thread and answered with "".
     */
    public String invoke(String extra) throws JSONException {
        // Malformed JSON or a missing "method" throws JSONException to the caller, while a missing
        // "data" becomes "".
        JSONObject json = new JSONObject(extra);
        final String method = json.getString("method");
        final String data = json.optString("data");
        switch (method) {
            case "getMerchantId":
                return callback.getMerchantId();
            case "getExtra":
                return callback.getExtra();
            case "getKeyboardHeight":
                return String.valueOf(callback.getKeyboardHeight());
            case "getParam":
                // The data must hold a "key". A stored null answers "", so the page can't tell
                // null apart from an empty string.
                Object value = callback.getParam(new JSONObject(data).getString("key"));
                return value == null ? "" : value.toString();
            default:
                // These methods are posted to the UI thread and "" returns at once, before they
                // run; whether they worked shows only in the log.
                callback.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!callback.callNative(method, data)) {
                            Logger.w(TAG, "not run: " + method + " " + data);
                        }
                    }
                });
                return "";
        }
    }

    /**
     * Runs one of the page's methods with its JSON data; false when the method is unknown, its
     * data is wrong or the page registered no function to tell.
     */
    public boolean dispatch(String method, String data) {
        try {
            // Empty or null data parses as {}, so methods that send no data, such as closePage,
            // still reach their case.
            JSONObject json = TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
            switch (method) {
                case "payResult":
                    // The result is stored on the task first, so finishWithResult finds the page's
                    // status there.
                    setPayResult(json);
                    callback.finishWithResult();
                    return true;
                case "closePage":
                    callback.closePage();
                    return true;
                case "goBack":
                    // Answers whatever goBackInWebView reports.
                    return callback.goBackInWebView();
                case "setParam":
                    // opt keeps the value's JSON type, such as a function name string for the
                    // hooks that notifyPage reads; a missing value stores null.
                    callback.setParam(json.getString("key"), json.opt("value"));
                    return true;
                case "openExternal":
                    callback.openExternal(json.getString("url"));
                    return true;
                case "showDialog":
                    callback.handleDialog(json);
                    return true;
                case "GAStats":
                    trackStats(json);
                    return true;
                case "onKeyBoardEvent":
                    // Forwards the raw data text, not the parsed object, to the page's
                    // onKeyBoardEvent function.
                    return notifyPage("onKeyBoardEvent", data);
                default:
                    return false;
            }
        } catch (JSONException | IllegalArgumentException e) {
            Logger.w(TAG, "dispatch " + method + " failed: " + e);
            return false;
        }
    }

    /**
     * data: {"status":"SUCCESS"|"FAILED"|"PENDING","orderId":..,"totalAmount":..,"errorCode":..,
     * "errorMessage":..}
     */
    private void setPayResult(JSONObject json) throws JSONException {
        PayResult result = new PayResult();
        // The status must match an enum constant exactly, case included. "success" throws, so
        // neither the task's result nor finishWithResult is set.
        result.setStatus(PayResult.Status.valueOf(json.getString("status")));
        result.setOrderId(json.optString("orderId", null));
        result.setTotalAmount(json.optString("totalAmount", null));
        // optInt gives 0 when errorCode is missing or can't be read as a number.
        result.setErrorCode(json.optInt("errorCode"));
        result.setErrorMessage(json.optString("errorMessage", null));
        // The task is looked up by the screen's manager key. When there is no task, the parsed
        // result is discarded, but dispatch still calls finishWithResult.
        PayTask task = PayManager.getInstance().getTask(callback.getManagerKey());
        if (task != null) {
            result.setExtra(task.getExtra());
            task.setResult(result);
        }
    }

    /**
     * data: {"eventName":..,"path":..,"params":{..}}
     */
    private void trackStats(JSONObject json) throws JSONException {
        StatsParams params = new StatsParams().merchantId(callback.getMerchantId()).startTime(callback.getStartTime());
        JSONObject values = json.optJSONObject("params");
        if (values != null) {
            // Each value is taken as text, so numbers become strings; for example, 3 becomes "3".
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, values.optString(key));
            }
        }
        // eventName is required; without it, JSONException is thrown after the params are built,
        // and dispatch answers false.
        StatsReporter.getInstance().track(callback.getActivity(), json.getString("eventName"), json.optString("path"), params.build());
    }

    /**
     * Shows the page's dialog {"title","content","okBtn","cancelBtn","callback"}; the button
     * pressed, {"button":"ok"|"cancel"}, goes to the page's callback function.
     */
    public void showDialog(final JSONObject obj, WebView webView) {
        // ErrorDialog takes cancelBtn before okBtn; onStay answers "cancel" and onQuit answers
        // "ok".
        ErrorDialog.show(callback.getActivity(), obj.optString("title"), obj.optString("content"), obj.optString("cancelBtn"), obj.optString("okBtn"), new BaseDialog.OnDialogClickListener() {
            @Override
            public void onStay() {
                callback.runJs(obj.optString("callback"), "{\"button\":\"cancel\"}");
            }

            @Override
            public void onQuit() {
                callback.runJs(obj.optString("callback"), "{\"button\":\"ok\"}");
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two codes reach the page; the extras of the result Intent are not passed on.
        notifyPage("onActivityResult", "{\"requestCode\":" + requestCode + ",\"resultCode\":" + resultCode + "}");
    }

    public void onPause() {
        notifyPage("onPause", "{}");
    }

    public void onResume() {
        // Same as resume, which calls the page's onResume hook with an empty object.
        resume();
    }

    public void resume() {
        notifyPage("onResume", "{}");
    }

    /**
     * True when the page takes the back key itself, having named an onBackPressed function.
     */
    public boolean isBackHandled() {
        // The hook is called with {} and its JavaScript return value is never read, so any named
        // function makes the back key count as handled.
        return notifyPage("onBackPressed", "{}");
    }

    /**
     * Calls nothing and returns false when no function name, or an empty one, is stored under
     * hook; otherwise it runs that function with result and returns true.
     */
    private boolean notifyPage(String hook, String result) {
        Object function = callback.getParam(hook);
        if (function == null || TextUtils.isEmpty(function.toString())) {
            return false;
        }
        callback.runJs(function.toString(), result);
        return true;
    }
}
