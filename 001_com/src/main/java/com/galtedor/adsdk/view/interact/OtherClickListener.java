package com.galtedor.adsdk.view.interact;

import android.view.View;

/** The user acted on the interaction area: a slide or a tap (from down to up point), or a shake. */
public interface OtherClickListener {
    /**
     * Coordinates are in pixels, relative to the view v.
     */
    void onSlide(View v, int downX, int downY, int upX, int upY);

    void onClick(View v, int downX, int downY, int upX, int upY);

    /**
     * toUpDirection is true when the y speed is above 0.
     */
    void onShake(View v, boolean toUpDirection, float x, float y, float z);
}
