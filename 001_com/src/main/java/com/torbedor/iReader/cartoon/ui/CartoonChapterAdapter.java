package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list of the comic's catalogue: one row per chapter with its name and its state (on
 * the device, downloading, free); the chapter being read is marked. Every row carries its chapter
 * under R.id.tag_key.
 */
public class CartoonChapterAdapter extends BaseAdapter {

    /**
     * Text colour of an ordinary chapter name.
     */
    private static final int COLOR_TEXT = 0xFF222222;
    /**
     * Colour that marks the name of the chapter being read.
     */
    private static final int COLOR_READING = 0xFFE8554D;
    /**
     * The same colour as COLOR_TEXT at 0x59 alpha, so the state label reads fainter than the name.
     */
    private static final int COLOR_STATE = 0x59222222;

    private final Context context;
    private int readingChapterId;
    private List<CartoonPaint> paints = new ArrayList<>();

    public CartoonChapterAdapter(Context context, int readingChapterId) {
        this.context = context;
        this.readingChapterId = readingChapterId;
    }

    /**
     * The mark only moves on the next getView, so callers must refresh the list afterwards.
     */
    public void setReadingChapterId(int readingChapterId) {
        this.readingChapterId = readingChapterId;
    }

    /**
     * The very list handed to setPaints (or the empty one that replaced null), not a copy.
     */
    public List<CartoonPaint> getPaints() {
        return paints;
    }

    public void setPaints(List<CartoonPaint> paints) {
        // Null becomes an empty list, so getCount and getView never see null.
        this.paints = paints == null ? new ArrayList<CartoonPaint>() : paints;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paints.size();
    }

    @Override
    public CartoonPaint getItem(int position) {
        // Out-of-range positions give null instead of throwing; getItemId relies on this.
        return position >= 0 && position < paints.size() ? paints.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        CartoonPaint paint = getItem(position);
        // Ids are chapter ids, so a row keeps its id when the list is reordered; the position is
        // only a fallback.
        return paint == null ? position : paint.mPaintId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are only ever built here, so a recycled view is always this LinearLayout with name
        // at child 0 and state at child 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(16);
            // Vertical padding is three quarters of the side padding, e.g. 32 px sides give 24 px
            // top and bottom at density 2.
            row.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            // Width 0 with weight 1 lets the name take what the state label leaves and ellipsize
            // at the end.
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView state = new TextView(context);
            state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            state.setTextColor(COLOR_STATE);
            row.addView(state, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        CartoonPaint paint = paints.get(position);
        TextView name = (TextView) row.getChildAt(0);
        name.setText(paint.mPaintName);
        name.setTextColor(paint.mPaintId == readingChapterId ? COLOR_READING : COLOR_TEXT);
        TextView state = (TextView) row.getChildAt(1);
        // A chapter file on the device wins over the free label; other chapters show nothing.
        if (FILE.isExist(PATH.getPaintPath(paint.mCartoonId, String.valueOf(paint.mPaintId)))) {
            state.setText("已下载");
        } else if (paint.isFree) {
            state.setText("免费");
        } else {
            state.setText("");
        }
        // Listeners find the row's chapter through this tag.
        row.setTag(R.id.tag_key, paint);
        return row;
    }

    /** Shows a download's progress on the chapter's row. */
    public void updateDownloadStatus(View row, CartoonPaint paint, DOWNLOAD_INFO info) {
        // Child 1 is the state label only in rows built by getView; other views are ignored.
        if (!(row instanceof LinearLayout) || info == null) {
            return;
        }
        TextView state = (TextView) ((LinearLayout) row).getChildAt(1);
        switch (info.downloadStatus) {
            case 1:
                // The long product keeps large sizes from overflowing, e.g. 30,000,000 of
                // 60,000,000 bytes gives 50; an unknown total shows 0%.
                int percent = info.fileTotalSize > 0 ? (int) (100L * info.fileCurrSize / info.fileTotalSize) : 0;
                state.setText(percent + "%");
                break;
            case 4:
                state.setText("已下载");
                break;
            case 3:
                state.setText("等待下载");
                break;
            case 2:
                state.setText("已暂停");
                break;
            default:
                // Every other status falls back to the free label or nothing, like a row that was
                // never downloaded.
                state.setText(paint.isFree ? "免费" : "");
                break;
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
