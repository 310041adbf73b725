package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialPromotionController;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;

/**
 * The base of the interstitial templates: it is its own ad container and root view, keeps the
 * orientation it was laid out for and the promotion click listener, and sizes itself for the
 * orientation (portrait or landscape width) in initLayout.
 */
public abstract class InterstitialTemplateView extends EventRecordRelativeLayout implements InterstitialLayoutHost {
    /**
     * 1 portrait, 2 landscape. initLayout does not change it.
     */
    public int screenOrientation = 1;
    public InterstitialPromotionController.PromotionViewClickListener promotionClickListener;

    public InterstitialTemplateView(Context context) {
        super(context);
    }

    public InterstitialTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the orientation (1 portrait, 2 landscape) and image aspect the template is laid out for.
     */
    public abstract void applyOrientation(int orientation, InterstitialResType resType);

    /**
     * The template's width in portrait, in pixels; 0 to fill the screen's width.
     */
    public abstract int getPortraitWidth(InterstitialResType resType);

    /**
     * The template's width in landscape, in pixels; 0 to fill the screen's width.
     */
    public abstract int getLandscapeWidth(InterstitialResType resType);

    @Override
    public void initLayout(int orientation, InterstitialResType resType) {
        // The subclass applies the orientation before its width is asked for.
        applyOrientation(orientation, resType);
        // Any orientation other than 2 is laid out as portrait.
        int width = orientation == 2 ? getLandscapeWidth(resType) : getPortraitWidth(resType);
        // A width of 0 or less fills the parent. The height always wraps. These are RelativeLayout
        // params, so CENTER_IN_PARENT takes effect only in a RelativeLayout parent.
        LayoutParams params = new LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the template keeps its space while hidden.
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setOnPromotionViewClickListener(InterstitialPromotionController.PromotionViewClickListener listener) {
        this.promotionClickListener = listener;
    }

    @Override
    public View getTemplateRootView() {
        // The template is its own root view and its own ad container.
        return this;
    }

    @Override
    public EventRecordRelativeLayout getAdContainer() {
        return this;
    }
}
