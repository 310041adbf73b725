package com.torbedor.iReader.View.box;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The night shade the NightShadow* views draw over their content: a translucent black layer
 * while night mode is on, optionally with rounded corners, faded in and out by startNightAnim.
 */
final class NightShadowDrawer {

    /** Shade strength at full night. */
    static final int NIGHT_ALPHA = 0x7F;
    /**
     * Length of one fade in milliseconds.
     */
    private static final long ANIM_DURATION = 300;

    static final int CORNER_TOP_LEFT = 1;
    static final int CORNER_TOP_RIGHT = 2;
    static final int CORNER_BOTTOM_RIGHT = 4;
    static final int CORNER_BOTTOM_LEFT = 8;

    private final View mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mPath = new Path();
    private boolean mSwitch = true;
    private float mRx;
    private float mRy;
    private int mCorners = CORNER_TOP_LEFT | CORNER_TOP_RIGHT | CORNER_BOTTOM_RIGHT | CORNER_BOTTOM_LEFT;
    private int mAlpha;
    private ValueAnimator mAnimator;

    NightShadowDrawer(View view) {
        mView = view;
        // The colour is always black; only the alpha set at draw time changes.
        mPaint.setColor(0xFF000000);
        // Starting at the current setting means a new view does not fade in on creation.
        mAlpha = isNight() ? NIGHT_ALPHA : 0;
        view.setWillNotDraw(false);
    }

    static boolean isNight() {
        // Any failure reading the config counts as day, so no shade is drawn.
        try {
            return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Off: the view never draws a shade. */
    void setSwitch(boolean on) {
        mSwitch = on;
        mView.invalidate();
    }

    boolean isSwitchOn() {
        return mSwitch;
    }

    void setRxRy(float rx, float ry) {
        mRx = rx;
        mRy = ry;
        mView.invalidate();
    }

    /** Rounds the given corners (CORNER_* bits) with this radius. */
    void setCorners(float radius, int corners) {
        mRx = radius;
        mRy = radius;
        mCorners = corners;
        mView.invalidate();
    }

    /** Jumps to the current setting without animation. */
    void sync() {
        cancel();
        mAlpha = isNight() ? NIGHT_ALPHA : 0;
        mView.invalidate();
    }

    void startAnim(boolean night) {
        // The running fade is cancelled first so it stops writing mAlpha. A reversal starts from
        // the current alpha: at 60, switching to day animates 60 to 0 over 300 ms.
        cancel();
        int target = night ? NIGHT_ALPHA : 0;
        // Already at the target, so only a redraw is needed.
        if (target == mAlpha) {
            mView.invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofInt(mAlpha, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAlpha = (Integer) animation.getAnimatedValue();
                mView.invalidate();
            }
        });
        mAnimator.start();
    }

    private void cancel() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    boolean isShadowShown() {
        return mSwitch && mAlpha > 0;
    }

    void draw(Canvas canvas) {
        // Nothing is drawn when switched off or fully transparent.
        if (!mSwitch || mAlpha <= 0) {
            return;
        }
        mPaint.setAlpha(mAlpha);
        mRect.set(0, 0, mView.getWidth(), mView.getHeight());
        // With both radii at 0 or below, a plain rectangle is drawn.
        if (mRx <= 0 && mRy <= 0) {
            canvas.drawRect(mRect, mPaint);
            return;
        }
        // Path.addRoundRect reads x/y radius pairs in the order top left, top right, bottom right,
        // bottom left. So the CORNER_* bits map to the indices 0, 2, 4 and 6.
        float[] radii = new float[8];
        setCorner(radii, 0, (mCorners & CORNER_TOP_LEFT) != 0);
        setCorner(radii, 2, (mCorners & CORNER_TOP_RIGHT) != 0);
        setCorner(radii, 4, (mCorners & CORNER_BOTTOM_RIGHT) != 0);
        setCorner(radii, 6, (mCorners & CORNER_BOTTOM_LEFT) != 0);
        // The shared path is reset each draw so earlier shapes do not accumulate.
        mPath.reset();
        mPath.addRoundRect(mRect, radii, Path.Direction.CW);
        canvas.drawPath(mPath, mPaint);
    }

    private void setCorner(float[] radii, int index, boolean round) {
        radii[index] = round ? mRx : 0;
        radii[index + 1] = round ? mRy : 0;
    }
}
