// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): a video player error.
package com.alimm.tanx.core.request;

public class TanxPlayerError extends TanxError {
    public TanxPlayerError(int code, String message) {
        super(code, message);
    }
}
