package com.torbedor.iReader.module.idriver.ad;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * An ad slot's view handed out by the ad module (AdProxy.getAdView). The host passes it
 * arguments, asks it to load, sends it commands through transact and destroys it with its page.
 */
public interface IAdView {

    /**
     * Arguments for the slot, given before the host asks it to load.
     */
    void setExtras(Bundle extras);

    /**
     * Starts loading the ad; false when the slot has nothing to load.
     */
    boolean loadAd();

    /**
     * Runs the command named by the bundle's "transact_command"; the answer can be null.
     */
    Bundle transact(Bundle bundle, Callback callback);

    /**
     * The view to add to the page for the given arguments, or null.
     */
    View getAdView(Bundle bundle);

    /**
     * Called when the view's page is destroyed.
     */
    void onDestroy();

    /**
     * Draws the video frame of the ad onto a page canvas; false when nothing was drawn (views
     * without a video).
     */
    default boolean drawVideoBitmap(Canvas canvas, Bundle bundle) {
        // Views without a video keep this default, so nothing is drawn for them.
        return false;
    }
}
