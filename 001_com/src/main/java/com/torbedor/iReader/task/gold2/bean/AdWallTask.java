package com.torbedor.iReader.task.gold2.bean;

import android.os.Bundle;

/**
 * Task type 41: the ad-wall task. Its bundle carries the ad-wall answer for the listening-task
 * window ("COMMAND_AD_WALL_IS_SHOW" and the counts).
 */
public class AdWallTask extends GoldTasknd {

    /**
     * Null until set. The setter keeps the caller's bundle by reference.
     */
    private Bundle adWallBundle;

    public Bundle getAdWallBundle() {
        return adWallBundle;
    }

    public void setAdWallBundle(Bundle adWallBundle) {
        this.adWallBundle = adWallBundle;
    }
}
