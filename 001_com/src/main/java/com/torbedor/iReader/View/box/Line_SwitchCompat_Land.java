package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.torbedor.iReader.View.box.listener.CheckChangeListener;

/**
 * A menu row with a title and a switch. Every change of the switch, by the user or by setChecked,
 * reaches the check listener with this row as the view.
 */
public class Line_SwitchCompat_Land extends LinearLayout {

    private final TextView mTitle;
    private final SwitchCompat mSwitch;
    private CheckChangeListener mCheckListener;

    public Line_SwitchCompat_Land(Context context) {
        this(context, null);
    }

    public Line_SwitchCompat_Land(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSwitch = new SwitchCompat(context);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // CompoundButton calls this only on an actual change, so setChecked with the current state
        // reaches no listener.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCheckListener != null) {
                    mCheckListener.onCheck(Line_SwitchCompat_Land.this, isChecked);
                }
            }
        });
        // A tap anywhere on the row toggles the switch and so also reaches the check listener.
        setOnClickListener(v -> mSwitch.toggle());
    }

    public void setTitleText(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setTrack(int drawableRes) {
        mSwitch.setTrackResource(drawableRes);
    }

    public void setThumb(int drawableRes) {
        mSwitch.setThumbResource(drawableRes);
    }

    /**
     * A listener set before setChecked receives that change as if it came from the user.
     */
    public void setCheckListener(CheckChangeListener listener) {
        mCheckListener = listener;
    }
}
