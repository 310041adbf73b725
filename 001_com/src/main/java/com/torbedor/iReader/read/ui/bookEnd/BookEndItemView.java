package com.torbedor.iReader.read.ui.bookEnd;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One recommended book on the book-end page: name, description and the task coins, if any. */
public class BookEndItemView extends LinearLayout implements View.OnClickListener {

    public interface ItemClickListener {
        void onItemClick(View action, ReadEndListData.SectionBook book, int index);
    }

    private final TextView nameView;
    private final TextView descView;
    private final TextView coinView;
    private ReadEndListData.SectionBook book;
    private int position;
    private ItemClickListener listener;

    /**
     * Built in code, no layout file. 10dp padding is 30px at density 3.
     */
    public BookEndItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // dp to px: 10 × density, truncated.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        coinView = new TextView(context);
        coinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // The coin colour is fixed; applyNightMode does not change it.
        coinView.setTextColor(Color.parseColor("#E8554D"));
        coinView.setGravity(Gravity.START);
        addView(nameView);
        addView(descView);
        addView(coinView);
        setOnClickListener(this);
        // Gives name and description their day colours, since nothing else sets them.
        applyNightMode(false);
    }

    /**
     * The index passed back on click; 0 until set.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null book is still stored, so a later click reports null. The views keep their previous
     * texts.
     */
    public void bindData(ReadEndListData.SectionBook book) {
        this.book = book;
        if (book == null) {
            return;
        }
        nameView.setText(book.name);
        // A non-empty recommend line is shown in place of the description.
        descView.setText(!TextUtils.isEmpty(book.recommend) ? book.recommend : book.desc);
        // Zero or negative coins hide the row. 50 coins shows "试读得50金币".
        if (book.coinNum > 0) {
            coinView.setVisibility(VISIBLE);
            coinView.setText("试读得" + book.coinNum + "金币");
        } else {
            coinView.setVisibility(GONE);
        }
    }

    public void applyNightMode(boolean night) {
        nameView.setTextColor(night ? Color.parseColor("#99FFFFFF") : Color.parseColor("#222222"));
        descView.setTextColor(night ? Color.parseColor("#66FFFFFF") : Color.parseColor("#999999"));
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, book, position);
        }
    }
}
