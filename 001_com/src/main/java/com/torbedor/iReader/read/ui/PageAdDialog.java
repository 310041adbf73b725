package com.torbedor.iReader.read.ui;

import android.app.Dialog;

/**
 * The ad dialog over the reading page.
 */
public class PageAdDialog {

    /** What the page ad dialog reports to the reader. */
    public interface Listener {

        /** The dialog's "open VIP" (no ads) entry was tapped. */
        void onOpenVip();

        /**
         * The close button was tapped; the listener gets the dialog it belongs to.
         */
        void onCloseClick(Dialog dialog);

        /**
         * The ad has ended.
         *
         * @param success          whether the ad completed
         * @param resumeAutoScroll whether auto scrolling, paused for the ad, goes on
         */
        void onFinish(boolean success, boolean resumeAutoScroll, Dialog dialog);

        /**
         * The dialog has gone from the screen.
         */
        void onDismiss();
    }
}
