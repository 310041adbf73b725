package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;

/** What an event report says about a click: a reserved value, the video position, the area and the measured click. */
public class ClickReportInfo {
    private final String reserve2;
    private final String videoPositionInfo;
    private final ClickAreaType clickAreaType;
    private final ClickSource clickSource;

    public ClickReportInfo(String reserve2, String videoPositionInfo, ClickAreaType clickAreaType, ClickSource clickSource) {
        this.reserve2 = reserve2;
        this.videoPositionInfo = videoPositionInfo;
        this.clickAreaType = clickAreaType;
        this.clickSource = clickSource;
    }

    public String getReserve2() {
        return reserve2;
    }

    public String getVideoPositionInfo() {
        return videoPositionInfo;
    }

    public ClickAreaType getClickAreaType() {
        return clickAreaType;
    }

    public ClickSource getClickSource() {
        return clickSource;
    }
}
