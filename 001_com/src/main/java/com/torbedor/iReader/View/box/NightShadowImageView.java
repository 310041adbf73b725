package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.torbedor.iReader.View.box.listener.NightAnimationInterface;

/**
 * An image shaded while night mode is on.
 */
public class NightShadowImageView extends AppCompatImageView implements NightAnimationInterface {

    private final NightShadowDrawer mNightShadow;

    public NightShadowImageView(Context context) {
        super(context);
        mNightShadow = new NightShadowDrawer(this);
    }

    public NightShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNightShadow = new NightShadowDrawer(this);
    }

    public NightShadowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNightShadow = new NightShadowDrawer(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shade is drawn after the image, so it covers the picture instead of lying under it.
        super.onDraw(canvas);
        mNightShadow.draw(canvas);
    }

    @Override
    public void startNightAnim() {
        // The night state comes from NightShadowDrawer.isNight(), not from the caller.
        mNightShadow.startAnim(NightShadowDrawer.isNight());
    }
}
