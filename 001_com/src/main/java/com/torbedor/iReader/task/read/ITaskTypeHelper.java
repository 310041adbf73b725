package com.torbedor.iReader.task.read;

import android.graphics.drawable.Drawable;

/**
 * What differs between the read, listen and short-drama task rings: the bubble texts, the keys
 * of the once-a-day bubble and the hand guide, and the ring's and bubble's colours.
 * getMostRewardPopText is exactly 8 characters and getDoubleRewardPopText at least 8, because
 * the ring highlights fixed character ranges after them.
 */
public interface ITaskTypeHelper {

    String getRewardPopText();

    String getNextRewardPopText();

    String getNoneRewardPopText();

    String getMostRewardPopText();

    String getDoubleRewardPopText();

    /**
     * A preferences key. keyPrefix makes it distinct per task type, so each ring counts its own
     * bubbles.
     */
    String getTodayCountKey();

    String getHandGuideKey();

    Drawable getProgressLayoutBgDrawable();

    /** The bubble's fill colour, for the second (light) style or the default one. */
    int getPopBgColor(boolean lightStyle);

    /**
     * lightStyle picks the second style's icon, as it does in getPopBgColor.
     */
    int getRightArrowDrawableRes(boolean lightStyle);

    int getLeftArrowDrawableRes(boolean lightStyle);
}
