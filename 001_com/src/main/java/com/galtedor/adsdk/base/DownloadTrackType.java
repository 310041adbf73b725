package com.galtedor.adsdk.base;

/** The steps of an app download that an ad's tracking links are told about. */
public final class DownloadTrackType {
    public static final int DOWNLOAD_START = 1;
    public static final int DOWNLOAD_FINISH = 2;
    public static final int INSTALL_FINISH = 3;

    private DownloadTrackType() {
    }

    /** The tracking event name of a step. */
    public static String eventName(int type) {
        switch (type) {
            case DOWNLOAD_START:
                return "download_start";
            case DOWNLOAD_FINISH:
                return "download_finish";
            case INSTALL_FINISH:
                return "install_finish";
            default:
                return "download_" + type;
        }
    }
}
