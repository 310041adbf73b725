package com.vivo.ad.view;

import android.content.Context;

/**
 * Ad widget view made for one style of ad (the int the ad's template gives).
 */
public abstract class StyledWidgetView extends BaseWidgetView {
    protected final int style;

    /**
     * The style is fixed for the view's life. RoundedWidgetView passes 0 when it is made with
     * radii.
     */
    public StyledWidgetView(Context context, int style) {
        super(context);
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
