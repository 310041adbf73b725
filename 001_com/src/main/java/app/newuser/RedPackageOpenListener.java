/*
 * Handles taps on the red packet body. On the bookshelf it first sends status 4 to the web page;
 * it then reports the open, persists status 4 and reports the click with reward status 0. Finally
 * it routes through goToWelfarePage with the activity the dialog was built for.
 */
package app.newuser;

import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;

class RedPackageOpenListener implements View.OnClickListener {
    final RedPackageDialogTask task;
    final long startTime;

    RedPackageOpenListener(RedPackageDialogTask task, long startTime) {
        this.task = task;
        this.startTime = startTime;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (PluginRely.getCurrActivity() instanceof ActivityBookShelf) {
            task.helper.notifyWebDialogStatus(4);
        }
        task.helper.reportPageEvent("打开红包"); // 委托给 NewUserDialogHelper
        // Status 4 also stops the helper's 187003 bookshelf re-show.
        task.helper.updateDialogStatus(4); // 委托给 NewUserDialogHelper
        task.helper.reportClickEvent(0, NewUserDialogHelper.retryCount, NewUserDialogHelper.getCurrActivityClassName(),
                task.helper.getCachedTaskJson(), startTime, 0, "领取奖励"); // 委托给 NewUserDialogHelper
        task.helper.goToWelfarePage(task.activity); // 委托给 NewUserDialogHelper
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
