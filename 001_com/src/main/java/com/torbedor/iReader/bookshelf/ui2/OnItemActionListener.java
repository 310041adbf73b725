/*
 * Callback for item clicks, plus integer constants for normal and select modes.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

public interface OnItemActionListener {

    int MODE_NORMAL = 0;
    int MODE_SELECT = 1;

    void onItemClick(View view, int position);

}
