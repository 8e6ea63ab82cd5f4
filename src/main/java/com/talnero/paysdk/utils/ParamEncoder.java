/*
 * Joins a map's entries into a url-encoded form body, in the order the map iterates them.
 */
package com.talnero.paysdk.utils;

import com.talnero.paysdk.base.net.RestClient;

import java.util.Map;

public class ParamEncoder {
    /**
     * The params as a form body, e.g. "a=1&b=x+y", keys and values url-encoded.
     */
    public static String encode(Map<String, ?> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // The "&" goes before every entry except the first, so an empty map gives "" and there
            // is never a trailing separator.
            if (builder.length() != 0) {
                builder.append("&");
            }
            // String.valueOf turns a null value into the text "null", not into an empty value.
            builder.append(RestClient.urlEncode(entry.getKey())).append("=").append(RestClient.urlEncode(String.valueOf(entry.getValue())));
        }
        return builder.toString();
    }
}
