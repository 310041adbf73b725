package com.dorbetor.store;

/** Why a request failed: an error code (as text) and a message. */
public class ErrorInfo2 {
    /**
     * Codes are kept as text, e.g. an HTTP status as "404".
     */
    public final String code;
    public final String msg;

    public ErrorInfo2(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ErrorInfo2{code='" + code + "', msg='" + msg + "'}";
    }
}
