/*
 * Builds a fixed arrangement of six image views and a thin horizontal divider inside the bubble
 * layout, then moves the images in proportion to a progress value. bindImageViews creates and
 * positions the views, picking margins from the inherited type field, and returns them through the
 * caller's list. onProgress then shifts each image by its own fixed factor. It reads fields that
 * only bindImageViews sets, so bindImageViews must run first.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.List;

public class ImageCircleLayout extends BubbleLayout {
    /**
     * Each method checks this patch redirect first; when PatchProxy reports the call as supported,
     * the method returns without running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private ImageView topImage;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView bottomImage;
    private ImageView centerImage;
    private ImageView cornerImage;

    public ImageCircleLayout(@NonNull Context context, int type) {
        super(context, type);
    }

    /**
     * Translations are raw pixels, unlike the dp-based layout. With progress 0.5, top drops 50,
     * left drops 50 and moves right 10, right rises 50 and moves left 10, bottom drops 10, centre
     * rises 20 and corner drops 20. Progress 0 puts every image back in its laid-out place.
     */
    @Override
    public void onProgress(float progress) {
        if (PatchProxy.proxy(new Object[]{new Float(progress)}, this, changeQuickRedirect, false, 3296, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.topImage.setTranslationY(100.0f * progress);
        this.leftImage.setTranslationY(progress * 100.0f);
        this.leftImage.setTranslationX(progress * 20.0f);
        this.rightImage.setTranslationY((-progress) * 100.0f);
        this.rightImage.setTranslationX((-progress) * 20.0f);
        this.bottomImage.setTranslationY(progress * 20.0f);
        this.centerImage.setTranslationY((-progress) * 40.0f);
        this.cornerImage.setTranslationY(progress * 40.0f);
    }

    /**
     * Each view gets its own params; type 1 selects another set of margins for the top, left,
     * right, bottom, centre and corner images.
     */
    @Override
    public void bindImageViews(List<ImageView> imageViews) {
        if (PatchProxy.proxy(new Object[]{imageViews}, this, changeQuickRedirect, false, 3297, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        this.topImage = new ImageView(getContext());
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(72.0f), AndroidUtils.dpToPx(72.0f));
        topParams.topMargin = AndroidUtils.dpToPx(60.0f);
        if (this.type == 1) {
            topParams.topMargin = AndroidUtils.dpToPx(38.0f);
        }
        topParams.leftMargin = AndroidUtils.dpToPx(20.0f);
        addView(this.topImage, topParams);
        ImageView middleLine = new ImageView(getContext());
        // The full-width (-1) line is five pixels high and centred vertically (rule 15). Its id
        // lets the left image sit below it (rule 3) and the right image above it (rule 2).
        RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(-1, 5);
        middleParams.addRule(15);
        middleLine.setId(Res.mimo_middle_line);
        addView(middleLine, middleParams);
        this.leftImage = new ImageView(getContext());
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(96.0f), AndroidUtils.dpToPx(96.0f));
        leftParams.leftMargin = AndroidUtils.dpToPx(3.0f);
        leftParams.topMargin = AndroidUtils.dpToPx(12.5f);
        leftParams.addRule(3, middleLine.getId());
        addView(this.leftImage, leftParams);
        this.rightImage = new ImageView(getContext());
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(72.0f), AndroidUtils.dpToPx(72.0f));
        if (this.type == 1) {
            rightParams.rightMargin = AndroidUtils.dpToPx(3.0f);
            // For type 1 this sets the left image's bottom margin, not the right's.
            leftParams.bottomMargin = AndroidUtils.dpToPx(12.5f);
        } else {
            rightParams.rightMargin = AndroidUtils.dpToPx(16.0f);
        }
        // Rule 11 aligns the image with the parent's right edge; with rule 2 it sits right-aligned
        // just above the divider.
        rightParams.addRule(11);
        rightParams.addRule(2, middleLine.getId());
        addView(this.rightImage, rightParams);
        this.bottomImage = new ImageView(getContext());
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(96.0f), AndroidUtils.dpToPx(96.0f));
        if (this.type == 1) {
            bottomParams.rightMargin = AndroidUtils.dpToPx(20.0f);
            bottomParams.bottomMargin = AndroidUtils.dpToPx(140.0f);
        } else {
            bottomParams.rightMargin = AndroidUtils.dpToPx(4.0f);
            bottomParams.bottomMargin = AndroidUtils.dpToPx(20.0f);
        }
        // Rules 12 and 11 pin this image to the parent's bottom-right corner, so its margins count
        // from there.
        bottomParams.addRule(12);
        bottomParams.addRule(11);
        addView(this.bottomImage, bottomParams);
        this.centerImage = new ImageView(getContext());
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(56.0f), AndroidUtils.dpToPx(56.0f));
        centerParams.topMargin = AndroidUtils.dpToPx(40.0f);
        if (this.type == 1) {
            centerParams.topMargin = AndroidUtils.dpToPx(60.0f);
        }
        // Rule 14 centres the image horizontally; only the top margin depends on type.
        centerParams.addRule(14);
        addView(this.centerImage, centerParams);
        this.cornerImage = new ImageView(getContext());
        RelativeLayout.LayoutParams cornerParams = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(56.0f), AndroidUtils.dpToPx(56.0f));
        if (this.type == 1) {
            cornerParams.topMargin = AndroidUtils.dpToPx(53.0f);
            cornerParams.rightMargin = AndroidUtils.dpToPx(32.0f);
        } else {
            cornerParams.topMargin = AndroidUtils.dpToPx(30.0f);
            cornerParams.rightMargin = AndroidUtils.dpToPx(90.0f);
        }
        cornerParams.addRule(11);
        addView(this.cornerImage, cornerParams);
        // The images are appended in a fixed order (top, left, right, bottom, centre, corner), so
        // list indices 0 to 5 map to them; the list must be mutable.
        imageViews.add(this.topImage);
        imageViews.add(this.leftImage);
        imageViews.add(this.rightImage);
        imageViews.add(this.bottomImage);
        imageViews.add(this.centerImage);
        imageViews.add(this.cornerImage);
    }
}
