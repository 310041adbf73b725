/*
 * Shows an animated tapping hint: two WaveView rings behind a finger image, where one ring pulses
 * and the finger rocks, all driven by one looping animator set. The constructors add no children;
 * setAdsObject stores the ad and calls init, which adds the children and starts the animation.
 * Every touch is intercepted and then declined, so the children never receive it. Detaching
 * cancels the animation and drops the stored ad.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvadex.ddRead.image.ImageLoader;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.common.util.DensityUtils;
import com.telrono.advlib.__remote__.ui.incite.widget.WaveView;

import java.util.Observer;

public class FingerSwingView extends FrameLayout {
    private static final String TAG ="FingerSwingView" ;
    private Observer observer;
    private AdsObject adsObject;
    private ImageView fingerImage;
    private WaveView bolang1;
    private WaveView bolang2;
    /**
     * Built lazily on the first startAnimation call and reused after that; onDetachedFromWindow
     * cancels it.
     */
    private AnimatorSet circleFingerAnimatorSet;

    public FingerSwingView(@NonNull Context context) {
        super(context);
    }

    public FingerSwingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * Adds the children back to front (bolang2, then bolang1, then the finger), so the finger is
     * drawn over both 30dp rings. The finger image loads asynchronously and sits 12dp from the
     * left and 2dp from the top.
     */
    private void init() {
        Context context = getContext();
        bolang1 = new WaveView(getContext());
        bolang2 = new WaveView(getContext());
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(DensityUtils.dp2px(context, 30), DensityUtils.dp2px(context, 30));
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(DensityUtils.dp2px(context, 30), DensityUtils.dp2px(context, 30));
        fingerImage = new ImageView(getContext());
        FrameLayout.LayoutParams params_finger = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ImageLoader.getInstance().load("https://cdn.adsdk.example/nsdk/res/imgstatic/icon_install_finger.png").into(fingerImage);

        params_finger.leftMargin = DensityUtils.dp2px(getContext(), 12);
        params_finger.topMargin = DensityUtils.dp2px(getContext(), 2);
        addView(bolang2, params2);
        addView(bolang1, params1);
        addView(fingerImage, params_finger);
        startAnimation();

    }

    /**
     * Returning true sends every touch event to this view's own onTouchEvent instead of to the
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Returning false declines the gesture, so the view stays a passive decoration and the touch
     * is handled by the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * 启动手指动画
     */
    private void startAnimation() {
        if (circleFingerAnimatorSet == null) {
            // Only bolang1 is animated; bolang2 stays fixed at 30% scale and 45% alpha as a still
            // inner ring.
            bolang2.setScaleX(0.3f);
            bolang2.setScaleY(0.3f);
            bolang2.setAlpha(0.45f);
            circleFingerAnimatorSet = new AnimatorSet();
            ObjectAnimator scaleX1change = ObjectAnimator.ofFloat(bolang1, "scaleX", 0.3f, 1.0f);
            scaleX1change.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator scaleY2change = ObjectAnimator.ofFloat(bolang1, "scaleY", 0.3f, 1.0f);
            scaleY2change.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator alpha1change = ObjectAnimator.ofFloat(bolang1, "alpha", 0.8f, 0.2f);
            alpha1change.setRepeatCount(ValueAnimator.INFINITE);
            // Three keyframes (0, -45, 0 degrees) mean the finger reaches -45 at about 600 ms and
            // swings back by 1200 ms.
            ObjectAnimator trantimer = ObjectAnimator.ofFloat(fingerImage, "rotation", 0.0F, -45.0F, 0.0F);
            trantimer.setRepeatCount(ValueAnimator.INFINITE);
            // The set's duration is applied to every child animator, so each cycle lasts 1.2 s. In
            // that time bolang1 grows from 0.3 to 1.0 scale and fades from 0.8 to 0.2 alpha. Each
            // animator repeats on its own.
            circleFingerAnimatorSet.setDuration(1200);
            circleFingerAnimatorSet.playTogether(scaleX1change, scaleY2change, alpha1change, trantimer);

        }
        // Runs on every call, whether the set was just built or is being reused.
        circleFingerAnimatorSet.start();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (circleFingerAnimatorSet != null) {
            circleFingerAnimatorSet.cancel();
        }
        this.adsObject = null;

    }


    /**
     * Nothing is shown until this is called, because the constructors add no children.
     */
    public void setAdsObject(AdsObject adsObject) {
        this.adsObject = adsObject;
        init();
    }


}
