/*
 * Builds a recommendation-list footer row in code and wraps it in a RecyclerView holder. The row
 * is a fixed-height frame holding one centred label with an arrow drawable on its right. The
 * constructor builds that view before the super call, then finds the label again by the id it was
 * given during construction. bind passes the current recommendation item to the label as its
 * exposure event.
 */
package com.torbedor.iReader.bookshelf.ui2.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.vellelor.iReaderFree.R.ViewIds;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui2.ExposeTextView;
import com.torbedor.iReader.tools.Util;

import app.bookshelf.model.ShelfRecommendBook;

public class ShelfRecommendFooterHolder extends RecyclerView.ViewHolder {

    private ExposeTextView footerText;

    public ShelfRecommendFooterHolder(Context context) {
        // createFooterView has to be static because it runs inside the super call, before any
        // instance members can be used.
        super(createFooterView(context));
        footerText = itemView.findViewById(ViewIds.id_recommend_footer_tv);
    }

    private static View createFooterView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        // The row is 46 dp high with 10 dp of bottom padding, so the centred label sits in the
        // upper 36 dp.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(46)));
        layout.setPadding(0, 0, 0, Util.dipToPixel2(10));

        TextView textView = new ExposeTextView(context);
        textView.setId(ViewIds.id_recommend_footer_tv);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        textView.setText("去找更多好书");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(0xFFFF900D);
        textView.setLayoutParams(layoutParams);
        textView.setIncludeFontPadding(false);


        Resources resources = APP.getAppContext().getResources();
        Drawable drawable = resources.getDrawable(R.drawable.ic_shelf_empty_arrow);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
        layout.addView(textView);
        return layout;
    }

    public void bind(ShelfRecommendBook book, int position) {
        // If the id lookup found no label, bind does nothing.
        if(footerText != null) {
            footerText.setBookEvent(book);
        }
    }
}
