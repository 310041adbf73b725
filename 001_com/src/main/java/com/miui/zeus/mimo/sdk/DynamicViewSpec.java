package com.miui.zeus.mimo.sdk;

import android.view.View;
import android.view.ViewGroup;

/**
 * A view added to a {@link DynamicLayout} at run time, with the four values its layout params
 * take: for a guide layer, the x and y offsets (left, top), the side of the target it goes to
 * (right) and how it lines up with the target on that side (bottom).
 */
public interface DynamicViewSpec {
    View createView(ViewGroup parent);

    /**
     * The getters return raw values; GuideComponent maps its offsets, side and fit onto them.
     */
    int getLeft();

    int getTop();

    int getRight();

    int getBottom();
}
