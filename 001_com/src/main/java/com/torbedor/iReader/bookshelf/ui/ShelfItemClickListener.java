/*
 * Callback for a tapped shelf item, given its view and position.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

public interface ShelfItemClickListener {
    
    public static final int OPTION_FIRST = 0;
    public static final int OPTION_SECOND = 1;
    public abstract void onItemClick(View v, int pos);
}
