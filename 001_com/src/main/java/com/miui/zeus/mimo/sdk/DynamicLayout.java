package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layout whose children carry four placement values in their params; the subclass decides
 * how it places them (see {@link GuideLayerView}).
 */
public class DynamicLayout extends FrameLayout {

    public DynamicLayout(Context context) {
        super(context);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Params of any other type fail this check, so addView converts them through
     * generateLayoutParams and every child gets the four fields.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are copied; the four values start at zero, which GuideLayerView
        // places over the hole at its start corner.
        return new LayoutParams(p);
    }
}
