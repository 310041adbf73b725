package com.galtedor.adsdk.view.interact;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtedor.adsdk.comm.image.SimpleImageLoadTask;
import com.galtedor.adsdk.view.ShakeLayout;

/**
 * The area of a reward ad the user acts on. Effect 0 takes a tap, 2 a slide (the finger must move
 * a quarter of the width), 1 a shake of the phone; each is passed to the {@link OtherClickListener}.
 * The hint text pulses while the area is shown.
 */
public class RewardInteractLayout extends FrameLayout {
    public static final int EFFECT_CLICK = 0;
    public static final int EFFECT_SHAKE = 1;
    public static final int EFFECT_SLIDE = 2;

    private OtherClickListener otherClickListener;
    private InteractAnimationListener animationListener;
    private ObjectAnimator pulse;
    private ShakeLayout shakeLayout;
    private int effect;
    private float downX;
    private float downY;

    public RewardInteractLayout(Context context) {
        super(context);
    }

    public RewardInteractLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOtherClickListener(OtherClickListener listener) {
        this.otherClickListener = listener;
    }

    public void setInteractAnimationListener(InteractAnimationListener listener) {
        this.animationListener = listener;
    }

    /**
     * Shows the hint for effect, with iconUrl's picture above it when given, and starts listening.
     * animate makes the hint pulse.
     */
    public void bindInteract(int effect, String iconUrl, String hint, boolean animate) {
        // The effect decides how touches are read in onTouchEvent. Values other than 1 and 2 are
        // treated as a tap.
        this.effect = effect;
        // Rebinding starts from nothing: old views go, and the old ShakeLayout is stopped before a
        // new one can replace it.
        removeAllViews();
        stopShake();
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // With an empty or null iconUrl, only the hint is shown.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageView icon = new ImageView(getContext());
            int size = dp(56);
            content.addView(icon, new LinearLayout.LayoutParams(size, size));
            new SimpleImageLoadTask(icon).load(iconUrl);
        }
        TextView hintView = new TextView(getContext());
        hintView.setText(hint);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hintView.setGravity(Gravity.CENTER);
        content.addView(hintView);
        // Only the shake effect gets a ShakeLayout. Taps and slides are read by this view's own
        // touch handling.
        if (effect == EFFECT_SHAKE) {
            shakeLayout = new ShakeLayout(getContext());
            shakeLayout.setOnShakeCallBack(new ShakeLayout.ShakeListener() {
                @Override
                public void shakeStart() {
                }

                @Override
                public void shakeEnd(View view, float xSpeed, float ySpeed, float zSpeed) {
                    if (otherClickListener != null) {
                        // A positive y speed counts as an upward shake. The raw speeds are passed
                        // on as x, y and z.
                        otherClickListener.onShake(RewardInteractLayout.this, ySpeed > 0, xSpeed, ySpeed, zSpeed);
                    }
                }
            });
            shakeLayout.addView(content);
            addView(shakeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Without animate, no new pulse is started here.
        if (animate) {
            startPulse(hintView);
        }
    }

    private void startPulse(View target) {
        // Cancelling the earlier pulse first keeps two animators from scaling at once.
        if (pulse != null) {
            pulse.cancel();
        }
        // Scales the hint up to 115% and back, 700 ms each way, without end.
        pulse = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.15f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.15f));
        pulse.setDuration(700);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }

            // Not forwarded. Cancelling an Animator is followed by onAnimationEnd, so the listener
            // still hears an end when the pulse is cancelled.
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationRepeat(animation);
                }
            }
        });
        pulse.start();
    }

    private void stopShake() {
        if (shakeLayout != null) {
            shakeLayout.stopShake();
            shakeLayout = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In shake mode, touches get the FrameLayout default and are never reported as a tap or a
        // slide.
        if (effect == EFFECT_SHAKE) {
            return super.onTouchEvent(event);
        }
        // The action is not masked, so extra-pointer events fall to the default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Claiming the down event is needed for this view to receive the matching up.
                return true;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // Only horizontal travel counts: at least a quarter of the width, e.g. 270 px on a
                // 1080 px wide view. Vertical movement is ignored.
                boolean slid = Math.abs(upX - downX) >= getWidth() / 4f;
                if (otherClickListener != null) {
                    if (effect == EFFECT_SLIDE) {
                        // A slide that falls short reports nothing, though the touch is still
                        // consumed.
                        if (slid) {
                            otherClickListener.onSlide(this, (int) downX, (int) downY, (int) upX, (int) upY);
                        }
                    } else {
                        // Every lift is reported as a tap, however far the finger moved.
                        otherClickListener.onClick(this, (int) downX, (int) downY, (int) upX, (int) upY);
                    }
                }
                return true;
            default:
                // Move and cancel events are consumed without reporting.
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless pulse and the shake handling, so neither outlives the view.
        if (pulse != null) {
            pulse.cancel();
        }
        stopShake();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Hears the hint's pulse. */
    public interface InteractAnimationListener {
        void onAnimationStart(Animator animation);

        void onAnimationRepeat(Animator animation);

        void onAnimationEnd(Animator animation);
    }
}
