package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The text a list shows in its place while it has no entries.
 */
public class EmptyView extends TextView {

    public EmptyView(Context context) {
        this(context, null);
    }

    /**
     * Centred 14sp text in the same dim color as the disabled delete bar; the text itself comes
     * only from setEmptyText.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(0x59222222);
    }

    public void setEmptyText(String text) {
        setText(text);
    }
}
