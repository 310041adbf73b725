/*
 * Reacts to the button chosen in the network prompt: event 12 resumes all queues, and event 11
 * records consent on the task and globally, then runs the deferred action unless the net type
 * reads -1.
 */
package com.dorvadex.ddRead.download;

import com.dorvadex.ddRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class ConfirmResultListener implements IDefaultFooterListener {
    final ConfirmNetworkTask task;

    ConfirmResultListener(ConfirmNetworkTask task) {
        this.task = task;
    }

    @Override
    public void onEvent(int eventType, Object param) {
        if (eventType == 12) {
            task.manager.resumeAll();
            return;
        }
        boolean confirmed = eventType == 11;
        if (confirmed) {
            task.confirmed[0] = true;
            // Setting the static flag lets the re-dispatched request pass the gate in
            // DownloadManager.dispatch.
            DownloadManager.mobileAllowed = true;
            int pair = Device.getNetType();
            if (pair == -1) {
                APP.showToast(R.string.reminder_update_fail);
                return;
            }
            if (task.onConfirmed != null) {
                task.onConfirmed.run();
            }
        }
    }
}
