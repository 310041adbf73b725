/*
 * Builds a looping animation that runs two float properties of a view from 0 to 1 together, shaped
 * by an interpolator that overshoots to about 1.1 and settles back to 1 in smaller swings. The
 * fadeIn flag decides whether the first stretch starts at 0 and climbs steeply, or starts at 1 and
 * barely moves.
 */
package com.miui.zeus.mimo.sdk;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

public class ScaleFadeAnimation extends BaseAnimatorSet {
    public static ChangeQuickRedirect changeQuickRedirect;
    private boolean fadeIn;

    public ScaleFadeAnimation(boolean fadeIn) {
        this.fadeIn = fadeIn;
        // Each cycle lasts 1250 ms; -1 and 1 match ValueAnimator's INFINITE and RESTART values.
        setDuration(1250L);
        setRepeatCount(-1);
        setRepeatMode(1);
    }

    public static boolean isFadeIn(ScaleFadeAnimation scaleFadeAnimation) {
        return scaleFadeAnimation.fadeIn;
    }

    @Override
    public void applyAnimation(View view) {
        // When PatchProxy reports the call as handled, this animation setup is skipped.
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1843, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(view, StringDecoder.decode(new byte[]{}, ""), 0.0f, 1.0f), ObjectAnimator.ofFloat(view, StringDecoder.decode(new byte[]{}, ""), 0.0f, 1.0f));
        getAnimatorSet().setInterpolator(new TimeInterpolator() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public float getInterpolation(float f) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{Float.valueOf(f)}, this, changeQuickRedirect, false, 1844, new Class[]{Float.TYPE}, Float.TYPE);
                if (result.isSupported) {
                    return ((Float) result.result).floatValue();
                }
                // Fade-in at 0.36 gives 0.12 × 4.583 ≈ 0.55 and reaches about 1.1 at 0.48, where
                // fade-out sits near 1.01; from there both follow one curve: about 0.93 at 0.664,
                // 1.04 at 0.8, just under 0.96 near 0.88, and 1.0 at progress 1.
                double d = f;
                if (d < 0.24d) {
                    return ScaleFadeAnimation.isFadeIn(ScaleFadeAnimation.this) ? 0.0f : 1.0f;
                }
                if (0.24d <= d && d < 0.48d) {
                    return ScaleFadeAnimation.isFadeIn(ScaleFadeAnimation.this) ? (f - 0.24f) * 4.583f : ((f - 0.24f) * 0.042f) + 1.0f;
                }
                if (d >= 0.48d && f < 0.664f) {
                    return ((0.48f - f) * 0.924f) + 1.1f;
                }
                if (f >= 0.664f && f < 0.8f) {
                    return ((f - 0.664f) * 0.81f) + 0.93f;
                }
                if (f >= 0.8f && f < 0.88f) {
                    return ((0.8f - f) * 1.06f) + 1.04f;
                }
                // Progress above 1 is returned unchanged.
                return (f < 0.85f || f > 1.0f) ? f : ((f - 0.85f) * 0.3f) + 0.955f;
            }
        });
    }
}
