package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

/**
 * The install guide's text shown by the highlight over the download button, as a bubble (the guide
 * dialog puts it above and to the right of the download button, the download guide above the
 * bottom card): a bold first line and a second line, kept within a maximum width.
 */
public class RewardVideoMaskBView extends LinearLayout {
    private final TextView firstLine;
    private final TextView secondLine;

    public RewardVideoMaskBView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = AndroidUtils.dpToPx(context, 12f);
        // 12dp at the sides, half that above and below.
        setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(AndroidUtils.dpToPx(context, 10f));
        setBackground(background);
        firstLine = line(context, 14, Color.BLACK);
        firstLine.getPaint().setFakeBoldText(true);
        secondLine = line(context, 12, Color.DKGRAY);
        addView(firstLine);
        addView(secondLine);
    }

    private static TextView line(Context context, float sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    public static RewardVideoMaskBView create(ViewGroup parent) {
        return new RewardVideoMaskBView(parent.getContext());
    }

    public void setGuideText(String first, String second) {
        firstLine.setText(first);
        secondLine.setText(second);
        // The second line collapses when null or empty; the first line stays even when empty.
        secondLine.setVisibility(TextUtils.isEmpty(second) ? GONE : VISIBLE);
    }

    /** The same as {@link #setGuideText}. */
    public void setTexts(String first, String second) {
        setGuideText(first, second);
    }

    /**
     * The widest the text may be, in pixels.
     */
    public void setMaxWith(int maxWidth) {
        // Zero or less is ignored, and any earlier limit stays.
        if (maxWidth <= 0) {
            return;
        }
        // The limit covers the whole bubble, so the padding comes off first. At density 3 the
        // padding is 36 px a side, and maxWidth 600 leaves 528 for each line.
        int inner = maxWidth - getPaddingLeft() - getPaddingRight();
        firstLine.setMaxWidth(inner);
        secondLine.setMaxWidth(inner);
    }
}
