package com.torbedor.iReader.account.Login.ui;

/**
 * Told which side of a page header was tapped.
 */
public interface OnUiHeaderClickListener {

    enum Position {
        left,
        right
    }

    void onHeaderClick(Position position);
}
