package com.torbedor.iReader.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * The bottom bar of the read history in edit mode: select all / cancel select all (id
 * btn_select) and delete with the number of chosen items (id delete_view). Delete is enabled
 * only while something is chosen.
 */
public class MgrBottomReadHistoryView extends LinearLayout {

    private final TextView mSelectAllView;
    private final TextView mDeleteView;
    private final String mDeleteText;
    private boolean mAllChecked;

    public MgrBottomReadHistoryView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(Util.dipToPixel(context, 50));
        mSelectAllView = newButton(context);
        mSelectAllView.setId(R.id.btn_select);
        mDeleteView = newButton(context);
        mDeleteView.setId(R.id.delete_view);
        mDeleteText = getResources().getString(R.string.high_line_delete);
        // Width 0 with weight 1 on both buttons splits the bar into two equal halves.
        addView(mSelectAllView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(mDeleteView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Starts with nothing chosen, so the button offers select all and delete is disabled.
        setAllChecked(false);
        setSelectedCount(0);
    }

    private static TextView newButton(Context context) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.setGravity(Gravity.CENTER);
        // Disabled text is light grey and every other state dark. The empty state set matches any
        // state, so it must stay last.
        view.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{Color.parseColor("#BBBBBB"), Color.parseColor("#222222")}));
        return view;
    }

    public void setDeleteListener(View.OnClickListener listener) {
        mDeleteView.setOnClickListener(listener);
    }

    public void setSelectAllListener(View.OnClickListener listener) {
        mSelectAllView.setOnClickListener(listener);
    }

    public void setSelectAllEnabled(boolean enabled) {
        mSelectAllView.setEnabled(enabled);
    }

    public boolean isAllChecked() {
        return mAllChecked;
    }

    /** All chosen: the button offers to cancel the selection. */
    public void setAllChecked(boolean allChecked) {
        mAllChecked = allChecked;
        mSelectAllView.setText(allChecked ? R.string.public_cancel_select_all : R.string.public_select_all);
    }

    public void setSelectedCount(int count) {
        // For example, count 3 shows the delete text followed by (3). Zero or a negative count
        // shows the bare text and disables the button.
        mDeleteView.setText(count > 0 ? mDeleteText + "(" + count + ")" : mDeleteText);
        mDeleteView.setEnabled(count > 0);
    }
}
