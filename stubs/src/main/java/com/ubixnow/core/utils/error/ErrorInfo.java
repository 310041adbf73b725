// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): an error of the SDK or of a network.
package com.ubixnow.core.utils.error;

public class ErrorInfo {
    public String code;
    public String msg;
    public String platFormCode;
    public String platFormMsg;

    public ErrorInfo(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code='" + code + "', msg='" + msg + "', platFormCode='" + platFormCode
                + "', platFormMsg='" + platFormMsg + "'}";
    }
}
