/*
 * Holds the string parameters of a payment order, built either through the chained Builder setters
 * or from JSON object text via fromJson. The Builder collects values into its own map. build()
 * first saves that map as JSON in PrefsStore, then validates the required keys, the amount and the
 * optional validity duration, and finally copies the map into a new PayRequest. The static JSON
 * helpers recursively turn JSONObject and JSONArray values into HashMaps and ArrayLists.
 * Validation failures throw IllegalArgumentException outside release builds; in release builds
 * they only show a toast, and the request is still built.
 */
package com.talnero.paysdk.pay;

import android.text.TextUtils;
import android.widget.Toast;

import com.talnero.common.context.AppContext;
import com.talnero.paysdk.base.config.AppConfig;
import com.talnero.paysdk.base.store.PrefsStore;
import com.talnero.paysdk.utils.AmountValidator;
import com.talnero.paysdk.utils.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest {

    /**
     * Copied from the builder at construction. The getters read from it, and getParams hands out
     * this same map, so changes made through that map alter this request.
     */
    private Map<String, String> params = new HashMap<>();

    public PayRequest(Builder builder) {
        params.putAll(builder.params);
    }

    /**
     * Returns null for empty or unparseable JSON, for an object with no keys, and for anything
     * build() throws. Outside release builds that includes validation failures, which are
     * swallowed here. Numbers and booleans are kept as their text, and a JSON null as null.
     */
    public static PayRequest fromJson(String json) {
        try {
            Map<String, Object> values = parseJsonToMap(json);
            if (values != null && values.size() > 0) {
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    // String.valueOf flattens every value: 12.5 becomes "12.5" and true becomes
                    // "true". A nested object has already become a HashMap, so it turns into Map
                    // text such as {a=1} rather than JSON.
                    entry.setValue(entry.getValue() == JSONObject.NULL ? null : String.valueOf(entry.getValue()));
                }
                // The raw cast lets the Object-valued map, which now holds only strings or nulls,
                // go to setParams. build() then validates and may throw, and the catch below turns
                // that into null.
                return new Builder().setParams((Map) values).build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recursively converts an array, replacing nested arrays with lists and nested objects with
     * maps. Other elements, including JSONObject.NULL, are added exactly as get returns them.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = convertJsonObject((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Returns an empty map, not null, both for empty text and for text that fails to parse as a
     * JSON object, so callers see the two cases the same way.
     */
    public static Map<String, Object> parseJsonToMap(String json) {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if (TextUtils.isEmpty(json)) {
            return retMap;
        }

        try {
            JSONObject object = new JSONObject(json);
            return toMap(object);
        } catch (Exception e) {
            // do nothing
        }
        return retMap;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        // JSONObject.NULL is the library's marker for JSON null; it yields an empty map instead of
        // being walked.
        if (object != JSONObject.NULL) {
            return convertJsonObject(object);
        } else {
            return retMap;
        }
    }

    /**
     * Walks every key and recursively converts nested arrays and objects, so the result holds only
     * maps, lists and plain values.
     */
    public static Map<String, Object> convertJsonObject(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = convertJsonObject((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    // Throws outside release builds, otherwise only shows the message to the user.
    private static void failRequest(String msg) {
        // In release builds this method returns normally, so callers carry on past it. The toast
        // is skipped when no application context is available.
        if (AppConfig.isRelease()) {
            if (AppContext.get() != null) {
                IntentUtil.showToast(AppContext.get(), msg, Toast.LENGTH_SHORT);
            }
        } else {
            throw new IllegalArgumentException(msg);
        }
    }

    private String getParam(String key) {
        if (params.containsKey(key)) {
            return params.get(key);
        }
        return null;
    }

    public String getMerchantId() {
        return getParam("merchantId");
    }

    public String getOrderId() {
        return getParam("orderId");
    }

    public String getTotalAmount() {
        return getParam("totalAmount");
    }

    public String getExtra() {
        return getParam("extra");
    }

    public String getToken() {
        return getParam("token");
    }

    public String getLanguage() {
        return getParam("language");
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getOrderKey() {
        // A missing part becomes the text null through string concatenation; for example,
        // merchantId m1 with no orderId gives m1_null.
        return getMerchantId() + "_" + getOrderId();
    }

    public String toJson() {
        return new JSONObject(params).toString();
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each entry ends with a comma and a space, so the result has a trailing separator,
            // and it is empty when there are no params.
            buffer.append("[" + entry.getKey() + ", " + entry.getValue() + "], ");
        }
        return buffer.toString();
    }

    public static class Builder {
        private Map<String, String> params = new HashMap<String, String>();

        /**
         * Checks the required keys in a fixed order and keeps only the first problem found.
         * subject only needs to be present and may be empty, while the other listed keys must be
         * non-empty.
         */
        private void validate() {
            String errorMsg = "";

            if (params.size() == 0) {
                errorMsg = "Invalid request params";
            } else if (isMissing("merchantId")) {
                errorMsg = "merchantId is not present or empty";
            } else if (isMissing("orderId")) {
                errorMsg = "orderId is not present or empty";
            } else if (isMissing("totalAmount")) {
                errorMsg = "totalAmount is not present or empty";
            } else if (isMissing("currency")) {
                errorMsg = "currency is not present";
            } else if (!params.containsKey("subject")) {
                errorMsg = "subject is not present";
            } else if (isMissing("custId")) {
                errorMsg = "custId is not present";
            } else if (isMissing("token")) {
                errorMsg = "token is not present";
            } else if (isMissing("countryCode")) {
                errorMsg = "countryCode is not present";
            } else {
                // Reached only once all required keys pass. Outside release builds, a missing
                // build type throws here, before the duration and amount checks run.
                if (null == AppConfig.getBuildType()) {
                    failRequest("You must set the buildType by SPConfigManager.setBuildType or pass the valid value by SPPayService.init.");
                }

                if (params.containsKey("payValidDuration")) { //支付时效单位为秒
                    long pvdSecond = 0;
                    try {
                        // In release builds a parse failure leaves pvdSecond at 0, so the user
                        // sees both the format message and the greater-than-zero message. For
                        // example, "30" passes, while "0" or "-5" fail the second check.
                        pvdSecond = Long.parseLong(params.get("payValidDuration"));
                    } catch (Exception e) {
                        failRequest("The format timeoutInSeconds must be an integer.");
                    }
                    if (pvdSecond <= 0) {
                        failRequest("The value of timeoutInSeconds must be an integer greater than 0.");
                    }
                }

                // A valid amount returns early; every other path through these branches reaches
                // failRequest below with a message.
                if (AmountValidator.isValid(params.get("totalAmount"))) {
                    return;
                } else {
                    errorMsg = "The amount is invalid. It must be greater than 0 and only supports numbers up to 2 decimals.";
                }
            }

            failRequest(errorMsg);
        }

        private boolean isMissing(String key) {
            return !params.containsKey(key) || TextUtils.isEmpty(params.get(key));
        }

        public Builder setMerchantId(String id) {
            params.put("merchantId", id);

            // The id is also persisted in PrefsStore under this key, and PayService.launchCashier
            // later overwrites it with the order key.
            PrefsStore.putString("key_merchant_id", id);

            return this;
        }

        /**
         * Entries are merged, so keys given here replace ones set earlier, and keys absent here
         * keep their values.
         */
        public Builder setParams(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public PayRequest build() {
            try {
                // The parameters are saved before validation, so even a request that fails
                // validate() is stored. Serialization errors are ignored.
                JSONObject jsonObject = new JSONObject(this.params);
                PrefsStore.putString("key_merchant_param", jsonObject.toString());
            } catch (Exception e) {

            }

            validate();
            // Reached in release builds even when validate() reported a problem, because
            // failRequest only shows a toast there.
            return new PayRequest(this);
        }

        public Builder setOrderId(String id) {
            params.put("orderId", id);
            return this;
        }

        public Builder setTotalAmount(String totalAmount) {
            params.put("totalAmount", totalAmount);
            return this;
        }

        public Builder setCurrency(String currency) {
            params.put("currency", currency);
            return this;
        }

        public Builder setCallbackUrl(String callbackUrl) {
            params.put("callbackUrl", callbackUrl);
            return this;
        }

        public Builder setSubject(String subject) {
            params.put("subject", subject);
            return this;
        }

        public Builder setCustId(String custId) {
            params.put("custId", custId);
            return this;
        }

        public Builder setDescription(String description) {
            params.put("description", description);
            return this;
        }

        public Builder setMail(String mail) {
            params.put("mail", mail);
            return this;
        }

        public Builder setMobileNo(String mobileNo) {
            params.put("mobileNo", mobileNo);
            return this;
        }

        public Builder setExtra(String extra) {
            params.put("extra", extra);
            return this;
        }

        public Builder setToken(String token) {
            params.put("token", token);
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            params.put("countryCode", countryCode);
            return this;
        }

        public Builder setLanguage(String language) {
            params.put("language", language);
            return this;
        }

        public Builder setUsePayResultType(String payResultType) {
            params.put("usePayResultType", payResultType);
            return this;
        }
    }
}
