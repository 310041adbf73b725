/*
 * A do-nothing Material: each getter returns an empty string or an empty list, and each click and
 * report callback has an empty body. MaterialImpl.getMaterial returns this one shared instance, so
 * delegated calls such as getClickUrl come back as empty strings rather than null.
 */
package com.telrono.advlib.__remote__.core.proto.universe;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.telrono.advlib.core.Material;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DumbMaterial extends MaterialImpl {
    private DumbMaterial() {
    }

    private static DumbMaterial instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the private
     * constructor stops other code from making more.
     */
    public static Material getInstance() {
        if (instance == null) {
            instance = new DumbMaterial();
        }
        return instance;
    }

    @Override
    public List<String> getBmpUrlList() {
        // The raw shared empty list cannot be modified, so callers can only read it;
        // performImageDownload sees it as empty and downloads nothing.
        return Collections.EMPTY_LIST;
    }

    @Override
    public void doClick(View clicker) {

    }

    @Override
    public void doClick(View clicker, Handler handler, Bundle adData) {

    }

    @Override
    public String getClickUrl() {
        return "";
    }

    @Override
    public String getClickUrl(Map<String, Integer> map) {
        return "";
    }

    @Override
    public String getLogoUrl() {
        return "";
    }

    @Override
    public String getMajorImageUrl() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onClickedReport() {

    }

    @Override
    public void onClickedReportWithPosition(Map<String, Integer> map) {

    }

    @Override
    public void onDpClickedReport() {

    }

    @Override
    public void onScaleShowedReportURL(int scale) {

    }

    @Override
    public void onShowedDelayReportURL() {

    }

    @Override
    public void onShowedExposeReport(View view) {

    }

    @Override
    public void onShowedReport() {

    }

    @Override
    public void onVideoExposeReport(View view, int value) {

    }
}
