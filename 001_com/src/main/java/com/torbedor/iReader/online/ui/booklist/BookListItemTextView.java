package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

/**
 * The text part of a book list row: the name, the author with the author's level, the tags, the
 * description (two lines at most), and the count of books, favourites and likes.
 */
public class BookListItemTextView extends LinearLayout {

    private TextView nameView;
    private TextView authorView;
    private TextView tagsView;
    private TextView descriptionView;
    private TextView countsView;

    public BookListItemTextView(Context context) {
        super(context);
        init(context);
    }

    public BookListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookListItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The rows are added top to bottom in this order, so changing the calls here reorders the
     * lines on screen.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        int primary = getResources().getColor(R.color.color_common_text_primary);
        int tertiary = getResources().getColor(R.color.color_common_text_tertiary);
        nameView = addLine(context, 16, primary, 1);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        authorView = addLine(context, 12, tertiary, 1);
        tagsView = addLine(context, 12, tertiary, 1);
        descriptionView = addLine(context, 13, primary, 2);
        countsView = addLine(context, 12, tertiary, 1);
    }

    /**
     * setTextSize takes scaled pixels, so sizeSp 16 is 16sp. Every line cuts off with an ellipsis
     * at the end once maxLines is reached.
     */
    private TextView addLine(Context context, int sizeSp, int color, int maxLines) {
        TextView view = new TextView(context);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setMaxLines(maxLines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setTexts(String name, String author, String tags, String description, String count, String level,
                         String favNum, String likeNum) {
        nameView.setText(name);
        // The two spaces and the level are added only when level is non-empty, so a missing level
        // leaves no trailing gap.
        authorView.setText(TextUtils.isEmpty(level) ? author : author + "  " + level);
        tagsView.setText(tags);
        descriptionView.setText(description);
        // Hidden when empty so an empty description leaves no blank two-line gap.
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
        // Plain concatenation, so a null count, favNum or likeNum shows as the text "null".
        countsView.setText(count + "  收藏 " + favNum + "  赞 " + likeNum);
    }
}
