package com.torbedor.iReader.read.ui;

import android.app.Activity;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BaseBook;

/**
 * The page turning of the reading screen: the screen, its page view, the highlighter, the engine
 * and the book it turns.
 */
public class PageController {

    private final Activity activity;
    private final BookView bookView;
    private final HighLighter highLighter;
    private final LayoutCore layoutCore;
    private final BaseBook book;

    /**
     * These are only kept for the screen's life; none is checked for null here.
     */
    public PageController(Activity activity, BookView bookView, HighLighter highLighter, LayoutCore layoutCore, BaseBook book) {
        this.activity = activity;
        this.bookView = bookView;
        this.highLighter = highLighter;
        this.layoutCore = layoutCore;
        this.book = book;
    }
}
