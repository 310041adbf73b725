/*
 * Shows the bookshelf menu as an animated window; each click closes the window and passes the
 * tapped view to an outside ButtonClickListener. build inflates the menu layout, rounds its
 * corners and places it under a title bar. onEnterAnimation and onCloseAnimation slide menuRoot
 * and fade mTitleBarLayout. Two flags link them: animating makes a second enter or close animation
 * return early. closeAllowed, cleared by a click and restored when the enter animation ends,
 * decides whether closing also slides the separate menuIpenView into view, which happens only if
 * setMenuIpenIv stored a view first.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import anim.AnimationHelper;

import app.lifecycle.ButtonClickListener;

public class BookShelfWindowMenu extends WindowBase {
    /**
     * Computed once when the class loads: 55 dip converted to pixels through the application
     * context.
     */
    public static final int MENU_ITEM_HEIGHT = Util.dipToPixel(APP.getAppContext(), 55);
    private View menuIpenView;
    private ButtonClickListener bottomClickListener;
    private NightShadowLinearLayout nightLayout;
    private ViewGroup menuRoot;
    private TextView unusedTextView1;
    private TextView unusedTextView2;
    private TextView unusedTextView3;
    private TextView unusedTextView4;
    private boolean closeAllowed = true;
    private boolean animating = false;
    /**
     * closeAllowed is cleared before close() because onCloseAnimation checks it. A tap that
     * dismisses the menu therefore skips sliding menuIpenView back in. The outside listener gets
     * the view after close() has been called.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            closeAllowed = false;
            close();
            if (bottomClickListener != null) {
                bottomClickListener.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    public BookShelfWindowMenu(Context context) {
        super(context);
    }

    public BookShelfWindowMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfWindowMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressLint("InflateParams")
    public void build(int style) {
        super.build(style);
        enableAnimation();
        // This inflated layout gets a corner radius, tag and click listener, and is placed in the
        // window as rootLayout below.
        nightLayout = (NightShadowLinearLayout) mInflater.inflate(R.layout.bookshelf_menu, null);
        // Both corner radii read the same dimension resource, so the horizontal and vertical
        // rounding are equal.
        nightLayout.setRxRy(APP.getAppContext().getResources().getDimensionPixelSize(
                R.dimen.bookshelf_menu_radius), APP.getAppContext().getResources()
                .getDimensionPixelSize(R.dimen.bookshelf_menu_radius));
        LinearLayout rootLayout = nightLayout;
        // Only this layout gets clickListener here, with tag -100. A tap on it closes the window
        // and is passed on like any other click.
        nightLayout.setTag(-100);
        nightLayout.setOnClickListener(clickListener);
        menuRoot = (ViewGroup) rootLayout.findViewById(R.id.menu_root);
        //  add bar
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2000);
        contentParams.topMargin = Util.dipToPixel2(getContext(), 80);
        addTitleBar(rootLayout, contentParams);
    }

    @Override
    public void onCloseAnimation() {
        // Returns while animating is set. This method never clears the flag; only the enter
        // animation's end callback does.
        if (animating) {
            return;
        }
        animating = true;

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bookshelf_add_exit);
        menuRoot.startAnimation(animation);

        // The title bar fades from opaque to transparent over 1500 ms while menuRoot plays the
        // exit animation.
        AnimationHelper.startAlpha(mTitleBarLayout, 1f, 0f, 1500L, Boolean.FALSE, null);
        // menuIpenView slides in only when a view has been registered and the close did not come
        // from a menu click.
        if (menuIpenView != null && closeAllowed) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Starts the view 60 dip below its place and moves it up to rest over 250 ms,
                    // after a 250 ms delay. The anticipate-overshoot interpolator pulls it back
                    // first and overshoots before it settles.
                    TranslateAnimation translateAnimationover = new TranslateAnimation(0, 0, Util.dipToPixel(APP.getAppContext(), 60), 0);
                    translateAnimationover.setDuration(250);
                    translateAnimationover.setInterpolator(new AnticipateOvershootInterpolator());
                    translateAnimationover.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            menuIpenView.setVisibility(View.VISIBLE);
                        }
                    });
                    menuIpenView.startAnimation(translateAnimationover);
                }
            }, 250);
        }

    }

    @Override
    public void onEnterAnimation() {

        // A call made while animating is set is ignored, so overlapping enter animations cannot
        // start.
        if (animating) {
            return;
        }

        animating = true;

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bookshelf_add_enter);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // This is the only place that resets both flags, which allows a later close animation
            // and the menuIpenView slide.
            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                closeAllowed = true;
            }
        });
        menuRoot.startAnimation(animation);

        AnimationHelper.startAlpha(mTitleBarLayout, 0f, 1f, 1500L, Boolean.FALSE, null);
    }


    public void setIBottomClickListener(ButtonClickListener l) {
        bottomClickListener = l;
    }

    /**
     * 设置menu ipen的引用
     */
    public void setMenuIpenIv(View view) {
        // Only stores the view; onCloseAnimation later reads it.
        menuIpenView = view;
    }


}
