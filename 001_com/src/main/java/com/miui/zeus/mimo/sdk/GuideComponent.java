package com.miui.zeus.mimo.sdk;

/**
 * A view shown beside the highlighted target of a guide: the side of the target it goes to
 * (gravity: 1 left, 2 above, 3 right, 4 below, 5 over it), how it lines up on that side
 * (padding: 16 start, 32 end, 48 centre) and its offsets.
 */
public abstract class GuideComponent implements DynamicViewSpec {
    public static final int ANCHOR_LEFT = 1;
    public static final int ANCHOR_TOP = 2;
    public static final int ANCHOR_RIGHT = 3;
    public static final int ANCHOR_BOTTOM = 4;
    public static final int ANCHOR_OVER = 5;
    /**
     * Only end and centre change placement; any other fit, including 0, acts as start.
     */
    public static final int FIT_START = 16;
    public static final int FIT_END = 32;
    public static final int FIT_CENTER = 48;

    public abstract int getGravity();

    public abstract int getOffsetX();

    public abstract int getOffsetY();

    public abstract int getPadding();

    @Override
    public int getLeft() {
        return getOffsetX();
    }

    @Override
    public int getTop() {
        return getOffsetY();
    }

    /**
     * The four DynamicViewSpec values carry the placement: right holds the side, bottom the fit,
     * left and top the offsets, as GuideLayerView reads them.
     */
    @Override
    public int getRight() {
        return getGravity();
    }

    @Override
    public int getBottom() {
        return getPadding();
    }
}
