package com.talnero.common.utils.codec;

import java.net.URLDecoder;

public class UrlCodec {
    /**
     * Decodes a UTF-8 url-encoded text; text that is not validly encoded is returned as it is.
     */
    public static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
