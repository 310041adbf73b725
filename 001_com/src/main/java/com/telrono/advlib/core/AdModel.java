package com.telrono.advlib.core;

import android.util.Pair;

import com.telrono.advlib.__remote__.core.proto.response.AppInformation;

import java.util.List;

/**
 * The data of one loaded ad, as the multi-ad objects read it.
 */
public interface AdModel {
    /**
     * The same getters as IMultiAdObject, except that getMaterialType here takes whether a video
     * counts as its own type.
     */
    AppInformation getAppInformation();

    String getAppLogoUrl();

    String getAppName();

    String getAppPackageName();

    String getDesc();

    int getEcpm();

    List<String> getImageUrls();

    int getInteractionType();

    /** The material type; withVideo tells whether a video counts as its own type. */
    int getMaterialType(boolean withVideo);

    /** The width and height of the ad's image or video. */
    Pair<Integer, Integer> getMediaSize();

    int getPutType();

    String getQMLogo();

    String getTitle();

    /** In seconds; 0 for an ad without video. */
    int getVideoDuration();
}
