package com.vivo.mobilead.network;

/**
 * A failed ad request, with the SDK's error code.
 */
public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        // The code is kept apart from the message so that callers can branch on it.
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
