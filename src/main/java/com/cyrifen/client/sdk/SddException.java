package com.cyrifen.client.sdk;

/**
 * A failed SDK call, with the error code that the callback form reports through onError.
 */
public class SddException extends Exception {
    private final int errorCode;

    public SddException(int errorCode) {
        super("SDK error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
