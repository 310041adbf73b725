package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** The app's tags in a row, one small label each. */
public class MimoTemplateMarkView extends LinearLayout {

    public MimoTemplateMarkView(Context context) {
        this(context, null);
    }

    public MimoTemplateMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MimoTemplateMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setMark(List<String> tags) {
        // Old labels are cleared first, so each call replaces the row. A null list leaves the row
        // empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (String tag : tags) {
            // Null or empty tags get no label.
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            TextView label = new TextView(getContext());
            label.setText(tag);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            label.setSingleLine(true);
            label.setPadding(gap, 0, gap, 0);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Every label, the last one included, has a right margin equal to its side padding.
            params.rightMargin = gap;
            addView(label, params);
        }
    }
}
