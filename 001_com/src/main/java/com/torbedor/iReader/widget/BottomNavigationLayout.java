package com.torbedor.iReader.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * The bottom bar of the file pickers: select all (tag 1), the count of chosen items, delete
 * (the secondary button, tag 3) and confirm (the primary button, tag 2). Every tap goes to the
 * one button listener, which tells the buttons apart by their tags.
 */
public class BottomNavigationLayout extends LinearLayout {

    private final TextView mSelectAllView;
    private final TextView mCountView;
    private final TextView mSecondaryButton;
    private final TextView mPrimaryButton;

    public BottomNavigationLayout(Context context) {
        this(context, null);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // At least 50dp tall, however small the text.
        setMinimumHeight(Util.dipToPixel(context, 50));
        int pad = Util.dipToPixel(context, 16);
        setPadding(pad, 0, pad, 0);
        // Children are added left to right: select all, count, delete, confirm.
        mSelectAllView = newButton(context, R.string.public_select_all, 1);
        addView(mSelectAllView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mCountView = new TextView(context);
        mCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mCountView.setTextColor(Color.parseColor("#999999"));
        mCountView.setGravity(Gravity.CENTER_VERTICAL);
        mCountView.setPadding(pad / 2, 0, pad / 2, 0);
        // Zero width with weight 1 gives the count all the width the buttons leave, which pushes
        // the buttons to the right end.
        addView(mCountView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mSecondaryButton = newButton(context, R.string.high_line_delete, 3);
        addView(mSecondaryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mPrimaryButton = newButton(context, R.string.add_to_bookshelf, 2);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Only the confirm button has a margin, which keeps it apart from delete.
        lp.leftMargin = pad;
        addView(mPrimaryButton, lp);
    }

    private static TextView newButton(Context context, int text, int tag) {
        TextView view = new TextView(context);
        view.setText(text);
        // The tag is a boxed Integer (1, 2 or 3) the shared listener reads back to tell the
        // buttons apart.
        view.setTag(tag);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.setGravity(Gravity.CENTER);
        // The disabled state set comes first because a ColorStateList uses the first set that
        // matches; the empty set matches every state.
        view.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{Color.parseColor("#BBBBBB"), Color.parseColor("#222222")}));
        return view;
    }

    /**
     * The count view gets no listener, so only the three tagged buttons send taps.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        mSelectAllView.setOnClickListener(listener);
        mSecondaryButton.setOnClickListener(listener);
        mPrimaryButton.setOnClickListener(listener);
    }

    public TextView getPrimaryButton() {
        return mPrimaryButton;
    }

    public TextView getSecondaryButton() {
        return mSecondaryButton;
    }

    public void setCountText(String count) {
        mCountView.setText(count);
    }

    public void setSelectAllText(String text) {
        mSelectAllView.setText(text);
    }
}
