package com.miui.zeus.mimo.sdk.ad.reward;

import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.AdTemplateView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardEndPageTemplateView;

/**
 * The end page styles of a reward video: E1 shows the app's screenshots over the last video
 * frame, E2 only the card over the blurred last frame.
 */
public enum RewardTemplateEType {
    E1(true, false),
    E2(false, true);

    private final boolean screenshots;
    private final boolean blurVideoFrame;

    /**
     * E1 shows screenshots over a sharp frame; E2 hides them and blurs the frame.
     */
    RewardTemplateEType(boolean screenshots, boolean blurVideoFrame) {
        this.screenshots = screenshots;
        this.blurVideoFrame = blurVideoFrame;
    }

    public boolean isBlurVideoFrameBitmap() {
        return blurVideoFrame;
    }

    public AdTemplateView newTemplateView(ViewGroup parent) {
        // Only the screenshot flag reaches the view; the blur flag is exposed through
        // isBlurVideoFrameBitmap alone. The parent must not be null.
        return new RewardEndPageTemplateView(parent.getContext(), screenshots);
    }
}
