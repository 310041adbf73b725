package com.miui.zeus.mimo.sdk.click;

/**
 * What a click on an area of an app ad does: the ad's default, start the download, open without
 * downloading, or nothing.
 */
public enum ClickEventType {
    /**
     * An area that is null or untagged gets DEFAULT, as does any area when the ad lists no click
     * areas (see BaseAdInfo.typeOf).
     */
    DEFAULT,
    CLICK_AUTO_DOWNLOAD,
    CLICK_NO_AUTO_DOWNLOAD,
    CLICK_DISABLE
}
