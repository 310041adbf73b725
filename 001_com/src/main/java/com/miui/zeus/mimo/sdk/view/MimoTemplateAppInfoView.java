package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The app's download count (as given) and its package size. */
public class MimoTemplateAppInfoView extends LinearLayout {
    private final TextView downloadsView;
    private final TextView sizeView;

    public MimoTemplateAppInfoView(Context context) {
        this(context, null);
    }

    public MimoTemplateAppInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MimoTemplateAppInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // The 6 dp gap is converted to pixels once, for example 12 px at density 2. It is used
        // only as the size text's left padding, so it separates the two texts.
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        downloadsView = new TextView(context);
        downloadsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        sizeView = new TextView(context);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        sizeView.setPadding(gap, 0, 0, 0);
        addView(downloadsView);
        addView(sizeView);
    }

    public void setAppInfo(String totalDownloadNum, long apkSize) {
        downloadsView.setText(totalDownloadNum == null ? "" : totalDownloadNum);
        // A null or empty download count hides its text, so no gap is left in front of the size.
        downloadsView.setVisibility(TextUtils.isEmpty(totalDownloadNum) ? GONE : VISIBLE);
        // A size of zero or below hides the size text. Otherwise the size is shown in the short
        // form from Formatter.
        sizeView.setText(apkSize > 0 ? Formatter.formatShortFileSize(getContext(), apkSize) : "");
        sizeView.setVisibility(apkSize > 0 ? VISIBLE : GONE);
    }
}
