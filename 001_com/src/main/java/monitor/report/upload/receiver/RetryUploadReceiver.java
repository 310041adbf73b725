/*
 * On any broadcast it receives, checks network availability on a TaskExecutor thread and, if the
 * network is up, asks MonitorUploader to upload the monitor logs again.
 */
package monitor.report.upload.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.monitor.MonitorUploader;

public class RetryUploadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The network check and the upload run through TaskExecutor instead of inside onReceive.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 网络可用时再次上传
                boolean isNetAvailable = NetUtil2.isNetworkAvailable();
                if (isNetAvailable) {
                    MonitorUploader.uploadMonitorLogs(false);
                }
            }
        });
    }
}
