package com.torbedor.iReader.ad.video;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * Plays reward videos through VideoAdHelper and turns the plugin's reply bundles into
 * VideoAdCallback events. Without the ad plugin the reply is "no video", which ends in onADError.
 */
public final class VideoAdManager {

    private static final String POSITION_VIDEO_FREE = "VIDEOFREE";
    private static final String NO_VIDEO = "param_video_callback_no_video";

    private static final VideoAdManager INSTANCE = new VideoAdManager();

    private VideoAdManager() {
    }

    public static VideoAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the free reward video for the given tactic position; every reply bundle goes to the
     * callback as it is.
     */
    public static void playAd(VideoAdManager manager, String action, String bookId, Callback callback) {
        VideoAdHelper.showVideoWithBookId(POSITION_VIDEO_FREE, action, bookId, callback);
    }

    /** Whether the reply bundle is of the given callback type (the dismiss type, as callers pass it). */
    public static boolean isDismissCallback(Bundle bundle, String type) {
        return VideoAdHelper.isCallbackType(bundle, type);
    }

    /**
     * Shows a reward video: the reward reply is remembered and reported with the dismiss as
     * onADClose (play 100 when rewarded, else 0); "no video" is reported as onADError.
     */
    public static void playVideoAd(String position, String action, final String bookId, final VideoAdCallback callback) {
        VideoAdHelper.showVideoWithBookId(position, action, bookId, new Callback() {
            // Each playVideoAd call makes a new callback, so shown and haveAward belong to that
            // one play.
            private boolean shown;
            private boolean haveAward;

            @Override
            public void onReply(Bundle reply, Object... objs) {
                // Without a callback every reply is dropped, and the video still plays.
                if (callback == null || reply == null) {
                    return;
                }
                // Checked before the show step, so a missing video gives only onADError, never
                // onADShow or onADClose.
                if (VideoAdHelper.isCallbackType(reply, NO_VIDEO)) {
                    callback.onADError(bookId, 0, NO_VIDEO);
                    return;
                }
                // The first reply that is not "no video" counts as the show, whatever its type.
                // Later replies don't repeat onADShow.
                if (!shown) {
                    shown = true;
                    callback.onADShow(bookId);
                }
                if (VideoAdHelper.isRewardCallback(reply)) {
                    // The reward reply is only remembered here and is reported with the dismiss. A
                    // later reward reply overwrites an earlier one.
                    haveAward = reply.getBoolean("reward_video_result");
                } else if (VideoAdHelper.isCallbackType(reply, "param_video_callback_video_click_reward")) {
                    callback.onADClick(bookId);
                } else if (VideoAdHelper.isCallbackType(reply, "param_video_callback_dismiss")) {
                    // With no reward reply before the dismiss, this reports play 0 and no award.
                    // Each dismiss reply reports a close.
                    callback.onADClose(bookId, haveAward ? 100 : 0, haveAward);
                }
            }
        });
    }
}
