package com.torbedor.iReader.local.filelocal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/**
 * A small list of up to four choices shown in a popup (the filter and sort menus of the cloud
 * shelf). One choice is marked as selected; taps are reported by position.
 */
public class FilterPopupMenu {

    public interface OnItemClickListener {
        void onFirstItemClick();

        void onSecondItemClick();

        void onThirdItemClick();

        void onFourthItemClick();
    }

    private final Context context;
    private final LinearLayout contentView;
    /**
     * This is the index of the marked choice. An index outside the choices marks none.
     */
    private int selected;
    private OnItemClickListener listener;

    /**
     * The mark is applied only once setItems has made the views.
     */
    public FilterPopupMenu(Context context, int selected) {
        this.context = context;
        this.selected = selected;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);
    }

    /** Replaces the choices; only the first four can be reported. */
    public void setItems(String[] items) {
        // Old views are removed so setItems can run again. The selection stays by index and is not
        // reset.
        contentView.removeAllViews();
        int height = Util.dipToPixel2(context, 44);
        int padding = Util.dipToPixel2(context, 16);
        for (int i = 0; i < items.length; i++) {
            // This is a final copy for the click listener to capture.
            final int index = i;
            TextView view = new TextView(context);
            view.setText(items[i]);
            view.setTextSize(15);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(padding, 0, padding, 0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatch(index);
                }
            });
            contentView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // This colors the new views by the current selection.
        refreshSelection();
    }

    public void setSelected(int index) {
        // There is no bounds check here. A tap never moves the mark by itself, so the listener
        // must call this.
        selected = index;
        refreshSelection();
    }

    public int getSelected() {
        return selected;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The view to show in the popup window or dialog. */
    public View getContentView() {
        return contentView;
    }

    private void refreshSelection() {
        for (int i = 0; i < contentView.getChildCount(); i++) {
            // The cast holds because setItems adds only TextViews.
            TextView view = (TextView) contentView.getChildAt(i);
            view.setTextColor(context.getResources().getColor(
                    i == selected ? R.color.color_common_text_accent : R.color.color_common_text_primary));
        }
    }

    private void dispatch(int index) {
        // Taps before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        switch (index) {
            case 0:
                listener.onFirstItemClick();
                break;
            case 1:
                listener.onSecondItemClick();
                break;
            case 2:
                listener.onThirdItemClick();
                break;
            case 3:
                listener.onFourthItemClick();
                break;
            // A fifth or later choice still takes taps but reports nothing.
            default:
                break;
        }
    }
}
