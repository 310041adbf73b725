package com.torbedor.iReader.read.ui.chap;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The bookmark list of the chapter window: summary, progress and date of each bookmark. */
public class BookmarkAdapter extends ChapterBaseAdapter {

    private final int mFontColor;

    public BookmarkAdapter(List bookMarks, int fontColor) {
        // Copies the list, so remove and clear never touch the caller's list.
        super(bookMarks == null ? new ArrayList() : new ArrayList(bookMarks), fontColor);
        mFontColor = fontColor;
    }

    @Override
    public long getItemId(int position) {
        // Bookmarks use their stored id; other items and out-of-range positions fall back to the
        // position.
        Object o = getItem(position);
        return o instanceof BookMark ? ((BookMark) o).mID : position;
    }

    /**
     * Does not refresh the list; call notifyDataSetChanged afterwards.
     */
    public void remove(Object item) {
        mList.remove(item);
    }

    public void clear() {
        mList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Rows are built once and their holder kept in the tag, so recycled rows skip the build.
        if (convertView == null) {
            Context context = parent.getContext();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            root.setPadding(pad * 2, pad, pad * 2, pad);
            holder = new Holder();
            holder.summary = new TextView(context);
            holder.summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.summary.setMaxLines(2);
            holder.summary.setEllipsize(TextUtils.TruncateAt.END);
            holder.info = new TextView(context);
            holder.info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            root.addView(holder.summary);
            root.addView(holder.info);
            root.setTag(holder);
            convertView = root;
        } else {
            holder = (Holder) convertView.getTag();
        }
        Object item = getItem(position);
        if (item instanceof BookMark) {
            BookMark mark = (BookMark) item;
            holder.summary.setText(mark.mSummary == null ? "" : mark.mSummary.trim());
            String date = DateFormat.format("yyyy-MM-dd HH:mm", mark.mDate).toString();
            // mPercent is scaled by 100: 0.1234 shows as "12.3%". Locale.US keeps the decimal
            // point a dot.
            holder.info.setText(String.format(Locale.US, "%.1f%%  %s", mark.mPercent * 100f, date));
        }
        // 0 keeps the TextView default colours.
        if (mFontColor != 0) {
            holder.summary.setTextColor(mFontColor);
            // Same RGB at 0x99 (60%) alpha: 0xFF222222 becomes 0x99222222.
            holder.info.setTextColor((mFontColor & 0x00FFFFFF) | 0x99000000);
        }
        return convertView;
    }

    private static final class Holder {
        TextView summary;
        TextView info;
    }
}
