package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.http.Error;

/** The error code and message handed to an ad request's callback. */
public class AdCallbackData {
    private int code;
    private String message;

    public AdCallbackData() {
        this(Error.UNKNOWN);
    }

    public AdCallbackData(Error error) {
        // A null error falls back to UNKNOWN's code with a null message, so getDescription then
        // ends in "null".
        this(error == null ? Error.UNKNOWN.value() : error.value(), error == null ? null : error.description());
    }

    public AdCallbackData(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        // Code and message joined by one space: 404 and "not found" give "404 not found".
        return code + " " + message;
    }
}
