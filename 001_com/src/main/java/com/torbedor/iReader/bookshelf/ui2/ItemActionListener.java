/*
 * Callback that reports which of two indexed actions was triggered on a view.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

public interface ItemActionListener {
    int ACTION_FIRST = 0x0000;
    int ACTION_SECOND = 0x0001;
    void onItemAction(View v, int actionIndex);
}
