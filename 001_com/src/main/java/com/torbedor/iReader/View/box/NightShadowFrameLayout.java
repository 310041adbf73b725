package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.torbedor.iReader.View.box.listener.NightAnimationInterface;

/**
 * A FrameLayout that shades its content while night mode is on (see NightShadowDrawer).
 */
public class NightShadowFrameLayout extends FrameLayout implements NightAnimationInterface {

    /**
     * The shade drawer is bound to this view once and never replaced, so every setter below acts
     * on the same shade.
     */
    protected final NightShadowDrawer mNightShadow;

    public NightShadowFrameLayout(Context context) {
        super(context);
        mNightShadow = new NightShadowDrawer(this);
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNightShadow = new NightShadowDrawer(this);
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNightShadow = new NightShadowDrawer(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the shade painted next lies over them; drawn before, it
        // would sit under the content.
        super.dispatchDraw(canvas);
        mNightShadow.draw(canvas);
    }

    /** Whether this view shades itself at night at all. */
    public void setSwitch(boolean on) {
        mNightShadow.setSwitch(on);
    }

    public void setRxRy(int rx, int ry) {
        mNightShadow.setRxRy(rx, ry);
    }

    /** corners: 1 top left, 2 top right, 4 bottom right, 8 bottom left. */
    public void setCorners(float radius, int corners) {
        mNightShadow.setCorners(radius, corners);
    }

    @Override
    public void startNightAnim() {
        // Uses the global night state from NightShadowDrawer.isNight(); the overload below takes
        // the state from the caller instead.
        mNightShadow.startAnim(NightShadowDrawer.isNight());
    }

    public void startNightAnim(boolean night) {
        mNightShadow.startAnim(night);
    }

    public boolean isNightShadowShown() {
        return mNightShadow.isShadowShown();
    }

    private boolean mNightModeAfterLastAdjust;

    /**
     * Records the night state the navigation bar was last coloured for, and shows the shade for
     * that state at once.
     */
    public void setNightModeAfterLastAdjustNavigationBar(boolean night) {
        // Kept only to be read back by isNightModeAfterLastAdjustNavigationBar; the drawer is not
        // asked for it.
        mNightModeAfterLastAdjust = night;
        mNightShadow.startAnim(night);
    }

    public boolean isNightModeAfterLastAdjustNavigationBar() {
        return mNightModeAfterLastAdjust;
    }
}
