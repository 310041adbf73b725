package com.torbedor.iReader.message.data;

/**
 * A parsed message answer: the server code (0 is success), its message, and the data.
 */
public class MsgResponse<T> {
    /**
     * Starts at -1, so an answer without a code is never a success.
     */
    public int code = -1;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
