package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

/**
 * A row of the price remind list: the cover, then the name, the price and the remind text, and the
 * read/buy button at the right. The adapter fills the views.
 */
public class PriceRemindItem extends LinearLayout {

    /**
     * Public and final so the adapter fills the views directly; they are created once per row.
     */
    public final MultiShapeView cover;
    public final TextView nameView;
    public final TextView priceView;
    public final TextView remindView;
    public final TextView actionButton;

    public PriceRemindItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp at the sides and 8 dp above and below.
        int padding = Util.dipToPixel2(16);
        setPadding(padding, padding / 2, padding, padding / 2);

        cover = new MultiShapeView(context);
        int coverWidth = Util.dipToPixel2(54);
        // The cover is 3:4, e.g. 162 px wide is 216 px tall; the integer division rounds down.
        addView(cover, new LayoutParams(coverWidth, coverWidth * 4 / 3));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Zero width with weight 1 gives the texts whatever space the cover and button leave, so a
        // long name is cut with an ellipsis instead of pushing the button off.
        LayoutParams textsParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = padding / 2;
        addView(texts, textsParams);
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(nameView);
        priceView = new TextView(context);
        texts.addView(priceView);
        remindView = new TextView(context);
        texts.addView(remindView);

        actionButton = new TextView(context);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setPadding(padding / 2, padding / 4, padding / 2, padding / 4);
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
