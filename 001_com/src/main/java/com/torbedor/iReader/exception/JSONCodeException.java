package com.torbedor.iReader.exception;

/**
 * A server answer whose "code" is not 0: the code (mCode) and the server's message.
 */
public class JSONCodeException extends Exception {

    public final int mCode;

    /**
     * The message is the server's "msg" and may be empty.
     */
    public JSONCodeException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
