/*
 * Tracks downloaded APKs that wait to be installed, keyed by package name, and reacts once one is
 * installed. Entries come from addFinished or addHadFinished. An install is seen in two ways:
 * InstallReceiver gets a package-added broadcast, or checkDownloadFinish scans the map on the work
 * executor. Both routes end in handleInstalledPackage, which notifies listeners through
 * DownloadEventDispatcher, cancels notifications, deletes the APK in the background and drops the
 * entry. init must run first, because registering, cancelling and locating files all use the
 * stored application context.
 */
package com.galtedor.adsdk.download;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.base.PendingInstallInfo;
import com.galtedor.adsdk.comm.ApkInstaller;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.IntentUtils;
import com.galtedor.adsdk.comm.executor.ExecutorHub;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadInstallManager {

    public final static String logTag = GaltedorSDK.TAG + "DownloadInstallManager";
    @SuppressLint("StaticFieldLeak")
    private final static DownloadInstallManager instance = new DownloadInstallManager();
    /**
     * Concurrent because the background scan iterates it while entries are added or removed from
     * other threads.
     */
    private final ConcurrentHashMap<String, PendingInstallInfo> downloads = new ConcurrentHashMap<>();
    /**
     * Set only by init with a non-null context, and null until then.
     */
    private Context appContext = null;
    private final InstallReceiver installReceiver = new InstallReceiver();
    private final IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);

    /**
     * Only registerInstallListener raises it, and only while it is below 1, so this class records
     * at most one active registration.
     */
    private int registerCount = 0;
    /**
     * Stops checkDownloadFinish from queuing a second scan while one is pending or running;
     * volatile so the worker's reset is seen by callers on other threads.
     */
    private volatile boolean checking = false;

    private DownloadInstallManager() {
        // Package-added broadcasts carry a "package:" data URI, and an intent filter without a
        // matching scheme would match none of them.
        packageFilter.addDataScheme("package");
    }

    public static DownloadInstallManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (null != context) {
            this.appContext = context.getApplicationContext();
            LogUtil.log(logTag, "---init----");
        }
    }

    /**
     * For each ACTION_PACKAGE_ADDED broadcast it takes the package name from the data URI and
     * hands it to handleInstalledPackage; exceptions, such as an intent with no data, are
     * swallowed.
     */
    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug(logTag, "---onReceive----");
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    try {
                        //取得已安装app的包名
                        String installedPkgName = intent.getData().getEncodedSchemeSpecificPart();
                        LogUtil.debug(logTag, "---ACTION_PACKAGE_ADDED----" + installedPkgName);

                        handleInstalledPackage(installedPkgName, true);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Shared end point of the broadcast route and the scan route; addEvent only chooses the log
     * text. Listeners are notified and the other cleanup runs only when a pending entry exists and
     * has a non-empty URL.
     */
    private void handleInstalledPackage(String installedPkgName, boolean addEvent) {
        if (addEvent) {
            LogUtil.log(logTag, "ACTION_PACKAGE_ADDED pkgName=" + installedPkgName);
        } else {
            LogUtil.log(logTag, "app in background installed app delay to handle pkgName=" + installedPkgName);
        }

        try {
            PendingInstallInfo downloadInfo3 = downloads.get(installedPkgName);
            if (null != downloadInfo3) {
                String downloadUrl = downloadInfo3.downloadUrl;
                LogUtil.debug(logTag, "---downloadUrl----" + downloadUrl);
                if (!TextUtils.isEmpty(installedPkgName) && !TextUtils.isEmpty(downloadUrl)) {
                    DownloadEventDispatcher.getInstance().notifyInstalled(downloadUrl, installedPkgName);
                    cancelNotification(downloadInfo3.notifyId, downloadUrl);
                    //安装之后删除包
                    removeDownloadFile(downloadUrl, installedPkgName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try, so the entry is dropped even if notifying or cleanup throws; for an
        // untracked package the removal simply finds nothing.
        removeFinished(installedPkgName);
    }

    //删除已经下载文件
    private void removeDownloadFile(final String url, final String pkg) {
        try {
            ExecutorHub.getWorkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        File file = ApkInstaller.getDownloadFile(appContext, url, pkg);
                        if (null != file) {
                            boolean delete = file.delete();
                            LogUtil.info(logTag, "---removeDownloadFile----" + url + " pkg=" + pkg + "   result=" + delete);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Cancels two ids: the one stored with the entry and the one IntentUtils derives from the URL.
     * Each has its own try, so a failure on one still lets the other run. Entries from
     * addHadFinished store -1 as their id.
     */
    private void cancelNotification(int notifyId, String url) {
        try {
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            LogUtil.debug(logTag, "---canDownloadNotify----" + notifyId);
            try {
                notificationManager.cancel(notifyId);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                int id = IntentUtils.getNotifyId(url);
                LogUtil.debug(logTag, "canDownloadNotify NotifyId=" + id + "   url=" + url);
                notificationManager.cancel(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A package that is not in the map is a no-op; a null package makes the concurrent map throw,
     * and that exception is caught and printed.
     */
    public void removeFinished(String pkg) {
        LogUtil.debug(logTag, "---removeDownloadFinish----pkg==" + pkg);
        try {
            downloads.remove(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a download that was found already finished, with notifyId -1. It never replaces an
     * existing entry, so an entry that holds a real notification id survives. An empty package
     * name or URL adds nothing.
     */
    public void addHadFinished(String url, String pkg) {
        LogUtil.debug(logTag, "---addDownloadHadFinished----pkg==" + pkg + "   downloadUrl=" + url);
        try {
            if (!downloads.containsKey(pkg)) {
                if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(url)) {
                    LogUtil.debug(logTag, "---addDownloadHadFinished----pkg==" + pkg + "   downloadUrl=" + url + " sccuess");
                    PendingInstallInfo downloadInfo3 = new PendingInstallInfo(url, pkg, -1);
                    downloads.put(pkg, downloadInfo3);
                }
            } else {
                LogUtil.info(logTag, "---addDownloadHadFinished----has download ignore");
            }
        } catch (Exception e) {

        }

    }

    /**
     * Unlike addHadFinished, this overwrites any entry for the same package, so the latest URL and
     * notification id win; an empty package name or URL is ignored.
     */
    public void addFinished(String url, String pkg, int notifyId) {
        LogUtil.debug(logTag, "---addDownloadFinish----pkg==" + pkg + "   downloadUrl=" + url);
        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(url)) {
            PendingInstallInfo downloadInfo3 = new PendingInstallInfo(url, pkg, notifyId);
            downloads.put(pkg, downloadInfo3);
        }
    }

    //检查已下载但未处理安装的包，后台执行
    public void checkDownloadFinish() {
        // Finds packages that were installed while no broadcast was received, such as while the
        // receiver was unregistered. An empty map queues nothing and leaves the flag false.
        try {
            if (!checking) {
                if (downloads.size() > 0) {
                    // Set before the task is submitted, so repeated calls return at once until the
                    // worker clears the flag.
                    checking = true;
                    LogUtil.debug(logTag, "-checkDownloadFinish----start");
                    ExecutorHub.getWorkExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Iteration over a ConcurrentHashMap is weakly consistent: entries
                                // added or removed during the scan never throw, but they may not
                                // be seen.
                                Iterator<Map.Entry<String, PendingInstallInfo>> iterator = downloads.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    final Map.Entry<String, PendingInstallInfo> next = iterator.next();
                                    String pkg = next.getKey();
                                    if (IntentUtils.isAppInstalled(appContext, pkg)) {
                                        LogUtil.debug(logTag, "---installed----pkg=" + pkg);
                                        // The entry is handled and removed through
                                        // DownloadManager.postToMainThread rather than on this
                                        // worker, so this iterator never removes anything itself.
                                        DownloadManager.getInstance().postToMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                handleInstalledPackage(pkg, false);
                                            }
                                        });
                                    } else {
                                        LogUtil.debug(logTag, "--not -install----pkg=" + pkg);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            LogUtil.debug(logTag, "-checkDownloadFinish----end");
                            // Cleared after the loop and outside its try, so a failed scan still
                            // lets a later call start a new one.
                            checking = false;
                        }
                    });
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers installReceiver when the count is below 1 and then raises the count to 1. With
     * check set to true it also starts a scan. A failure in registerReceiver, including a null
     * appContext before init, is swallowed and leaves the count unchanged.
     */
    public void registerInstallListener(boolean check) {
        if (!check) {
            LogUtil.log(logTag, "---registerInstallListener----init-one time-");
        }
        try {
            if (registerCount < 1) {
                appContext.registerReceiver(installReceiver, packageFilter);
                registerCount++;
                if (check) {
                    //不check 说明是初始化register 这时候不去执行任务
                    DownloadInstallManager.getInstance().checkDownloadFinish();
                }
            }
        } catch (Throwable e) {
        }
        LogUtil.log(logTag, "---registerInstallListener----registerCount=" + registerCount);
    }

    /**
     * True before the first successful registration and after unregisterInstallReceiver succeeds.
     */
    public boolean isUnregistered() {
        return registerCount < 1;
    }


    /**
     * Registers and then scans for packages installed in the meantime.
     */
    public void registerInstallReceiver() {
        registerInstallListener(true);
    }

    /**
     * Registers without a scan.
     */
    public void initInstallReceiver() {
        //注册安装监听
        LogUtil.debug(logTag, "---register Install Receiver Init----");
        registerInstallListener(false);
    }

    /**
     * Same effect as initInstallReceiver, without its debug log.
     */
    public void registerInstallReceiverQuiet() {
        //悄悄的重新注册 不检查已下载的包
        registerInstallListener(false);
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered, which skips the decrement,
     * so the count drops only on success and never below 0.
     */
    public void unregisterInstallReceiver() {
        try {
            appContext.unregisterReceiver(installReceiver);
            registerCount--;
            if (registerCount < 0) {
                registerCount = 0;
            }
        } catch (Throwable e) {
        }
        LogUtil.log(logTag, "---unregisterInstallReceiver----registerCount=" + registerCount);
    }
}
