package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows the user's gold count. The count is one value for the whole app (the reader sets it when
 * the task config brings it), so every instance shows the same number when it is attached.
 */
public class GoldDisplayView extends AppCompatTextView {

    public static int goldNum;

    public GoldDisplayView(Context context) {
        this(context, null);
    }

    public GoldDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // goldNum is read only on attach, so changing it later does not update a view already
        // shown.
        setText(String.valueOf(goldNum));
    }
}
