package com.ap.android.trunk.sdk.ad.api.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.APAdUIHelper;
import com.ap.android.trunk.sdk.ad.utils.DensityUtils;
import com.ap.android.trunk.sdk.ad.widget.ADRatingStarView;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;

/**
 * The pieces the API splash layouts are built from. Each piece sits in a frame: with a top
 * offset above 0 it goes that far from the top, centred; with 0 it takes its usual place (the
 * rating near the top, the image in the middle, the button near the bottom). The last flag of a
 * piece says it is laid over a full-screen image, so its text is white.
 */
final class SplashViewFactory {
    /**
     * ARGB, fully opaque.
     */
    private static final int DEFAULT_BUTTON_COLOR = 0xFFFF7A00;

    private SplashViewFactory() {
    }

    /**
     * width, height and top are pixels, but usualMargin is dp and is converted here.
     */
    private static FrameLayout.LayoutParams place(int width, int height, int top, int usualGravity, int usualMargin, Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        if (top > 0) {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.topMargin = top;
        } else {
            params.gravity = usualGravity;
            int margin = DensityUtils.dpToPx(context, usualMargin);
            // The usual margin goes on both top and bottom, so it keeps a piece off whichever edge
            // its gravity pins it to.
            params.topMargin = margin;
            params.bottomMargin = margin;
        }
        return params;
    }

    /**
     * A rounded button background in the given color ("#RRGGBB"); an empty or bad color gives
     * the default orange.
     */
    static Drawable createBackground(String color) {
        int value = DEFAULT_BUTTON_COLOR;
        if (!TextUtils.isEmpty(color)) {
            try {
                // parseColor also takes "#AARRGGBB" and named colors. Anything it rejects keeps
                // the default.
                value = Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
            }
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(value);
        // A radius far beyond any button height rounds both ends fully.
        background.setCornerRadius(1000);
        return background;
    }

    /**
     * The ad mark, in the top-left corner; smaller over a full-screen image.
     */
    static View createAdMark(Context context, boolean overImage) {
        View mark = APAdUIHelper.createMarkView(overImage);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        int margin = DensityUtils.dpToPx(context, 10);
        params.setMargins(margin, margin, margin, margin);
        mark.setLayoutParams(params);
        return mark;
    }

    /**
     * Five stars; a rating outside 0–5 (or 0) shows five.
     */
    static View createRatingView(Context context, float rating, int top, boolean overImage) {
        ADRatingStarView stars = new ADRatingStarView(context);
        stars.setStarNum(5);
        int starHeight = DensityUtils.dpToPx(context, 16);
        int starDistance = DensityUtils.dpToPx(context, 5);
        stars.setStarMargin(starDistance);
        // For example, 4.5 shows 4.5, while 0 or 7 shows 5.
        stars.setRating(rating > 0 && rating <= 5 ? rating : 5.0f);
        // Five star widths plus four gaps plus 2.5 px, then truncated. For example, star width 40
        // and gap 12 give 250.5, which becomes 250.
        int width = (int) (ADRatingStarView.StarSizeCalculator.getStarWidth(starHeight) * 5.0f + starDistance * 4 + 2.5f);
        stars.setLayoutParams(place(width, starHeight, top, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, context));
        // Not clickable, so the stars do not take touches themselves.
        stars.setClickable(false);
        return stars;
    }

    /**
     * A vertical block, centred, holding the image at the given width (its height follows the
     * image); with a title the caller adds the title under it.
     */
    static LinearLayout createImageLayout(Context context, int width, Bitmap image, boolean withTitle) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A null or zero-width bitmap adds no image, which also keeps the height division safe.
        if (image != null && image.getWidth() > 0) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(image);
            // Keeps the bitmap's aspect. For example, width 600 with a 1200x800 bitmap gives
            // height 400.
            int height = (int) (width * 1f * image.getHeight() / image.getWidth());
            layout.addView(imageView, new LinearLayout.LayoutParams(width, height));
        }
        if (withTitle) {
            // 8 dp of bottom padding when a title follows.
            layout.setPadding(0, 0, 0, DensityUtils.dpToPx(context, 8));
        }
        return layout;
    }

    static View createTitleView(Context context, String title, int top, boolean overImage) {
        TextView view = new TextView(context);
        view.setText(title);
        view.setTextSize(16.0f);
        view.setTextColor(overImage ? Color.WHITE : Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        int pad = DensityUtils.dpToPx(context, 16);
        view.setPadding(pad, DensityUtils.dpToPx(context, 10), pad, 0);
        // With top 0 the title is centred in the frame with no margin.
        view.setLayoutParams(place(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                top, Gravity.CENTER, 0, context));
        return view;
    }

    /**
     * "Download" for an app ad, "go now" otherwise, on a rounded orange button.
     */
    static View createActionButton(Context context, int top, boolean isApp, boolean overImage) {
        TextView button = new TextView(context);
        button.setText(CoreUtils.getResString(context, isApp ? "ap_text_download" : "ap_text_go_now"));
        button.setTextColor(Color.WHITE);
        button.setTextSize(16.0f);
        button.setGravity(Gravity.CENTER);
        // Always the default orange, since no color is passed.
        button.setBackground(createBackground(""));
        button.setLayoutParams(place(DensityUtils.dpToPx(context, 240), DensityUtils.dpToPx(context, 44),
                top, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 60, context));
        return button;
    }
}
