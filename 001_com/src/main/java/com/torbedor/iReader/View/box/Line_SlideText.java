package com.torbedor.iReader.View.box;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.listener.ListenerSlideText;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * A settings-style row: a title, an optional subtitle at the end, and an optional icon (an
 * arrow). A tap on the row reaches the slide-text listener.
 */
public class Line_SlideText extends LinearLayout {

    private final TextView mTitle;
    private final TextView mSubtitle;
    private final ImageView mRightIcon;
    private ListenerSlideText mListener;

    public Line_SlideText(Context context) {
        this(context, null);
    }

    public Line_SlideText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dipToPixel(context, 16);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(Util.dipToPixel(context, 52));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Colours come from the application resources, not the view's context, so a themed context
        // does not change them.
        mTitle.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        // The weighted title fills the row and pushes the subtitle and icon to the end.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSubtitle = new TextView(context);
        mSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mSubtitle.setTextColor(APP.getResources().getColor(R.color.color_common_text_tertiary));
        addView(mSubtitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mRightIcon = new ImageView(context);
        // Hidden until setRightIcon gets a nonzero resource.
        mRightIcon.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.leftMargin = Util.dipToPixel(context, 6);
        addView(mRightIcon, iconParams);
        // The whole row is the click target; with no listener a tap does nothing.
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSlideClick(Line_SlideText.this);
            }
        });
    }

    public void setTitleAndSubtitle(CharSequence title, CharSequence subtitle) {
        mTitle.setText(title);
        mSubtitle.setText(subtitle);
        // A null or empty subtitle is removed from layout, so it leaves no gap.
        mSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public void setRightIcon(int drawableRes) {
        // 0 means no icon, which hides it.
        if (drawableRes == 0) {
            mRightIcon.setVisibility(GONE);
        } else {
            mRightIcon.setImageResource(drawableRes);
            mRightIcon.setVisibility(VISIBLE);
        }
    }

    public void setListenerSlideText(ListenerSlideText listener) {
        mListener = listener;
    }
}
