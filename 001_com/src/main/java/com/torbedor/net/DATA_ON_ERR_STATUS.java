package com.torbedor.net;

/** Payload of event 11: a response whose status is not a success. */
public class DATA_ON_ERR_STATUS {
    public int statusCode;
    /** The response body as text, empty when there is none. */
    public String data;

    /**
     * Both values are stored exactly as given. data is not checked for null here.
     */
    public DATA_ON_ERR_STATUS(int statusCode, String data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
