package com.torbedor.iReader.wifi.liteserver;

import com.alibaba.fastjson.annotation.JSONField;

/** The JSON answer of a WiFi transfer request: code (0 is success), message and body. */
public class ActionResponse<T> {

    /**
     * The JSON names are fixed here, so renaming the fields leaves the wire format as it is.
     */
    @JSONField(name = "code")
    public int code;

    @JSONField(name = "msg")
    public String msg;

    @JSONField(name = "body")
    public T body;
}
