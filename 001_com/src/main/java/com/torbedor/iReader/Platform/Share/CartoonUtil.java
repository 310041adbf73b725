package com.torbedor.iReader.Platform.Share;

/**
 * Told which share target was picked in the share sheet ({@link UIShare#setUIListenerShare}).
 */
public interface CartoonUtil {

    void onShare(ShareEnum shareEnum);
}
