package com.torbedor.net;

/** A failed request, with the error code and the message to show. */
public class NetException extends Exception {

    private final int code;
    private final String msg;

    /**
     * msg is also the exception message, so getMessage() and getMsg() agree.
     */
    public NetException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
