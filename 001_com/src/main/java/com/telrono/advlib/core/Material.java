package com.telrono.advlib.core;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An ad's material: its texts and images, its click url, the values stashed with it, and the
 * reports it sends when it is shown and clicked.
 */
public interface Material {
    String getTitle();

    String getLogoUrl();

    String getMajorImageUrl();

    List<String> getBmpUrlList();

    String getClickUrl();

    /** The click url with the click's position (x, y, ...) filled in. */
    String getClickUrl(Map<String, Integer> position);

    int getIdeaId();

    Material getMaterial();

    Material getMaterial(String mediaId);

    ICliBundle toICliBundle();

    Map<String, String> getGlobalRcvHeader();

    void setGlobalRcvHeader(Map<String, String> header);

    <T extends Serializable> T getStash(String key);

    <T extends Serializable> T getStash(String key, T def);

    <T extends Serializable> void putStash(String key, T value);

    void post(Runnable r);

    void post(Runnable r, long delayed);

    void doClick(View clicker);

    void doClick(View clicker, Handler handler, Bundle adData);

    void onShowedReport();

    void onShowedDelayReportURL();

    void onShowedExposeReport(View view);

    void onVideoExposeReport(View view, int value);

    void onScaleShowedReportURL(int scale);

    void onClickedReport();

    void onClickedReportWithPosition(Map<String, Integer> position);

    void onDpClickedReport();

    /** Whether the material holds no ad; a material that does not know says no. */
    default boolean isEmpty() {
        return false;
    }
}
