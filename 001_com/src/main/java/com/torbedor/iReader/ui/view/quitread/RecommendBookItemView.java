package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

/**
 * One recommended book: cover and name. The name takes one or two lines (the "column count");
 * the row makes all its books use the same count so the covers line up.
 */
public class RecommendBookItemView extends LinearLayout {

    final RatioCoverView coverView;
    /** The name; measured after layout to learn how many lines it needs. */
    final TextView contentView;
    private int columnCount = 1;

    public RecommendBookItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        coverView = new RatioCoverView(context);
        // Width to height 3:4. E.g. a 72dp wide item gets a 96dp tall cover.
        coverView.setRatio(3 / 4.0f);
        coverView.setCornerRadius(Util.dipToPixel2(4));
        // Set before any bind, so a new view shows the default cover.
        coverView.setPlaceholder(APP.getResources().getDrawable(R.drawable.ic_read_end_default_cover));
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        contentView.setTextColor(ThemeManager.getInstance().getColor(R.color.color_common_text_primary));
        contentView.setMaxLines(2);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = Util.dipToPixel2(6);
        addView(contentView, lp);
    }

    public void bind(RecommendBookInfo book) {
        contentView.setText(book.getBookName());
        // The reset comes first so a recycled view does not show the previous book's cover while
        // the new one loads.
        coverView.resetCover();
        coverView.setCover(book.getPicUrl());
        // The bound book travels as the view tag.
        setTag(book);
    }

    /** Lines the name needs (1 or 2) once laid out. */
    public int getColumnCount() {
        int lines = contentView.getLineCount();
        // getLineCount is 0 before layout, so the last set count is returned. The result is capped
        // at 2, like maxLines.
        return lines <= 0 ? columnCount : Math.min(2, lines);
    }

    public void setColumnCount(int count) {
        // At least 1. setLines fixes the height, so one-line names take as much room as two-line
        // ones.
        columnCount = Math.max(1, count);
        contentView.setLines(columnCount);
    }
}
