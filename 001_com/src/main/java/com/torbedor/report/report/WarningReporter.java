/*
 * Asks the user whether to upload the report's log, using a dialog posted to the app handler after
 * one second, while the calling thread waits on a lock for the answer. If the user agrees and a
 * network is present, it shows an indeterminate progress notification and runs the inherited
 * upload. It registers itself as the listener, so the notification is cancelled on success or
 * failure. The dialog callback and the waiting thread share uploadEnabled and notificationManager.
 */
package com.torbedor.report.report;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.thirdplatform.push.PushChannels;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import report.BaseReport;

public class WarningReporter extends LogUploadReporter implements LogUploadReporter.UploadListener {
    /**
     * A fixed id lets onSuccess and onFailure cancel the same notification that was posted.
     */
    public static final int NOTIFICATION_ID = 777;
    /**
     * Read once when the class is initialised.
     */
    private static final String DEFAULT_ERROR_TIP = APP.getString(R.string.report_error_default_tip);
    private NotificationManager notificationManager;
    private Object lock = new Object();
    /**
     * Written by the dialog callback and read by the waiting thread after it wakes; both sides
     * synchronize on lock, which makes the write visible.
     */
    private boolean uploadEnabled;

    @Override
    public void onSuccess() {
        // Stays null when the user declined or had no network, so nothing is cancelled.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void onFailure() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void report(final BaseReport baseReport) {
        // Set before blocking so that the inherited upload reports its outcome here.
        setListener(this);
        // The caller blocks below until the dialog answers, so report must not run on the
        // handler's own thread, or the posted dialog never shows; ReportManager calls it from a
        // pool task.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                APP.showDialog(APP.getString(R.string.upload_file), baseReport.getTag() + DEFAULT_ERROR_TIP,
                        R.array.upload_error_btn, new IDefaultFooterListener() {
                            @SuppressLint("InlinedApi")
                            @Override
                            public void onEvent(int id, Object data) {
                                // Only button id 11 counts as consent; any other id declines.
                                boolean uploadToService = id == 11;

                                if (uploadToService) {
                                    // With no network, uploadEnabled keeps its earlier value,
                                    // which is false on a new instance.
                                    if (Device.getNetType() == -1) {
                                        APP.showToast(APP.getString(R.string.report_upload_no_net));
                                    } else {
                                        uploadEnabled = true;
                                        try {
                                            notificationManager = (NotificationManager) APP.getAppContext()
                                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                                            NotificationCompat.Builder builder = new NotificationCompat.Builder(APP.getAppContext());
                                            builder.setContentTitle(APP.getString(R.string.report_error_upload_tip))
                                                    .setSmallIcon(R.drawable.upload_to_cloud)
                                                    .setPriority(NotificationCompat.PRIORITY_MIN)
                                                    .setProgress(0, 0, true)
                                                    .setAutoCancel(true)
                                                    .setTicker(APP.getString(R.string.report_error_upload_tick))
                                                    .setChannelId(PushChannels.getChannelId(3));
                                            notificationManager.notify(NOTIFICATION_ID, builder.build());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    uploadEnabled = false;
                                }

                                // Wakes the thread blocked in report whatever the user chose.
                                synchronized (lock) {
                                    lock.notifyAll();
                                }
                            }
                        }, false);
            }
        }, 1000);
        synchronized (lock) {
            try {
                // After an interrupt, execution falls through and still reads uploadEnabled.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (uploadEnabled) {
            // Runs on the calling thread after the dialog answers, not on the handler thread.
            upload(baseReport);
        }
    }
}
