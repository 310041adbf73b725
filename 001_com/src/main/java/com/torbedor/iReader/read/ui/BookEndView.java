package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The page the reader lays over the book once its end is reached. While it stands, the reader
 * keeps the keys from the book behind it.
 */
public class BookEndView extends FrameLayout {

    /**
     * Kept for the close event; show does not use it.
     */
    private BookEndCallback callback;

    public BookEndView(Context context) {
        super(context);
    }

    public BookEndView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told when the view is closed. */
    public void setCallback(BookEndCallback callback) {
        this.callback = callback;
    }

    /**
     * Only makes the view visible; the callback is not told.
     */
    public void show() {
        setVisibility(VISIBLE);
    }
}
