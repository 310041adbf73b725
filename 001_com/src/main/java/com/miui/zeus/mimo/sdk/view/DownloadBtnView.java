package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.Res;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.vellelor.iReaderFree.R;

/**
 * The action button of an ad: "download" (or "open" once installed) for an app ad, "view details"
 * otherwise. While an app downloads, the button fills from the left with the progress. Colours,
 * text size and drawables come from the DownloadBtnView attributes when inflated from XML.
 */
public class DownloadBtnView extends FrameLayout {
    private final TextView textView;
    private final ClipDrawable progressDrawable;
    private int txtColor = Color.WHITE;
    private int downloadTxtColor = Color.WHITE;
    private boolean changeProgress = true;
    private BaseAdInfo adInfo;

    public DownloadBtnView(Context context) {
        this(context, null);
    }

    public DownloadBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 15sp in pixels is the default, kept when the XML gives no size.
        float txtSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        Drawable background = null;
        Drawable progress = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Res.DownloadBtnView);
            txtColor = a.getColor(Res.DownloadBtnView_txtColor, txtColor);
            // Falls back to txtColor, already read from the XML, so one colour attribute styles
            // both states.
            downloadTxtColor = a.getColor(Res.DownloadBtnView_downloadTxtColor, txtColor);
            txtSize = a.getDimension(Res.DownloadBtnView_txtSize, txtSize);
            // Each bindData call overrides this XML value.
            changeProgress = a.getBoolean(Res.DownloadBtnView_changeProgress, true);
            background = a.getDrawable(Res.DownloadBtnView_defaultBgDrawable);
            progress = a.getDrawable(Res.DownloadBtnView_progressBarDrawable);
            a.recycle();
        }
        // Without an XML background, a #3482FF shape with 20dp rounded corners is used.
        if (background == null) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor("#3482FF"));
            shape.setCornerRadius(AndroidUtils.dpToPx(context, 20f));
            background = shape;
        }
        setBackground(background);
        // Clipped horizontally from the start edge: level 0 shows nothing and level 10000 shows
        // the whole drawable.
        progressDrawable = new ClipDrawable(progress != null ? progress : new ColorDrawable(Color.parseColor("#335EA8FF")),
                Gravity.START, ClipDrawable.HORIZONTAL);
        progressDrawable.setLevel(0);
        // As the foreground, the fill draws over both the background and the label.
        setForeground(progressDrawable);
        textView = new TextView(context);
        textView.setTextColor(txtColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the button for the ad. The top card's button is the compact one; showProgress decides
     * whether a running download fills the button.
     */
    public void bindData(BaseAdInfo adInfo, boolean isTopCard, boolean showProgress) {
        this.adInfo = adInfo;
        // showProgress replaces the XML changeProgress for this ad.
        this.changeProgress = showProgress;
        int text;
        if (adInfo == null || !adInfo.isAppDownloadAd()) {
            text = R.string.mimo_download_btn_detail;
        } else if (AndroidUtils.isAppInstalled(getContext(), adInfo.getPackageName())) {
            text = R.string.mimo_download_btn_open;
        } else {
            text = R.string.mimo_download_btn_download;
        }
        textView.setText(text);
        // Overrides any XML text size: 13sp on the top card, 15sp otherwise.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTopCard ? 13 : 15);
        // Clears the fill. With progress off, setProgress returns early and the earlier level
        // stays.
        setProgress(0);
    }

    public BaseAdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Download progress, 0 to 100; shown only when the button shows progress.
     */
    public void setProgress(int percent) {
        if (!changeProgress) {
            return;
        }
        // Clamped to 0–100: -5 gives 0, and 130 gives 100.
        int p = Math.max(0, Math.min(100, percent));
        // ClipDrawable levels run from 0 to 10000, so 42% gives 4200.
        progressDrawable.setLevel(p * 100);
        // Only a running download (1–99) shows the percentage. At 0 or 100 the colour is restored,
        // but the text is left as it was.
        if (p > 0 && p < 100) {
            textView.setTextColor(downloadTxtColor);
            textView.setText(getResources().getString(R.string.mimo_download_btn_downloading, p));
        } else {
            textView.setTextColor(txtColor);
        }
    }

    /**
     * Keeps the button above sibling views (e.g. a promotion bubble) when asked.
     */
    public void setBringToFront(boolean toFront) {
        // false does nothing; it does not undo an earlier bringToFront.
        if (toFront) {
            bringToFront();
        }
    }
}
