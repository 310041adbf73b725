package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;

/**
 * What the float window helper tells the floating play view: activity attach and detach, page
 * filters, night mode, progress, play status and window changes.
 */
public interface IFloatingCallBack {

    void addFilterFragment(String fragmentName);

    void removeFilterFragment(String fragmentName);

    void autoChangeVisibility(boolean visible);

    /**
     * Called on every resume of an activity, so more than once for the same one.
     */
    void onAttachToAct(Activity activity);

    /**
     * Called when that activity is destroyed.
     */
    void onDetachFromAct(Activity activity);

    void onNightChange();

    void onProgressChange(float progress);

    void onRelease();

    void onResumeFromFragment(String fragmentName);

    void onStatusChange(FloatBookInfo info);

    void switchToShowStyle();

    void windowConfigChange(boolean showVisibility);
}
