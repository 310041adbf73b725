package com.torbedor.iReader.sign;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/**
 * The shelf's title bar: the history entry (tag TAG_ITEM_2), then, at the right, search
 * (TAG_ITEM_1) and the more menu (TAG_ITEM_0, the anchor the shelf's guides point at). Taps go to
 * the item click listener with the tag.
 */
public class ShelfTitleBar extends BaseShelfTitleBar {

    public ShelfTitleBar(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(16);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height));

        TextView history = new TextView(context);
        history.setText(R.string.read_history);
        history.setTag(TAG_ITEM_2);
        // The tag tells the item click listener which item was tapped.
        history.setOnClickListener(this);
        // Width 0 with weight 1: history takes all free space and pushes search and more to the
        // right end.
        addView(history, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        int size = Util.dipToPixel2(24);
        ImageView search = new ImageView(context);
        search.setImageResource(R.drawable.ic_shelf_title_search);
        search.setTag(TAG_ITEM_1);
        search.setOnClickListener(this);
        addView(search, new LayoutParams(size, size));

        ImageView more = new ImageView(context);
        // The id lets the shelf find this view as the anchor for its guides.
        more.setId(R.id.Id_shelf_menu_more);
        more.setImageResource(R.drawable.icon_page_detail_more);
        more.setTag(TAG_ITEM_0);
        more.setOnClickListener(this);
        LayoutParams moreParams = new LayoutParams(size, size);
        // The margin only spaces the more icon from search; the bar's padding gives the same 16 dp
        // at both ends.
        moreParams.leftMargin = padding;
        addView(more, moreParams);
    }
}
