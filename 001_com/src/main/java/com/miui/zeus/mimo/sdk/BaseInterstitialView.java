/*
 * Base for interstitial templates that, when bound to ad info, sizes the media container to the
 * ad's aspect ratio, starts a promotion controller, and runs a looping up-and-down animation on
 * two optional gold image views. Subclasses supply their views by overriding the getters, which
 * all return null here, so by default only the promotion step does anything. The animator is
 * canceled when the view leaves its window.
 */
package com.miui.zeus.mimo.sdk;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialPromotionController;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialSkipCountDownView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;

public abstract class BaseInterstitialView extends InterstitialTemplateView {
    /**
     * At most one animator per view: it is replaced on each bind and released on detach.
     */
    private ValueAnimator goldAnimator;

    public BaseInterstitialView(Context context) {
        super(context);
    }

    public BaseInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseInterstitialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindAdInfo(BaseAdInfo baseAdInfo) {
        InterstitialResType resType = InterstitialResType.typeOf(baseAdInfo);
        int imageVideoWidth = 0;
        int imageVideoHeight = 0;
        ViewGroup imageVideoContainer = getImageVideoContainer();
        if (imageVideoContainer != null) {
            imageVideoWidth = imageVideoContainer.getMeasuredWidth();
            // Height comes from the measured width: TYPE_3X2 gives two thirds of it, every other
            // type 9/16. For example, 600 px wide gives 400 or 337, since 5400 / 16 truncates. An
            // unmeasured container reports 0 and ends up 0 by 0.
            imageVideoHeight = resType == InterstitialResType.TYPE_3X2 ? imageVideoWidth * 2 / 3 : imageVideoWidth * 9 / 16;

            ViewGroup.LayoutParams params = imageVideoContainer.getLayoutParams();
            params.width = imageVideoWidth;
            params.height = imageVideoHeight;
            imageVideoContainer.setLayoutParams(params);
        }
        if (imageVideoContainer != null) {
            // The video background image gets exactly the container's size, so it covers the same
            // area.
            ImageView imageView = getVideoBackgroundView();
            if (imageView != null) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = imageVideoWidth;
                params.height = imageVideoHeight;
                imageView.setLayoutParams(params);
            }
        }
        // A new controller is started on every bind, with the click listener held by the parent
        // class.
        InterstitialPromotionController controller = new InterstitialPromotionController(getContext(), this, baseAdInfo);
        controller.setPromotionClickListener(promotionClickListener);
        controller.start();
        ImageView goldLeft = getGoldLeftView();
        ImageView goldRight = getGoldRightView();
        // Both gold views are needed; a travel distance of zero or less skips the animation
        // entirely.
        if (goldLeft != null && goldRight != null) {
            final int maxValue = getGoldViewTranslationValue();
            if (maxValue <= 0) {
                return;
            }
            // Cancels the previous animator so that rebinding does not leave two animators moving
            // the same views.
            if (goldAnimator != null) {
                goldAnimator.cancel();
            }
            // Counts from 0 to maxValue over one second, then back, without end. When isReversed
            // is true, the right view moves against the left: at value 20 of 30, the left view is
            // 20 px down and the right view is 10.
            goldAnimator = ValueAnimator.ofInt(0, maxValue);
            goldAnimator.setDuration(1000);
            goldAnimator.setRepeatCount(ValueAnimator.INFINITE);
            goldAnimator.setRepeatMode(ValueAnimator.REVERSE);
            goldAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animateValue = (int) animation.getAnimatedValue();
                    if (goldLeft != null) {
                        goldLeft.setTranslationY(animateValue);
                    }
                    if (goldRight != null) {
                        goldRight.setTranslationY(isReversed() ? (float) (maxValue - animateValue) : animateValue);
                    }
                }
            });
            goldAnimator.start();
        }
    }

    /**
     * Default travel is 30 dp, converted to pixels for the screen density.
     */
    public int getGoldViewTranslationValue() {
        return AndroidUtils.dpToPx(getContext(), 30.0F);
    }

    /**
     * Subclasses return false to move both gold views together.
     */
    public boolean isReversed() {
        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        // Canceling here stops the endless animator, which would otherwise keep updating views
        // that have left the window.
        super.onDetachedFromWindow();
        if (goldAnimator != null) {
            goldAnimator.cancel();
            goldAnimator = null;
        }
    }

    @Override
    public void applyOrientation(int orientation, InterstitialResType resType) {
        // Only records the orientation; no layout change happens here.
        screenOrientation = orientation;
    }

    @Override
    public View getTopOtherView() {
        return null;
    }

    public ViewGroup getContentLayout() {
        return null;
    }

    @Override
    public ViewGroup getBottomContentView() {
        return null;
    }

    @Override
    public InterstitialSkipCountDownView getSkipCountDownView() {
        return null;
    }

    @Override
    public MimoTemplateMarkView getMarkView() {
        return null;
    }

    public ImageView getGoldLeftView() {
        return null;
    }

    public ImageView getGoldRightView() {
        return null;
    }

    @Override
    public MimoTemplateAppInfoView getAppInfoView() {
        return null;
    }

    @Override
    public ViewFlipper getAppIconView() {
        return null;
    }

    @Override
    public int getPortraitWidth(InterstitialResType resType) {
        return 0;
    }

    @Override
    public int getLandscapeWidth(InterstitialResType resType) {
        return 0;
    }
}
