package com.miui.zeus.mimo.sdk;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clips a view to a rectangle with rounded corners of the given radius (px). */
public class RoundRectOutlineProvider extends ViewOutlineProvider {
    private final float radius;

    public RoundRectOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Reads the view's current size, so after a resize the outline must be invalidated to
        // follow it.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
