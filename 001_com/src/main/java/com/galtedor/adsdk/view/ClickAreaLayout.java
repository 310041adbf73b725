/*
 * A ConstraintLayout that inflates a click-guide view into itself and plays a repeating guide
 * animation on three of its children: a hand, a flashing background and the root layout's bounds.
 * The end of the bounds animation drives the loop, restarting all three 200 ms later. Callers can
 * also fetch the root layout as the click target, attach a touch listener to it and set the bar
 * text.
 */
package com.galtedor.adsdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galtedor.adsdk.R;

public class ClickAreaLayout extends ConstraintLayout {
    public ClickAreaLayout(Context context) {
        super(context);
        initView(context);
    }

    public ClickAreaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClickAreaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true adds the layout's views under this view, so the
        // findViewById calls below search them. Each of the three constructors runs this first.
        LayoutInflater.from(context).inflate(R.layout.mh_splash_item_click_view, this, true);
    }

    public void startGuideAnimation() {
        final View bgView = findViewById(R.id.mh_hand_click_bg);
        final View handView = findViewById(R.id.mh_hand_click);
        final View rootLayoutBg = findViewById(R.id.mh_root_layout_bg);
        Animation handAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.mh_click_guide_hand_anim);
        final Animation clickAnim = AnimationUtils.loadAnimation(getContext(), R.anim.mh_click_guide_anim);
        final Animation boundsAnim = AnimationUtils.loadAnimation(getContext(), R.anim.mh_click_guide_layout_anim);
        // The flash background starts hidden and is shown only while clickAnim runs, through the
        // listener below.
        bgView.setVisibility(View.INVISIBLE);
        clickAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bgView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bgView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        boundsAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //animation is over
                boundsAnim.setFillAfter(true);
                // Only this callback keeps the cycle going: each end of boundsAnim schedules a
                // restart of all three animations 200 ms later on this view. The loop therefore
                // continues for as long as boundsAnim keeps completing, and the hand and flash
                // stay in step with it.
                ClickAreaLayout.this.postDelayed(new Runnable() {//200ms delay Animation restart
                    @Override
                    public void run() {
                        bgView.startAnimation(clickAnim);
                        handView.startAnimation(handAnimation);
                        rootLayoutBg.startAnimation(boundsAnim);
                    }
                }, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The first run starts all three at once; every later run starts from the boundsAnim end
        // callback.
        handView.startAnimation(handAnimation);
        bgView.startAnimation(clickAnim);
        rootLayoutBg.startAnimation(boundsAnim);
    }

    public ViewGroup getClickView() {
        // Returns null if the inflated layout has no view with this id.
        return findViewById(R.id.mh_root_layout);
    }

    public void setOutTouchListener(OnTouchListener touchListener) {
        View outTouchView = findViewById(R.id.mh_root_layout);
        // A null listener is ignored, so this cannot clear a listener set earlier.
        if (touchListener != null && outTouchView != null) {
            outTouchView.setOnTouchListener(touchListener);
        }
    }

    public void setText(String text) {
        // Null or empty text leaves the current text unchanged. Any exception, for example from a
        // missing text view, is swallowed.
        try {
            if (!TextUtils.isEmpty(text)) {
                TextView textView = findViewById(R.id.mh_splash_bar_text);
                textView.setText(text);
            }
        } catch (Exception e) {
        }
    }
}
