package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.View.box.listener.NightAnimationInterface;

/**
 * A bare shade laid over a screen (a direct child of the decor view): dark while night mode is
 * on, and it lets every touch through.
 */
public class NightShadowView extends View implements NightAnimationInterface {

    private final NightShadowDrawer mNightShadow;

    public NightShadowView(Context context) {
        super(context);
        mNightShadow = new NightShadowDrawer(this);
    }

    public NightShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNightShadow = new NightShadowDrawer(this);
    }

    public NightShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNightShadow = new NightShadowDrawer(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shade is painted after the view's own drawing, so it covers the view's background
        // too.
        super.onDraw(canvas);
        mNightShadow.draw(canvas);
    }

    public void setSwitch(boolean on) {
        mNightShadow.setSwitch(on);
    }

    @Override
    public void startNightAnim() {
        // The night state comes from NightShadowDrawer.isNight(); the overload below lets the
        // caller pass it.
        mNightShadow.startAnim(NightShadowDrawer.isNight());
    }

    public void startNightAnim(boolean night) {
        mNightShadow.startAnim(night);
    }
}
