package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

/**
 * The top bar of the cloud shelf's edit mode: "select all" on the left (tag 1), the title in the
 * middle, "cancel" on the right (tag 2). A tap on either end goes to the item click listener,
 * which tells them apart by the tag.
 */
public class CloudTopEditLayout extends LinearLayout {

    private TextView selectAllView;
    private TextView titleView;
    private TextView cancelView;

    public CloudTopEditLayout(Context context) {
        this(context, null);
    }

    public CloudTopEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels for this screen's density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        selectAllView = newText(context, getResources().getString(R.string.public_select_all), 15);
        selectAllView.setTag(1);
        // Side padding widens the tap area of the end buttons.
        selectAllView.setPadding(padding, 0, padding, 0);
        titleView = newText(context, getResources().getString(R.string.cloud_list_edit_manager), 17);
        // Fake bold on the paint bolds the title without a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        cancelView = newText(context, getResources().getString(R.string.btn_cancel), 15);
        cancelView.setTag(2);
        cancelView.setPadding(padding, 0, padding, 0);
        addView(selectAllView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The title fills the width between the two ends. It is centred in that space, so it sits
        // at the bar's centre only when both ends are equally wide.
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(cancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private static TextView newText(Context context, String text, int sizeDp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(Color.parseColor("#222222"));
        view.setGravity(Gravity.CENTER);
        // One line, so a long title cannot make the bar taller.
        view.setSingleLine();
        return view;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        // The title has no tag and no listener; only tags 1 and 2 send taps.
        selectAllView.setOnClickListener(listener);
        cancelView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSelectAllText(String text) {
        selectAllView.setText(text);
    }
}
