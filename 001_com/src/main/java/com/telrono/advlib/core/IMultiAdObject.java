package com.telrono.advlib.core;

import android.os.Bundle;
import android.util.Pair;

import com.telrono.advlib.__remote__.core.proto.response.AppInformation;

import java.util.List;

/**
 * A loaded ad as the media app sees it: its texts and images, its price, and the bidding notices
 * the app sends back.
 */
public interface IMultiAdObject {
    AppInformation getAppInformation();

    String getAppLogoUrl();

    String getAppName();

    String getAppPackageName();

    String getDesc();

    /**
     * The price the media app compares with other bids before it sends winNotice or lossNotice.
     */
    int getECPM();

    List<String> getImageUrls();

    int getInteractionType();

    int getMaterialType();

    Pair<Integer, Integer> getMediaSize();

    int getPutType();

    String getQMLogo();

    String getTitle();

    int getVideoDuration();

    /** Tells the ad that another bidder won at winPrice. */
    void lossNotice(int winPrice, String lossReason, String winBidder);

    /** Tells the ad that it won; secondPrice is the best other bid. */
    void winNotice(int secondPrice);

    /** The events of a shown ad (exposure, click, ...), each with its values. */
    interface ADStateListener {
        /**
         * The bundle holds the values of that event.
         */
        void onAdEvent(int event, Bundle bundle);
    }

    /** The listener of a shown banner's events; the banner hands it on unchanged. */
    interface ADEventListener {
    }

    /** The listener of a shown splash; the splash hands it on unchanged. */
    interface SplashEventListener {
    }
}
