package com.miui.zeus.mimo.sdk.ad.reward.recycler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

/**
 * One screenshot card of the reward end page's card stack: a rounded, white-edged picture.
 */
public class RewardTemplateRecyclerItemView extends FrameLayout {
    private final ImageView imageView;

    public RewardTemplateRecyclerItemView(Context context) {
        super(context);
        int pad = AndroidUtils.dpToPx(context, 3f);
        // The 3dp padding leaves the white background as a frame around the picture.
        setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(AndroidUtils.dpToPx(context, 10f));
        setBackground(background);
        // Clips the picture to the 10dp rounded background, so its corners round as well.
        setClipToOutline(true);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
