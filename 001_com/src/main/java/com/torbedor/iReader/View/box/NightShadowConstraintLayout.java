package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.torbedor.iReader.View.box.listener.NightAnimationInterface;

/**
 * A ConstraintLayout that shades its content while night mode is on (see NightShadowDrawer).
 */
public class NightShadowConstraintLayout extends ConstraintLayout implements NightAnimationInterface {

    /**
     * Created in every constructor, so it is never null once construction finishes.
     */
    protected final NightShadowDrawer mNightShadow;

    public NightShadowConstraintLayout(Context context) {
        super(context);
        mNightShadow = new NightShadowDrawer(this);
    }

    public NightShadowConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNightShadow = new NightShadowDrawer(this);
    }

    public NightShadowConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNightShadow = new NightShadowDrawer(this);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The shade is drawn after the children so it covers them.
        super.dispatchDraw(canvas);
        mNightShadow.draw(canvas);
    }

    /** Whether this view shades itself at night at all. */
    public void setSwitch(boolean on) {
        mNightShadow.setSwitch(on);
    }

    /**
     * Unlike setCorners, this keeps the current corner mask.
     */
    public void setRxRy(int rx, int ry) {
        mNightShadow.setRxRy(rx, ry);
    }

    /** corners: 1 top left, 2 top right, 4 bottom right, 8 bottom left. */
    public void setCorners(float radius, int corners) {
        mNightShadow.setCorners(radius, corners);
    }

    @Override
    public void startNightAnim() {
        // Fades toward the global night setting read at this moment.
        mNightShadow.startAnim(NightShadowDrawer.isNight());
    }

    public void startNightAnim(boolean night) {
        mNightShadow.startAnim(night);
    }

    public boolean isNightShadowShown() {
        return mNightShadow.isShadowShown();
    }
}
