// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): an error handed to the developer.
package com.ubixnow.core.api;

public class UMNError {
    public String code;
    public String msg;
    public String platFormCode;
    public String platFormMsg;

    public UMNError(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
