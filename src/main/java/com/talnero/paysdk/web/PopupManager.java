package com.talnero.paysdk.web;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the exit popup that a cashier url carries in its "exitPopup" param: {"content":..,
 * "buttons":{"okBtn":..,"cancelBtn":..},"exitType":1|2}.
 */
public class PopupManager {
    private static final PopupManager instance = new PopupManager();

    public static PopupManager getInstance() {
        return instance;
    }

    /**
     * The popup of the decoded url, or null when it has none or it is not JSON.
     */
    public JSONObject parse(String url) {
        String popup = (String) SPWebActivity.getMapValue(SPWebActivity.parseUrlParams(url), "exitPopup");
        if (TextUtils.isEmpty(popup)) {
            return null;
        }
        try {
            return new JSONObject(popup);
        } catch (JSONException e) {
            return null;
        }
    }
}
