/*
 * Handles the close button of the red packet dialog. While the dialog is still showing, it reports
 * the close, dismisses the dialog and sends plugin message 220003. The click is always passed to
 * the analytics tracker.
 */
package app.newuser;

import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

class RedPackageCloseListener implements View.OnClickListener {
    final RedPackageDialogTask task;
    final ZYDialog dialog;
    final long startTime;

    RedPackageCloseListener(RedPackageDialogTask task, ZYDialog dialog, long startTime) {
        this.task = task;
        this.dialog = dialog;
        this.startTime = startTime;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The isShowing check stops a repeated tap from reporting twice. On the bookshelf, status
        // 3 is persisted and pushed to the web page.
        if (dialog != null && dialog.isShowing()) {
            task.helper.reportPageEvent("关闭");
            task.helper.reportClickEvent(0, NewUserDialogHelper.retryCount, NewUserDialogHelper.getCurrActivityClassName(),
                    task.helper.getCachedTaskJson(), startTime, 1, "取消");
            dialog.dismiss();
            LOG.E("AppointCoinDialogManager", "new user  send msg  .....");
            PluginRely.sendMessage(220003, "");
            if (PluginRely.getCurrActivity() instanceof ActivityBookShelf) {
                task.helper.updateDialogStatus(3); // 委托给 NewUserDialogHelper
                task.helper.notifyWebDialogStatus(3);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
