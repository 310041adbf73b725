package com.miui.zeus.mimo.sdk;

import android.view.View;
import android.view.ViewGroup;

/**
 * A guide component described by anchor and fit position (the values of {@link GuideComponent}),
 * giving its view through getView.
 */
public abstract class GuideViewProvider extends GuideComponent {
    public abstract int getXOffset();

    public abstract int getYOffset();

    public abstract int getAnchor();

    public abstract int getFitPosition();

    public abstract View getView(ViewGroup parent);

    /**
     * Anchor and fit become GuideComponent's gravity and padding, which end up in the params'
     * right and bottom fields.
     */
    @Override
    public int getGravity() {
        return getAnchor();
    }

    @Override
    public int getOffsetX() {
        return getXOffset();
    }

    @Override
    public int getOffsetY() {
        return getYOffset();
    }

    @Override
    public int getPadding() {
        return getFitPosition();
    }

    /**
     * getView is called on each createView; nothing is cached here.
     */
    @Override
    public View createView(ViewGroup parent) {
        return getView(parent);
    }
}
