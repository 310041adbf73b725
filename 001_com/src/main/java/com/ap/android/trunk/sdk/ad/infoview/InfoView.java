package com.ap.android.trunk.sdk.ad.infoview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.nativ.NativeAd;
import com.ap.android.trunk.sdk.ad.widget.RoundImageView;

/**
 * The app-info block shown with an API video ad: icon or image, title, description and the
 * action button, laid out in code. Each size shows what fits in its band of the screen.
 */
abstract class InfoView {
    final Context context;
    final NativeAd ad;

    InfoView(Context context, NativeAd ad) {
        this.context = context;
        this.ad = ad;
    }

    /**
     * Builds the block for the given container; the caller adds it.
     */
    public abstract View createView(ViewGroup parent);

    final int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    final LinearLayout column(int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(gravity);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(dp(16), dp(12), dp(16), dp(12));
        return layout;
    }

    final ImageView icon(int sizeDp) {
        RoundImageView view = new RoundImageView(context);
        view.setShapeMode(RoundImageView.SHAPE_ROUND_RECT);
        view.setCornerRadius(dp(8));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (ad.icon != null) {
            view.setImageBitmap(ad.icon);
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(dp(sizeDp), dp(sizeDp)));
        return view;
    }

    final ImageView image(int heightDp) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (ad.image != null) {
            view.setImageBitmap(ad.image);
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(heightDp)));
        return view;
    }

    final TextView text(String value, float sp, int color, boolean bold, int maxLines) {
        TextView view = new TextView(context);
        view.setText(value == null ? "" : value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setMaxLines(maxLines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.CENTER);
        if (bold) {
            view.getPaint().setFakeBoldText(true);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(6);
        view.setLayoutParams(params);
        return view;
    }

    final TextView title(float sp) {
        return text(ad.title, sp, Color.BLACK, true, 1);
    }

    final TextView description(float sp, int maxLines) {
        return text(ad.description, sp, Color.GRAY, false, maxLines);
    }

    final TextView button(int widthDp) {
        TextView view = text(ad.buttonText, 15, Color.WHITE, true, 1);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#3E7BFA"));
        background.setCornerRadius(dp(20));
        view.setBackground(background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                widthDp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dp(widthDp), dp(40));
        params.topMargin = dp(12);
        view.setLayoutParams(params);
        return view;
    }
}
