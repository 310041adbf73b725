package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * The gold entry floating on the comic page: a round button with day and night fill and border
 * colours.
 */
public class GoldFloatView extends ReadGoldProgressLayout {

    private final GradientDrawable background = new GradientDrawable();

    public GoldFloatView(Context context) {
        this(context, null);
    }

    public GoldFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setShape(GradientDrawable.OVAL);
        setBackground(background);
        updateLoginStatus(true);
    }

    public void setColors(int fillColor, int fillColorNight, int borderColor, int borderColorNight) {
        boolean night = false;
        try {
            // Any failure reading the config counts as day mode.
            night = com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().isNightMode();
        } catch (Exception ignored) {
        }
        background.setColor(night ? fillColorNight : fillColor);
        // The border width is 2 pixels, not dp.
        background.setStroke(2, night ? borderColorNight : borderColor);
        // Colours are picked for the mode at the time of the call, so setColors must run again
        // after a day/night switch.
        setAnimFontColor(night ? borderColorNight : borderColor, borderColorNight);
    }
}
