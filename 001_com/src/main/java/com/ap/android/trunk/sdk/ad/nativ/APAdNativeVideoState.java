package com.ap.android.trunk.sdk.ad.nativ;

/**
 * The play state of a native ad's video; getState gives its code.
 */
public enum APAdNativeVideoState {
    /**
     * The numbers are what getState returns. APAdNative itself never sends LOADING.
     */
    FAILED(0),
    LOADING(1),
    PLAYING(2),
    FINISHED(3),
    PAUSED(4);

    private final int state;

    APAdNativeVideoState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
