package com.torbedor.iReader.local.fileindex;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * The quick-jump grid of a local book list: one cell per group label (letters, "#"); a label that
 * heads a group in the bound list is highlighted, and positionOf gives that group's row.
 */
public abstract class FileIndexPathAdapter extends BaseAdapter {

    protected final Context context;
    private final String[] labels;

    protected FileIndexPathAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
    }

    /** The row of the bound list that heads the label's group, or -1. */
    public abstract int positionOf(String label);

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A cell can be tapped only when its group is in the bound list.
        return positionOf(labels[position]) >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a TextView can be reused; any other recycled view is replaced.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        String label = labels[position];
        textView.setText(label);
        // A label of more than one character gets smaller text so it fits the 50 dp cell.
        textView.setTextSize(label.length() > 1 ? 15 : 25);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        textView.setHeight(Util.dipToPixel(context, 60));
        textView.setWidth(Util.dipToPixel(context, 50));
        // This is the same test as isEnabled, so only disabled cells look dimmed. The test runs
        // when the cell is drawn, so a change in the bound list shows only once this adapter is
        // refreshed.
        boolean present = positionOf(label) >= 0;
        textView.setTextColor(context.getResources().getColor(
                present ? R.color.white : R.color.color_common_text_tertiary));
        if (present) {
            textView.setBackgroundResource(R.drawable.local_fast_item_s);
        } else {
            textView.setBackgroundResource(R.color.color_dialog_fast_enabled_no);
        }
        return textView;
    }
}
