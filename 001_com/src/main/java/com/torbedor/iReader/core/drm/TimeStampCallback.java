package com.torbedor.iReader.core.drm;

/** The answer of DRMHelper's time-stamp request: the server's time stamp, or the error text. */
public interface TimeStampCallback {

    /**
     * timeStamp is the server's value as text; it is not parsed here.
     */
    void onComplete(String timeStamp);

    /** error: the server's answer or the failure text; null when there is none. */
    void onError(String error);
}
