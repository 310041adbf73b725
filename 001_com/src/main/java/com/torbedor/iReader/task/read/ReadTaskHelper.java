package com.torbedor.iReader.task.read;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.vellelor.iReaderFree.R;

/**
 * The reading task ring.
 */
public class ReadTaskHelper implements ITaskTypeHelper {

    /**
     * Must stay two characters. Then getMostRewardPopText is 2 + 2 + 4 = 8 characters, as
     * ITaskTypeHelper requires.
     */
    protected String action() {
        return "阅读";
    }

    protected String keyPrefix() {
        // The prefix of both preference keys, so subclasses that change it get their own
        // once-a-day and guide state.
        return "read";
    }

    @Override
    public String getRewardPopText() {
        return "已" + action();
    }

    @Override
    public String getNextRewardPopText() {
        return "再" + action();
    }

    @Override
    public String getNoneRewardPopText() {
        return "已" + action();
    }

    @Override
    public String getMostRewardPopText() {
        return "今日" + action() + "最多可领";
    }

    @Override
    public String getDoubleRewardPopText() {
        // With a two-character action this is 2 + 2 + 5 = 9 characters, which meets the at-least-8
        // rule.
        return "继续" + action() + "奖励翻倍中";
    }

    @Override
    public String getTodayCountKey() {
        return keyPrefix() + "_task_none_award_pop";
    }

    @Override
    public String getHandGuideKey() {
        return keyPrefix() + "_task_hand_guide";
    }

    @Override
    public Drawable getProgressLayoutBgDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // ARGB white at alpha 0xE6, about 90 % opaque.
        drawable.setColor(0xE6FFFFFF);
        return drawable;
    }

    @Override
    public int getPopBgColor(boolean lightStyle) {
        // The light style uses an opaque pale fill. The default is black at alpha 0xCC, 80 %
        // opaque.
        return lightStyle ? 0xFFFFF6E5 : 0xCC000000;
    }

    @Override
    public int getRightArrowDrawableRes(boolean lightStyle) {
        return lightStyle ? R.drawable.ic_tts_unlock_arrow_light : R.drawable.ic_tts_unlock_arrow_gray;
    }

    @Override
    public int getLeftArrowDrawableRes(boolean lightStyle) {
        return lightStyle ? R.drawable.ic_tts_unlock_arrow_light_new : R.drawable.ic_tts_unlock_arrow_gray_new;
    }
}
