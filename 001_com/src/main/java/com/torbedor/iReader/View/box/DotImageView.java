package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The icon of a row in the reader's chapter pop-up (ChapterPopAdapter's holder).
 */
public class DotImageView extends AppCompatImageView {

    /**
     * The one-, two- and three-argument constructors let the view be built in code or inflated
     * from layout XML.
     */
    public DotImageView(Context context) {
        super(context);
    }

    public DotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
