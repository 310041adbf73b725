/*
 * Installs itself as the process-wide default uncaught exception handler when CrashPolicy allows.
 * It passes each uncaught throwable to CrashFileManager.handleCrash and then to the handler
 * installed before it. init also schedules a one-off task 20 ms later that uploads up to four
 * pending crash files, or deletes leftover zip copies when none are pending. The context stored by
 * init is shared by that task and by uncaughtException.
 */
package com.galtedor.adsdk.crash;

import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.CrashPolicy;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CrashMonitor implements Thread.UncaughtExceptionHandler {

    private static final String TAG = GaltedorSDK.TAG + "MhCrash";

    private static CrashMonitor instance;
    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashMonitor() {
    }

    /**
     * Creates the instance on the first call, without synchronization.
     */
    public static CrashMonitor getInstance() {
        if (instance == null) {
            instance = new CrashMonitor();
        }
        return instance;
    }

    /**
     * 上报逻辑。
     */
    private void scheduleUpload() {
        try {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        LogUtil.info(TAG, "TimerTask==" + Thread.currentThread().getName());
                        List<File> file_list = CrashFileManager.listCrashFiles(context);
                        if (file_list != null && file_list.size() > 0) {
                            boolean isSuccess = CrashPolicy.shouldUpload(context);
                            if (isSuccess) {
                                LogUtil.warn(TAG, "cs upload");
                                // idx starts at 0 and is checked before each upload, so indices 0
                                // to 3 upload and the fifth file stops the loop: at most four
                                // uploads per run.
                                int idx = 0;
                                for (File crash_file : file_list) {
                                    if (idx > 3) {
                                        break;
                                    }
                                    CrashFileManager.uploadFile(context, crash_file, 0);
                                    idx++;
                                }
                            } else {
                                LogUtil.warn(TAG, "cs not need upload");
                            }
                        } else {
                            // Reached only when no crash files remain, so any zips left in
                            // crash_zip have no source file and are deleted.
                            List<File> zip_list = CrashFileManager.listZipFiles(context);
                            if (zip_list != null && zip_list.size() > 0) {
                                for (File zip_file : zip_list) {
                                    try {
                                        boolean deleteSuccess = zip_file.delete();
                                        LogUtil.info(TAG, "delete " + zip_file.getName() + " =" + deleteSuccess);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // IGNORE
                    }
                }
            };
            new Timer().schedule(task, 20);

        } catch (Exception e) {
        }
    }

    /**
     * The context is stored even when it is null. Returning early when this handler is already the
     * default keeps a second init from chaining the handler to itself and from scheduling another
     * upload.
     */
    public void init(Context in_context) {
        LogUtil.info(TAG, "init");
        try {
            this.context = in_context;
            if (in_context == null) {
                LogUtil.info(TAG, "cr context is null not match");
            } else {
                boolean isCrash = CrashPolicy.isMonitorEnabled(in_context);
                if (isCrash) {
                    LogUtil.info(TAG, "cr monitor exe");
                    Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
                    if (current == this) {
                        LogUtil.info(TAG, "cr Default Handler equal this");
                        return;
                    }
                    // The earlier default is kept so crashes still reach it after this handler
                    // runs.
                    previousHandler = current;
                    LogUtil.info(TAG, "set Exception Handler");
                    Thread.setDefaultUncaughtExceptionHandler(CrashMonitor.getInstance());
                    scheduleUpload();
                } else {
                    LogUtil.info(TAG, "cr not exe");
                }

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtil.error(TAG, "------uncaughtException---start----", e);
        CrashFileManager.handleCrash(context, e);
        // The forward is skipped when there is no previous handler, or when the previous handler
        // is itself the current default.
        if (previousHandler != null
                && previousHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            LogUtil.warn(TAG, "------uncaughtException---exe----");
            previousHandler.uncaughtException(t, e);
        }
        LogUtil.warn(TAG, "------uncaughtException---end----");
    }

}
