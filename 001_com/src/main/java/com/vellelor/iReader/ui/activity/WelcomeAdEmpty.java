package com.vellelor.iReader.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The welcome screen's splash when there is no ad: the app's logo at the bottom of a plain page.
 * It has no ad to load, so loadAd answers false and the welcome screen goes on at once.
 */
public class WelcomeAdEmpty extends FrameLayout implements IAdView {

    private final View nightCover;

    /** The handler is the welcome screen's; the empty splash sends it nothing. */
    public WelcomeAdEmpty(Context context, Handler handler) {
        super(context);
        setBackgroundColor(Color.WHITE);
        ImageView logo = new ImageView(context);
        logo.setImageResource(R.drawable.splash_bottom_logo);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 48 dp turned into pixels. At density 3.0 this is 144 px.
        lp.bottomMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(logo, lp);
        nightCover = new View(context);
        // Black at alpha 0x99 (about 60%). It is added after the logo so that it draws on top of
        // it.
        nightCover.setBackgroundColor(0x99000000);
        nightCover.setVisibility(GONE);
        addView(nightCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Dims the page in night mode. */
    public void startNightAnim() {
        boolean night = false;
        // If the config cannot be read, the page stays in day mode instead of breaking the splash.
        try {
            night = ConfigMgr.getInstance().getReadConfig().isNightMode();
        } catch (Throwable ignore) {
        }
        nightCover.setVisibility(night ? VISIBLE : GONE);
    }

    @Override
    public void setExtras(Bundle extras) {
    }

    @Override
    public boolean loadAd() {
        return false;
    }

    @Override
    public Bundle transact(Bundle bundle, Callback callback) {
        return null;
    }

    @Override
    public View getAdView(Bundle bundle) {
        // The page itself is the ad view, so the caller adds this layout directly.
        return this;
    }

    @Override
    public void onDestroy() {
        // Drops the logo and the cover. A later startNightAnim only changes the detached cover.
        removeAllViews();
    }
}
