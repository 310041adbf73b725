package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;

/**
 * What the unlock views on a locked chapter page (UnlockOrderView, DirectUnlockOrderView) report
 * to the reader. UnlockOrderView reports its video, gold, vip, short-path and recharge-type
 * buttons; DirectUnlockOrderView has one button and reports only onUnlockClick. A listener
 * implements the calls of the view it is set on; the others do nothing.
 */
public interface UnlockActionListener {

    /** The single unlock button of DirectUnlockOrderView. */
    default void onUnlockClick(LockInfo lockInfo) {
    }

    /** The video button while the video ad wall may show; the bundle is the one its check stored. */
    default void clickVideoAdWall(UnlockOrderView view, ReadOrder readOrder, Bundle adWallBundle) {
    }

    /** The video button without an ad wall: unlock by watching a video. */
    default void clickVideoUnlock(LockInfo lockInfo) {
    }

    /** The gold button while the gold ad wall may show; the bundle is the one its check stored. */
    default void clickGoldAdWall(UnlockOrderView view, ReadOrder readOrder, Bundle adWallBundle) {
    }

    /** The gold button without an ad wall: unlock with gold. */
    default void clickGoldUnlock(LockInfo lockInfo) {
    }

    /**
     * The vip button of UnlockOrderView; it takes no arguments.
     */
    default void clickOpenVip() {
    }

    /**
     * The short-path button of UnlockOrderView; it takes no arguments.
     */
    default void clickShortPath() {
    }

    /** @param first true for the first (left) recharge option, false for the second (right) one */
    default void onRechargeTypeSelected(boolean first) {
    }
}
