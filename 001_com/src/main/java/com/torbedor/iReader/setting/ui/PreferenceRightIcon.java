package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A settings row that opens another page: an arrow at its end, which can be hidden.
 */
public class PreferenceRightIcon extends Preference {

    private boolean mRightIconVisible = true;

    public PreferenceRightIcon(Context context) {
        super(context);
    }

    public PreferenceRightIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceRightIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRightIconVisible(boolean visible) {
        // Calls notifyChanged, which rebinds the row, only when the value really changes.
        if (mRightIconVisible != visible) {
            mRightIconVisible = visible;
            notifyChanged();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        // A layout without a widget frame gets no arrow.
        if (frame == null) {
            return;
        }
        // Rows are bound again and views reused, so the frame is emptied first; otherwise every
        // bind would add one more arrow.
        frame.removeAllViews();
        if (mRightIconVisible) {
            ImageView arrow = new ImageView(view.getContext());
            arrow.setImageResource(android.R.drawable.arrow_down_float);
            // The platform's down arrow, turned -90 degrees, points to the right.
            arrow.setRotation(-90f);
            frame.addView(arrow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.setVisibility(View.VISIBLE);
        } else {
            frame.setVisibility(View.GONE);
        }
    }
}
