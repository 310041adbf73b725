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

/**
 * The bottom bar of the cloud shelf's edit mode: "add to shelf" (tag 1) and "delete" (tag 2), side
 * by side. A tap goes to the item click listener, which tells them apart by the tag; a disabled
 * button shows grey.
 */
public class CloudBottomEditLayout extends LinearLayout {

    private TextView addButton;
    private TextView deleteButton;

    public CloudBottomEditLayout(Context context) {
        this(context, null);
    }

    public CloudBottomEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addButton = newButton(context, getResources().getString(R.string.add_to_bookshelf));
        // Here 1 means add and 2 delete, unlike BottomNavigationLayout, so the listener must
        // follow this bar's numbering.
        addButton.setTag(1);
        deleteButton = newButton(context, getResources().getString(R.string.high_line_delete));
        deleteButton.setTag(2);
        // Zero width with equal weights splits the bar in halves. Once add is GONE, delete takes
        // the whole width.
        addView(addButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(deleteButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private static TextView newButton(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.setGravity(Gravity.CENTER);
        // Disabled comes first, since a ColorStateList picks the first matching state set and the
        // empty set matches all.
        view.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{Color.parseColor("#BBBBBB"), Color.parseColor("#222222")}));
        return view;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        addButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
    }

    public View getAddButton() {
        return addButton;
    }

    public View getDeleteButton() {
        return deleteButton;
    }

    public void hideAddButton() {
        // GONE, not INVISIBLE, so the delete button widens into the freed half.
        addButton.setVisibility(GONE);
    }

    public void setDeleteText(String text) {
        deleteButton.setText(text);
    }
}
