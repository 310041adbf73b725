package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * The top bar of the read history in edit mode: the number of chosen items in the middle and a
 * cancel button (id tv_cancel) that goes to the action listener.
 */
public class MgrTopReadHistoryView extends FrameLayout {

    private final TextView mTitleView;
    private final TextView mCancelView;

    public MgrTopReadHistoryView(Context context) {
        super(context);
        int height = Util.dipToPixel(context, 48);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mTitleView.setTextColor(Color.parseColor("#222222"));
        mTitleView.setGravity(Gravity.CENTER);
        // The title is centred in the bar and cancel sits at the end edge, both 48dp high.
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.CENTER));
        mCancelView = new TextView(context);
        mCancelView.setId(R.id.tv_cancel);
        mCancelView.setText(R.string.cancel);
        mCancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mCancelView.setTextColor(Color.parseColor("#222222"));
        mCancelView.setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel(context, 16);
        mCancelView.setPadding(pad, 0, pad, 0);
        addView(mCancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));
        // Starts by showing the count 0.
        setSelectedTip(0);
    }

    public void setActionListener(View.OnClickListener listener) {
        mCancelView.setOnClickListener(listener);
    }

    /**
     * The cancel text takes the same colour, so the two stay alike.
     */
    public void setTitleTextColor(int color) {
        mTitleView.setTextColor(color);
        mCancelView.setTextColor(color);
    }

    /** Shows how many items are chosen. */
    public void setSelectedTip(int count) {
        // Only the bare number: 3 shows "3".
        mTitleView.setText(String.valueOf(count));
    }

    /** Shows the text about the chosen items (e.g. "3 chosen", or the none-chosen hint). */
    public void setSelectedTip(CharSequence tip) {
        mTitleView.setText(tip);
    }
}
