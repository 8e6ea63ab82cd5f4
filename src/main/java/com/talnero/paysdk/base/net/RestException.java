/*
 * Carries a numeric errorCode beside the message or cause; RequestTask turns a JSON parse failure
 * into one with code 10004.
 */
package com.talnero.paysdk.base.net;

/**
 * A failed request, with the code that RestClient gives it.
 */
public class RestException extends Exception {
    /**
     * Public and final, read directly by handlers.
     */
    public final int errorCode;

    public RestException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public RestException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public RestException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
