package com.torbedor.analytics;

/**
 * Start options of the analytics client: the server url and the collection switches.
 */
public class SAConfigOptions {

    /**
     * Only the url is fixed at construction. The switches stay false and the event type stays 0
     * until they are set.
     */
    private final String mServerUrl;
    private int mAutoTrackEventType;
    private boolean mJavaScriptBridge;
    private boolean mCollectAndroidId;
    private boolean mLog;
    private boolean mVisualizedAutoTrack;

    public SAConfigOptions(String serverUrl) {
        mServerUrl = serverUrl;
    }

    /**
     * Each setter returns this, so the options can be chained in one expression.
     */
    public SAConfigOptions setAutoTrackEventType(int type) {
        mAutoTrackEventType = type;
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        mJavaScriptBridge = enable;
        return this;
    }

    public SAConfigOptions enableCollectAndroidId(boolean enable) {
        mCollectAndroidId = enable;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        mLog = enable;
        return this;
    }

    public SAConfigOptions enableVisualizedAutoTrack(boolean enable) {
        mVisualizedAutoTrack = enable;
        return this;
    }

    /**
     * The values are handed back exactly as set, with nothing checked.
     */
    public String getServerUrl() {
        return mServerUrl;
    }

    public int getAutoTrackEventType() {
        return mAutoTrackEventType;
    }

    public boolean isJavaScriptBridgeEnabled() {
        return mJavaScriptBridge;
    }

    public boolean isCollectAndroidIdEnabled() {
        return mCollectAndroidId;
    }

    public boolean isLogEnabled() {
        return mLog;
    }

    public boolean isVisualizedAutoTrackEnabled() {
        return mVisualizedAutoTrack;
    }
}
