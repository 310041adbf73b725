package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A NightShadowLinearLayout whose shade follows rounded corners set with setCorners or setRxRy.
 */
public class NightShadowRoundLinearLayout extends NightShadowLinearLayout {

    /**
     * Adds no drawing of its own; the rounding comes from the inherited setCorners and setRxRy.
     */
    public NightShadowRoundLinearLayout(Context context) {
        super(context);
    }

    public NightShadowRoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowRoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
