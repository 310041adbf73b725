/*
 * Connects a create started from the rename dialog to that dialog. On success it detaches the name
 * callback, hides the keyboard and dismisses the dialog. Codes 31213 to 31220 are shown in the
 * dialog's own prompt view, and other codes as a toast.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.UiUtil;

class DialogCallbackAdapter implements ActivityBookListCreater.ListOperationCallback {

    DialogCallbackAdapter(RenameConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    final RenameConfirmListener confirmListener;

    @Override
    public void onDone() {
        confirmListener.nameDialog.setNameInputCallback(null);
        UiUtil.hideVirtualKeyboard(APP.getAppContext(), confirmListener.nameDialog.getInputView());
        confirmListener.dialog.dismiss();
    }

    @Override
    public void onError(int code, String msg) {
        if (code >= 31213 && code <= 31220) {
            confirmListener.clickListener.adapter.creater.showPrompt(confirmListener.nameDialog.getPromptView(), msg);
        } else {
            APP.showToast(msg);
        }
    }
}
