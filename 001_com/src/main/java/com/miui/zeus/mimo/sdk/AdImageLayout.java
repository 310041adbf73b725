/*
 * Builds a layout of four image views at fixed spots inside the bubble, hands them to the caller
 * through a list, and then moves them in step with a progress value. bindImageViews creates the
 * views and fills the fields, so it must run before onProgress, which uses those fields without
 * checks. Each method first asks PatchProxy; when it reports the call as supported, the method
 * returns at once and does none of its own work.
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

public class AdImageLayout extends BubbleLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    private ImageView bottomRightIcon;
    private ImageView middleLeftIcon;
    private ImageView topLeftIcon;
    private ImageView topRightIcon;

    public AdImageLayout(@NonNull Context context) {
        super(context, 1);
    }

    @Override // com.miui.zeus.mimo.sdk.BubbleLayout
    public void bindImageViews(List<ImageView> list) {
        if (PatchProxy.proxy(new Object[]{list}, this, changeQuickRedirect, false, 3294, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        this.topLeftIcon = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(56.0f), AndroidUtils.dpToPx(56.0f));
        layoutParams.topMargin = AndroidUtils.dpToPx(1.0f);
        layoutParams.leftMargin = AndroidUtils.dpToPx(6.0f);
        addView(this.topLeftIcon, layoutParams);
        ImageView imageView = new ImageView(getContext());
        // The divider is full width (-1 is MATCH_PARENT) but only 5 raw pixels tall, not dp. Rule
        // 15 is CENTER_VERTICAL, so the line splits the layout into top and bottom halves.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, 5);
        layoutParams2.addRule(15);
        // The id lets the middle-left icon be placed relative to this line below; without it, the
        // BELOW rule would have no anchor.
        imageView.setId(Res.mimo_middle_line);
        addView(imageView, layoutParams2);
        this.middleLeftIcon = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(72.0f), AndroidUtils.dpToPx(72.0f));
        layoutParams3.leftMargin = AndroidUtils.dpToPx(3.0f);
        layoutParams3.topMargin = AndroidUtils.dpToPx(12.5f);
        // Rule 3 is BELOW, so this icon starts 12.5 dp under the centre divider.
        layoutParams3.addRule(3, imageView.getId());
        addView(this.middleLeftIcon, layoutParams3);
        this.bottomRightIcon = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(72.0f), AndroidUtils.dpToPx(72.0f));
        layoutParams4.rightMargin = AndroidUtils.dpToPx(13.0f);
        layoutParams4.bottomMargin = AndroidUtils.dpToPx(5.0f);
        // Rules 12 and 11 are ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT, which pin this icon to
        // the bottom-right corner.
        layoutParams4.addRule(12);
        layoutParams4.addRule(11);
        addView(this.bottomRightIcon, layoutParams4);
        this.topRightIcon = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(56.0f), AndroidUtils.dpToPx(56.0f));
        layoutParams5.topMargin = AndroidUtils.dpToPx(12.0f);
        layoutParams5.rightMargin = AndroidUtils.dpToPx(13.0f);
        layoutParams5.addRule(11);
        addView(this.topRightIcon, layoutParams5);
        // Callers see the views in this order: top-left, middle-left, bottom-right, top-right.
        list.add(this.topLeftIcon);
        list.add(this.middleLeftIcon);
        list.add(this.bottomRightIcon);
        list.add(this.topRightIcon);
    }

    @Override // com.miui.zeus.mimo.sdk.BubbleLayout
    public void onProgress(float f) {
        if (PatchProxy.proxy(new Object[]{Float.valueOf(f)}, this, changeQuickRedirect, false, 3295, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Offsets are in pixels and grow linearly with f. At f = 0.5, the top-left icon moves 50
        // down, the middle-left moves 50 down and 10 right, the bottom-right moves 10 down and the
        // top-right moves 20 down.
        this.topLeftIcon.setTranslationY(100.0f * f);
        this.middleLeftIcon.setTranslationY(100.0f * f);
        this.middleLeftIcon.setTranslationX(20.0f * f);
        this.bottomRightIcon.setTranslationY(f * 20.0f);
        this.topRightIcon.setTranslationY(f * 40.0f);
    }
}
