package com.torbedor.iReader.ui.view;

import android.view.View;

/**
 * The two buttons of a CheckDialogView.
 */
public interface CheckDialogListener {
    void onClickLeftBtn(View view);

    void onClickRightBtn(View view);

    /** The close mark, when the dialog has one. */
    default void onClickClose(View view) {
    }
}
