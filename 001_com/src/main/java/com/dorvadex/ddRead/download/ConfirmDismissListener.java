/*
 * Handles the network prompt being dismissed: unless the shared flag shows the user confirmed, it
 * resumes every download queue through the owning manager.
 */
package com.dorvadex.ddRead.download;

import android.content.DialogInterface;

import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

class ConfirmDismissListener implements IDismissListener {
    final ConfirmNetworkTask task;

    ConfirmDismissListener(ConfirmNetworkTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface, Object o) {
        if (!task.confirmed[0]) {
            task.manager.resumeAll();
        }
    }
}
