package com.miui.zeus.mimo.sdk.view.card;

/**
 * How a stack of swipeable cards looks: how many cards show, how much each one behind is
 * shrunk and shifted, the margins of the stack and the swipe direction (0 up, 1 sideways).
 */
public class CardConfig {
    public int showItemCount = 3;
    /**
     * Fraction of scale lost per level behind the top card. With 0.1 the second card shows at 0.9
     * and the third at 0.8.
     */
    public float scaleGap = 0.1f;
    /**
     * Applied directly as a translation in pixels per level, with no dp conversion.
     */
    public int translateGap = 14;
    public int marginRight;
    public int marginTop;
    public int orientationType;

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setOrientationType(int orientationType) {
        this.orientationType = orientationType;
    }
}
