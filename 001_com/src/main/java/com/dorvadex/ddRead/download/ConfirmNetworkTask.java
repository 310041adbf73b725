/*
 * Shows the prompt asking whether to keep downloading on the current network, and is posted to the
 * application handler by DownloadManager.postWithNetworkConfirm. It gives the current activity's
 * dialog controller a result listener and a dismiss listener that both hold this task, so they
 * share its confirmed flag and its callback.
 */
package com.dorvadex.ddRead.download;

import com.dorvadex.ddRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

class ConfirmNetworkTask implements Runnable {
    final DownloadManager manager;
    /**
     * A one-element array, so the result listener can set it and the dismiss listener can read it
     * after the dialog closes.
     */
    final boolean[] confirmed;
    final Runnable onConfirmed;

    ConfirmNetworkTask(DownloadManager manager, boolean[] confirmed, Runnable onConfirmed) {
        this.manager = manager;
        this.confirmed = confirmed;
        this.onConfirmed = onConfirmed;
    }

    @Override
    public void run() {
        // Without a current ActivityBase no dialog is shown, so onConfirmed never runs and the
        // deferred request is dropped.
        if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
            return;
        }
        ((ActivityBase) APP.getCurrActivity()).getAlertDialogController().setListenerResult(new ConfirmResultListener(this));
        ((ActivityBase) APP.getCurrActivity()).getAlertDialogController().setDismissListener(new ConfirmDismissListener(this));
        ((ActivityBase) APP.getCurrActivity()).getAlertDialogController().showDialog(APP.getCurrActivity(),
                APP.getString(R.string.warn_network_not_wifi),
                APP.getString(R.string.ask_tital),
                "取消",
                "继续下载",
                true, true);
    }
}
