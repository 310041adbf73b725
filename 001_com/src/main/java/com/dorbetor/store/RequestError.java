package com.dorbetor.store;

/** Why a request failed: an error code (as text) and a message. */
public class RequestError {
    public final String code;
    public final String msg;

    public RequestError(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ErrorInfo2{code='" + code + "', msg='" + msg + "'}";
    }
}
