package com.torbedor.iReader.read.TtsNew.listener;

import android.os.Bundle;

/** What the player's header asks of its holder for the ad wall (unlocking listening time). */
public interface IPlayerHeaderHolderCallback {
    boolean canGoAdWall();

    Bundle getAdWallParam();

    /**
     * Called after the ad wall; isPaySuccess tells whether it succeeded.
     */
    void updateAdWallParam(Bundle data, boolean isPaySuccess);
}
