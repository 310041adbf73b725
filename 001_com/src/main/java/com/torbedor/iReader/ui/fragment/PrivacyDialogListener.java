/*
 * Handles the buttons of the privacy dialog from LoginFragment.showPrivacyDialog. Both buttons
 * ignore quick repeats, dismiss the dialog and report the click. Agreeing also records consent,
 * ticks the page boxes and schedules PrivacyDialogRunnable to retry the held login type.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.CheckDialogListener;

/**隐私弹窗监听*/
class PrivacyDialogListener implements CheckDialogListener {

    /**
     * The fields keep package access so that PrivacyDialogRunnable can read the fragment and the
     * type.
     */
    final LoginFragment fragment;
    final AlertDialog dialog;
    final LoginType type;

    PrivacyDialogListener(LoginFragment loginFragment, AlertDialog gdialog, LoginType loginType) {
        fragment = loginFragment;
        dialog = gdialog;
        type = loginType;
    }

    @Override
    public void onClickClose(View v) {
    }

    @Override
    public void onClickLeftBtn(View v) {
        if (Util.inQuickClick()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (fragment.mPresenter != null) {
            fragment.mPresenter.reportPopup("click_Window", fragment.mPresenter.buildPopupParams(type), "登录页隐私协议弹窗", "不同意");
        }
    }

    @Override
    public void onClickRightBtn(View v) {
        if (Util.inQuickClick()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (fragment.mPresenter != null) {
            fragment.mPresenter.reportPopup("click_Window", fragment.mPresenter.buildPopupParams(type), "登录页隐私协议弹窗", "同意");
        }

        // Consent is recorded and the boxes checked only once. The login resumes 200 ms later,
        // after the dismissal, and only when a handler exists. Nothing is recorded here when
        // mPresenter is null.
        if (fragment.mPresenter != null && !fragment.mPresenter.isAgreed()) {
            fragment.mPresenter.setPrivacyAgreed(true);
            fragment.setViewsEnabled(fragment.mPresenter.isAgreed());
            if (fragment.getHandler() != null) {
                fragment.getHandler().postDelayed(new PrivacyDialogRunnable(this), 200);
            }

        }

    }


}
