package com.evvolin.ssp.ad.template.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvolin.ssp.ad.statusbar.ScreenInfo;

/**
 * Base of the full-screen template layouts. It holds the ad area's size in px (from the bundle's
 * AD_WIDTH / AD_HEIGHT in dp, defaulting to the screen width and 16:9), the padding and size unit
 * the children are placed by, and the top of the app info line.
 */
public abstract class BaseTemplateLayout extends RelativeLayout {
    /** The app info line's view id (its top is what getAppInfoTop reports). */
    protected static final int APP_INFO_VIEW_ID = 920101;
    /** Size modes: 0 follows the bundle's size, 1 fits the screen width. */
    public static final int SIZE_MODE_FIXED = 0;
    public static final int SIZE_MODE_FIT_WIDTH = 1;

    protected final Bundle bundle;
    protected int adWidth;
    protected int adHeight;
    protected int padding;
    protected int sizeUnit;
    protected int displayHeight;
    protected int sizeMode;

    public BaseTemplateLayout(Context context, Bundle bundle) {
        super(context);
        // A null bundle becomes an empty one, so getInt returns its defaults: 0 for the sizes and
        // SIZE_MODE_FIXED.
        this.bundle = bundle == null ? new Bundle() : bundle;
        this.sizeMode = this.bundle.getInt("SIZE_MODE", SIZE_MODE_FIXED);
        // updateSize runs from the constructor, so an override sees subclass fields before their
        // initializers have run.
        updateSize(sizeMode);
    }

    /** Works out adWidth, adHeight, padding, sizeUnit and displayHeight for the screen as it is now. */
    protected void updateSize(int sizeMode) {
        this.sizeMode = sizeMode;
        Context context = getContext();
        double density = ScreenInfo.getInstance().getDensity(context);
        int screenWidth = ScreenInfo.getInstance().getScreenWidth(context);
        int screenHeight = ScreenInfo.getInstance().getScreenHeight(context);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int shortSide = Math.min(screenWidth, screenHeight);
        // The bundle sizes are in dp. For example, AD_WIDTH 300 at density 3 gives 900 px,
        // truncated.
        int width = (int) (bundle.getInt("AD_WIDTH") * density);
        int height = (int) (bundle.getInt("AD_HEIGHT") * density);
        // Fit-width replaces only the width; a bundle AD_HEIGHT still applies.
        if (sizeMode == SIZE_MODE_FIT_WIDTH || width <= 0) {
            // Portrait at 1080x2340 gives 1080x607. Landscape at 2340x1080 gives 1920x1080, since
            // the short side is 1080.
            width = landscape ? shortSide * 16 / 9 : screenWidth;
        }
        if (height <= 0) {
            height = landscape ? shortSide : width * 9 / 16;
        }
        // The area never exceeds the screen on either side, even when that breaks 16:9.
        adWidth = Math.min(width, screenWidth);
        adHeight = Math.min(height, screenHeight);
        // padding truncates but sizeUnit rounds and is at least 1: at density 2.625 padding is 10
        // and sizeUnit is 11.
        padding = (int) (4 * density);
        sizeUnit = (int) Math.max(1, Math.round(density * 4));
        displayHeight = adHeight;
    }

    /** Top of the app info line, or of the ad area's bottom band when there is none. */
    protected int getAppInfoTop() {
        View appInfo = findViewById(APP_INFO_VIEW_ID);
        // A zero height means the line is not laid out yet, so the estimate below is used.
        if (appInfo != null && appInfo.getHeight() > 0) {
            return appInfo.getTop();
        }
        int contentHeight = getHeight() > 0 ? getHeight() : ScreenInfo.getInstance().getScreenHeight(getContext());
        // This assumes the ad area is centered vertically. For a height of 2340, adHeight 607 and
        // padding 12, it gives 1473 - 36 = 1437.
        return (contentHeight + adHeight) / 2 - padding * 3;
    }

    /** Whether this template shows a bottom button for the creative type; image and video do. */
    public boolean shouldSetBottomButtonView(int creativeType) {
        return creativeType == 1 || creativeType == 3;
    }

    /** The template id this layout draws. */
    public abstract int getRealTemplateId();
}
