package com.torbedor.iReader.ui.view;

import android.view.View;

/**
 * The two buttons of a CheckDialogView.
 */
public interface CheckDialogListener {
    void onClickLeftBtn(View view);

    void onClickRightBtn(View view);
}
