/*
 * Drives in-app updates: it takes the update server's answer, keeps the offered version, URLs,
 * description and flags in SPHelper preferences, and downloads the new APK through
 * FileDownloadManager, either whole or as a .diff that is patched against the installed package.
 * Most entry points first run checkDeviceVersionChanged, which drops stale download tasks when the
 * build constant or P2 differs from the stored pair. The stored KEY_BY_AUTO flag separates silent
 * automatic checks from user-started ones and decides which toasts, dialogs and downloads happen.
 * The single update dialog is held through a weak reference, so download callbacks can refresh it
 * on the main thread without keeping it alive.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.callalor.JsBridgeActions;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.DownloadRequestParams;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdateHelper {
    private static final String TAG = "SoftUpdate";

    /**
     * 24 * 30 = 720 hours; shouldShowUpdate compares it with the hours since the stored
     * first-start time.
     */
    private static final int AUTO_CHECK_INTERVAL_HOURS = 24 * 30;

    /**
     * These keys hold the pending update in SPHelper; hasValidUpdateInfo needs the version, the
     * file name and at least one of the two URLs to be non-empty.
     */
    private static final String KEY_DOWNLOAD_FILE_NAME = "SoftUpdateDownloadFileNAME";
    private static final String KEY_DOWNLOAD_URL = "SoftUpdateDownloadURL";
    private static final String KEY_DIFF_DOWNLOAD_URL = "SoftUpdateDiffDownloadURL";
    private static final String KEY_WIFI_START_DOWNLOAD = "SoftUpdateWifiStartDownload";
    private static final String KEY_DOWNLOAD_DES = "SoftUpdateDownloadDes";
    private static final String KEY_DOWNLOAD_VERSION = "SoftUpdateDownloadVersion";
    private static final String KEY_DOWNLOAD_VERSION_NAME = "SoftUpdateDownloadVersionName";
    private static final String KEY_DOWNLOAD_FORCE = "SoftUpdateDownloadForce";
    private static final String KEY_DOWNLOAD_P2 = "SoftUpdateDownloadP2";
    private static final String KEY_DOWNLOAD_VERSION_CODE = "SoftUpdateDownloadVersionCode";
    private static final String KEY_BY_AUTO = "SoftUpdateByAuto";

    /**
     * Starts true and is cleared by markPromptShown when a dialog opens; shouldDownloadNow lets a
     * non-forced automatic download start only while it is still true, and resetPromptFlag sets it
     * again.
     */
    private static boolean sShouldPrompt = true;

    /**
     * Only the latest dialog is kept; showUpdateDialog and showUpdateDialogForFragment overwrite
     * it, and a collected dialog reads as not showing in isDialogShowing.
     */
    private static WeakReference<SoftUpdateDialog> sDialogRef;

    private static boolean isWifiStartDownload() {
        return SPHelper.getInstance().getBoolean(
                KEY_WIFI_START_DOWNLOAD, false);
    }

    public static void resetPromptFlag() {
        sShouldPrompt = true;
    }

    private static void showNetErrorToast() {
        APP.showToast(R.string.tip_net_error);
    }

    /**
     * The auto flag is written first because every later step here, including
     * checkDownloadAndStart at the end, reads it to decide between silent and visible behaviour.
     */
    public static final void handleUpdateResponse(String response, boolean byAuto) {
        setAutoCheck(byAuto);

        // A quoted "OK" (any case) means no update is offered: the open dialog is dismissed and
        // all stored update state and tasks are removed. The checkDownloadAndStart call at the end
        // then finds no info and, on a manual check, shows the up-to-date dialog.
        if ((("\"OK\"").equalsIgnoreCase(response))) {
            if (isDialogShowing()) {
                notifyDialogUpdate();
            }
            clearDownloadState();
        } else if (StringUtil.isEmpty(response)) {
            checkDeviceVersionChanged();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // The key spelling "VesionId" is the one this parser reads.
                String versionId = jsonObject.optString("VesionId", "");
                String versionName = jsonObject.optString("VersionName", "");
                // toFileName keeps only the last path segment of the server's name; an empty
                // result falls back to a name built from the version, e.g. versionId "123" gives
                // "ireader_123.apk".
                String fileName = toFileName(jsonObject.optString("FileName", ""));
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "ireader_" + versionId + ".apk";
                }
                String updateURL = jsonObject.optString("UpdateUrl", "");
                String diffURL = jsonObject.optString("diffFileUrl", "");
                // Throwing here sends a response without an update URL or file name into the catch
                // below, which treats it like any unreadable body and leaves the stored prefs
                // untouched.
                if (StringUtil.isEmptyNull(updateURL) || StringUtil.isEmptyNull(fileName)) {
                    throw new JSONException("---JSON Parser Fail---");
                }

                JSONArray array = jsonObject.optJSONArray("Updateinfo");
                String saveFileName = FileDownloadConfig.getDownloadFullPath(fileName);
                boolean force = jsonObject.optBoolean("Force", false);
                boolean wifi_start = jsonObject.optBoolean("IsWIFIAuth", false);

                String old_saveFileName = SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME, "");
                if (!StringUtil.isEmpty(old_saveFileName)) {
                    if (old_saveFileName.equals(saveFileName)) {
                        clearDownloadState();
                    }
                }

                // The preference writes replace the whole pending update; the description is kept
                // as the JSON text of the Updateinfo array and later shown in the dialog.
                SPHelper.getInstance().setBoolean(KEY_WIFI_START_DOWNLOAD, wifi_start);
                SPHelper.getInstance().setBoolean(KEY_DOWNLOAD_FORCE, force);
                SPHelper.getInstance().setString(KEY_DOWNLOAD_FILE_NAME, fileName);
                SPHelper.getInstance().setString(KEY_DOWNLOAD_VERSION, versionId);
                SPHelper.getInstance().setString(KEY_DOWNLOAD_VERSION_NAME, versionName);
                SPHelper.getInstance().setString(KEY_DOWNLOAD_DES, array.toString());
                SPHelper.getInstance().setString(KEY_DOWNLOAD_URL, updateURL);
                SPHelper.getInstance().setString(KEY_DIFF_DOWNLOAD_URL, diffURL);

                // Runs after the new force flag is stored so existing app-update tasks get their
                // mAutoDownload recomputed from it.
                updateDownloadAutoFlags();
            } catch (Exception e) {
                e.printStackTrace();
                checkDeviceVersionChanged();
            }
        }

        checkDownloadAndStart();
    }

    /**
     * For a page (fragment or activity): a SoftUpdatePage passes its showUpdateOnlyForce(), any
     * other page counts as force-only, as in shouldShowUpdate.
     */
    public static void checkUpdate(Object page) {
        checkUpdate(isForceOnlyPage(page));
    }

    /**
     * byAuto is passed on to shouldDownloadNow as its isLoginEvent argument, so true lets only a
     * forced update start; the stored auto flag is set to true whatever the argument.
     */
    public static void checkUpdate(boolean byAuto) {
        setAutoCheck(true);
        checkDeviceVersionChanged();

        // Nothing happens without stored update info, and a running full or diff download is left
        // alone.
        if (hasValidUpdateInfo()) {
            if (isDownloadInProgress()) {
                return;
            }

            if (!shouldDownloadNow(byAuto)) {
                return;
            }

            resumeOrStartDownload();
            APP.sendEmptyMessage(1111113);
        }
    }

    public static void clearDialogRef() {
        if (sDialogRef != null) {
            sDialogRef.clear();
        }

        sDialogRef = null;
    }

    private static void showAlreadyUpToDate() {
        APP.showDialog_OK(APP.getString(R.string.tanks_tip), APP.getString(R.string.updated), null, null);
    }

    /**
     * Clears the stored update prefs and then deletes and cancels every task that
     * FileDownloadManager lists for type 6 and that is marked as an app update. Failures are
     * printed and ignored, so callers continue even if cleanup stops partway.
     */
    private static void cleanupDownloadTasks() {
        try {
            resetDownloadPrefs();

            ArrayList<FileDownloadInfor> downloadList = FileDownloadManager.getInstance().getFilePropertys(6);
            if (downloadList == null || downloadList.size() <= 0) {
                return;
            }

            for (FileDownloadInfor infor : downloadList) {
                DownloadRequestParams ext = infor.mFileInforExt;
                if (ext == null || !ext.isAppUpdate()) {
                    continue;
                }

                String filePathName = infor.mDownload_INFO.filePathName;
                FILE.delete(filePathName);
                FileDownloadManager.getInstance().cancel(filePathName, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog whose cancel aborts the request, then fetches the update URL. Event
     * 0 hides the dialog and shows the network error toast; event 5 hides it and passes the body,
     * as a String, to handleUpdateResponse with byAuto false, so the result is reported to the
     * user.
     */
    private static HttpChannel requestUpdateInfo() {
        final HttpChannel channel = new HttpChannel();
        APP.showProgressDialog(APP.getString(R.string.request_software_update), new APP.ProgressCancelListener() {
            @Override
            public void onCancel(Object handle) {
                if (channel != null) {
                    channel.cancel();
                }
            }
        }, null);
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventId, Object param) {
                switch (eventId) {
                    case 0:
                        APP.hideProgressDialog();
                        onNetError();
                        break;
                    case 5:
                        APP.hideProgressDialog();
                        String response = (String) param;
                        handleUpdateResponse(response, false);
                        break;
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.getUpdateURl()));
        return channel;
    }

    protected static final void markPromptShown() {
        sShouldPrompt = false;
    }

    /**
     * Marks the prompt as shown before the dialog is built, so shouldDownloadNow stops non-forced
     * automatic starts from then on.
     */
    public static final void showUpdateDialog(Activity activity) {
        if (!shouldShowUpdate(activity)) {
            return;
        }

        String content = SPHelper.getInstance().getString(KEY_DOWNLOAD_DES, "");
        markPromptShown();
        SoftUpdateDialog dlg = new SoftUpdateDialog(null);
        dlg.showWithData(activity, content, SPHelper.getInstance()
                .getString(KEY_DOWNLOAD_VERSION_NAME, ""));
        sDialogRef = new WeakReference<SoftUpdateDialog>(dlg);
    }

    /**
     * Same flow as showUpdateDialog, but the dialog is bound to the fragment and prepared with
     * setDataAndPrepare on the fragment's activity.
     */
    public static final void showUpdateDialogForFragment(BaseFragment fragment) {
        if (!shouldShowUpdate(fragment)) {
            return;
        }

        String content = SPHelper.getInstance().getString(KEY_DOWNLOAD_DES, "");
        markPromptShown();
        SoftUpdateDialog dlg = new SoftUpdateDialog(fragment);
        dlg.setDataAndPrepare(fragment.getActivity(), content, SPHelper.getInstance()
                .getString(KEY_DOWNLOAD_VERSION_NAME, ""));
        sDialogRef = new WeakReference<SoftUpdateDialog>(dlg);
    }

    /**
     * Any object that is not a SoftUpdatePage counts as a force-only page.
     */
    private static boolean isForceOnlyPage(Object page) {
        if (page instanceof SoftUpdatePage) {
            return ((SoftUpdatePage) page).showUpdateOnlyForce();
        }

        return true;
    }

    /**
     * Builds and starts a download task from the stored prefs. With notifyDialog true and a diff
     * URL stored, the diff is fetched to the .diff path and the full URL is kept in the task
     * extras under "updateURL"; otherwise the full APK goes to getDownloadFilePath. A task already
     * at status 1 on the full path makes this return without adding anything.
     */
    protected static final void startDownload(boolean notifyDialog) {
        String fixName = getDownloadFilePath();
        FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(fixName);
        if (infor != null && infor.mDownload_INFO.downloadStatus == 1) {
            return;
        }

        String downloadURL = SPHelper.getInstance().getString(KEY_DOWNLOAD_URL, "");
        String diffDownloadURL = SPHelper.getInstance().getString(KEY_DIFF_DOWNLOAD_URL, "");
        String filePathName = fixName;
        String downloadUrl = downloadURL;
        DownloadRequestParams fileInforExt = new DownloadRequestParams();
        if (notifyDialog && !TextUtils.isEmpty(diffDownloadURL)) {
            fileInforExt.put("isDiffUpdate", "true");
            fileInforExt.put("updateURL", downloadURL);
            downloadUrl = diffDownloadURL;
            filePathName = getDiffFilePath();
        }

        String intoduce = SPHelper.getInstance().getString(KEY_DOWNLOAD_DES, "");
        String appId = SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION, "");
        String fileName = SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME, "");
        // A task is marked for automatic download in automatic mode or when the update is forced;
        // updateDownloadAutoFlags applies the same rule to existing tasks.
        boolean autoDownload = isAutoUpdateEnabled() || isForceDownload();
        String fileSource = JsBridgeActions.getApkReportDownloadInfoUrl(appId);
        String fileSize = "8.2M";
        FileDownloadInfor fileInfor = new FileDownloadInfor(6, filePathName,
                downloadUrl, "", fileName, fileSize, 0.0,
                APP.getResources().getString(R.string.simple_app_name), true);
        fileInfor.mAutoDownload = autoDownload;
        fileInforExt.setDownloadInfo(fileSource, "", appId, -1, true, true, false);
        fileInforExt.put("appId", appId);
        fileInfor.mFileInforExt = fileInforExt;
        fileInfor.mIntroduce = intoduce;

        FileDownloadManager.getInstance().add(fileInfor);
        // Starts by the task's own path, which is the .diff path when the diff branch above was
        // taken.
        FileDownloadManager.getInstance().start(fileInfor.mDownload_INFO.filePathName);
    }

    protected static void setAutoCheck(boolean isSet) {
        SPHelper.getInstance().setBoolean(KEY_BY_AUTO, isSet);
    }

    /**
     * Applies the current auto-or-force rule to every app-update task of type 6 and saves each
     * task so the flag persists; errors are printed and ignored.
     */
    private static void updateDownloadAutoFlags() {
        try {
            boolean autoDownload = isAutoUpdateEnabled() || isForceDownload();
            ArrayList<FileDownloadInfor> downloadList = FileDownloadManager.getInstance().getFilePropertys(6);
            if (downloadList == null || downloadList.size() <= 0) {
                return;
            }

            for (FileDownloadInfor infor : downloadList) {
                DownloadRequestParams ext = infor.mFileInforExt;
                if (ext == null || !ext.isAppUpdate()) {
                    continue;
                }

                infor.mAutoDownload = autoDownload;
                String filePathName = infor.mDownload_INFO.filePathName;
                FileDownloadManager.getInstance().saveTask(filePathName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void onNetError() {
        showNetErrorToast();
    }

    /**
     * Decides in order: no second dialog; always show on a manual check; on a force-only page show
     * only forced updates; within 720 hours of the stored first-start time show only forced
     * updates; otherwise show. For example, a first start 100 hours ago gives 100 < 720, so a
     * non-forced update is not shown.
     */
    private static boolean shouldShowUpdate(Object page) {
        if (isDialogShowing()) {
            return false;
        }

        if (!isAutoUpdateEnabled()) {
            return true;
        }

        if (isForceOnlyPage(page)) {
            return isForceDownload() ? true : false;
        }

        long time = SPHelper.getInstance().getLong("dejian_version_first_start_time", 0);
        // A missing start time reads as 0, which makes the hour count very large, so the 720-hour
        // limit never holds back the dialog in that case.
        time = (Util.getServerTimeOrPhoneTime() - time) / DateUtils.HOUR_IN_MILLIS;
        if ((int) time < AUTO_CHECK_INTERVAL_HOURS) {
            return isForceDownload() ? true : false;
        }

        return true;
    }

    /**
     * Only the full APK path is checked: an existing file gives 4, otherwise the task's own status
     * is used, or 0 when there is no task.
     */
    protected static final int getDownloadStatus(Context context) {
        checkDeviceVersionChanged();

        String filePathName = getDownloadFilePath();
        // 4: the apk file is already there and can be installed
        int status = 4;
        boolean isExist = FILE.isExist(filePathName);
        if (!isExist) {
            FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(filePathName);
            if (infor != null) {
                status = infor.mDownload_INFO.downloadStatus;
            } else {
                status = 0;
            }

            // A task that reports 4 while its file is gone is treated as 0, so installOrDownload
            // downloads again instead of trying to install a missing file.
            if (status == 4
                    && !FILE.isExist(filePathName)) {
                status = 0;
            }
        }

        return status;
    }

    /**
     * With no valid info it stays silent in automatic mode and, on a manual check, replaces the
     * progress dialog with the up-to-date dialog. A running full or diff download only produces a
     * toast on a manual check and, for a forced update, message 1111113; otherwise
     * shouldDownloadNow(false) gates a new start.
     */
    public static void checkDownloadAndStart() {
        checkDeviceVersionChanged();

        boolean needUpdate = hasValidUpdateInfo();
        boolean autoCheck = isAutoUpdateEnabled();
        if (!needUpdate) {
            if (!autoCheck) {
                APP.hideProgressDialog();
                showAlreadyUpToDate();
            }
            return;
        }

        String filePath = getDownloadFilePath();
        FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(filePath);
        String diffPath = getDiffFilePath();
        FileDownloadInfor inforDiff = FileDownloadManager.getInstance().getProperty(diffPath);

        if ((infor != null
                && infor.mDownload_INFO.downloadStatus == 1)
                || (inforDiff != null
                && inforDiff.mDownload_INFO.downloadStatus == 1)) {
            if (!autoCheck) {
                APP.showToast(R.string.soft_update_downloading_status);
            }

            if (isForceDownload()) {
                APP.sendEmptyMessage(1111113);
            }

            return;
        }

        if (!shouldDownloadNow(false)) {
            return;
        }

        resumeOrStartDownload();
        APP.sendEmptyMessage(1111113);
    }

    private static boolean isLocalPackageOutdated(Context context, String filePathName) {
        try {
            String dexOutDir = context.getApplicationInfo().dataDir;
            if (!FILE.isExist(filePathName)) {
                return false;
            }

            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            DexClassLoader dcLoader = new DexClassLoader(filePathName, dexOutDir, null, classLoader);
            Class<?> loadClass = dcLoader.loadClass("com.torbedor.iReader.app.Device");
            Object obj = loadClass.newInstance();
            Field field = loadClass.getField("APP_UPDATE_VERSION");
            int newestAppVersion = Integer.parseInt((String) field.get(obj));
            int currentAppVersion = Integer.parseInt(Device.APP_UPDATE_VERSION);
            if (newestAppVersion <= currentAppVersion) {
                clearDownloadState();
                FILE.delete(filePathName);
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * A running full download blocks a new request with a toast. Manual mode is stored before the
     * network test, so the response and later dialogs behave as a user-started check.
     */
    public static final void checkUpdateManually() {
        checkDeviceVersionChanged();
        FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(getDownloadFilePath());
        if (infor != null && infor.mDownload_INFO.downloadStatus == 1) {
            APP.showToast(R.string.soft_update_downloading_status);
            return;
        }

        setAutoCheck(false);
        if (Device.getNetType() == -1) {
            showNetErrorToast();
            return;
        }
        requestUpdateInfo();
    }

    /**
     * Zeroing the stored P2 and version code makes the next checkDeviceVersionChanged call see a
     * mismatch, store the current pair and run cleanupDownloadTasks again.
     */
    private static void clearDownloadState() {
        SPHelper.getInstance().setString(KEY_DOWNLOAD_P2, "0");
        SPHelper.getInstance().setInt(KEY_DOWNLOAD_VERSION_CODE, 0);
        resetDownloadPrefs();
        cleanupDownloadTasks();
    }

    public static void resetDownloadPrefs() {
        SPHelper.getInstance().setBoolean(KEY_WIFI_START_DOWNLOAD, false);
        SPHelper.getInstance().setBoolean(KEY_DOWNLOAD_FORCE, false);
        SPHelper.getInstance().setString(KEY_DOWNLOAD_VERSION, "");
        SPHelper.getInstance().setString(KEY_DOWNLOAD_DES, "");
        SPHelper.getInstance().setString(KEY_DOWNLOAD_FILE_NAME, "");
        SPHelper.getInstance().setString(KEY_DOWNLOAD_URL, "");
        SPHelper.getInstance().setString(KEY_DIFF_DOWNLOAD_URL, "");
    }

    /**
     * Dismisses the dialog only when isDialogShowing confirms it is still alive and visible.
     */
    private static void notifyDialogUpdate() {
        if (!isDialogShowing())
            return;

        SoftUpdateDialog dlg = sDialogRef.get();
        dlg.dismiss();
    }

    /**
     * Maps the download status to an action and returns it: -1 shows the error toast, 1 shows a
     * toast only when no dialog is open, 4 installs, and anything else (e.g. 0) starts a download.
     * Failed storage, free-space or network checks return -1 so the caller can react; a started
     * download returns the status it had before starting.
     */
    public static int installOrDownload(Context context) {
        int status = getDownloadStatus(context);
        switch (status) {
            case -1:
                APP.showToast(R.string.update_apk_error);
                break;
            case 1:
                if (!isDialogShowing()) {
                    APP.showToast(R.string.update_downloading_msg);
                }
                break;
            case 4:
                installDownloadedApk(context);
                break;
            default:
                boolean canDownload = StorageUtil.isSdcardAvailable();
                boolean hasEnoughSpace = StorageUtil.hasEnoughFreeSpace();
                if (!canDownload) {
                    APP.showToast(R.string.tip_sdcard_error);
                    status = -1;
                    break;
                }

                if (!hasEnoughSpace) {
                    APP.showToast(R.string.storage_not_min_freeSpcae);
                    status = -1;
                    break;
                }

                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                    status = -1;
                    break;
                }

                if (!isForceDownload()) {
                    APP.showToast(R.string.soft_update_start_download);
                }
                // Switches to manual mode and passes true so a stored diff URL is used instead of
                // the full APK.
                setAutoCheck(false);
                startDownload(true);
                break;
        }
        return status;
    }

    /**
     * Builds the full APK from the installed package's code file plus the downloaded diff, then
     * deletes the diff. If the package manager can read the result it is installed, unless a
     * non-forced update has an automatic-download task, in which case checkDownloadAndStart takes
     * over; if not, both files' tasks are cancelled and the full APK is downloaded instead, since
     * startDownload(false) never picks the diff.
     */
    public static final void installPatchedApk(Context context) {
        String filePathName = getDownloadFilePath();
        String diffFilePathName = getDiffFilePath();
        PatchUtil.patch(context.getPackageCodePath(), filePathName, diffFilePathName);
        FILE.deleteFileSafe(new File(diffFilePathName));

        boolean reDownloadApk = true;
        PackageInfo packageInfo = IreaderApplication.getInstance().getPackageManager()
                .getPackageArchiveInfo(filePathName, PackageManager.GET_META_DATA);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            reDownloadApk = false;
        }

        boolean autoDownload = false;
        if (!reDownloadApk) {
            if (!isForceDownload()) {
                FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(filePathName);
                if (infor != null && infor.mAutoDownload) {
                    autoDownload = true;
                }
            }

            if (autoDownload) {
                checkDownloadAndStart();
            } else {
                int status = getDownloadStatus(context);
                if (status == -1) {
                    APP.showToast(R.string.update_apk_error);
                } else {
                    ApkPackageUtil.installApk(context, filePathName);

                    notifyDialogUpdate();
                }
            }
        } else {
            FileDownloadInfor downInfor = FileDownloadManager.getInstance().getProperty(diffFilePathName);
            // The auto flag is taken from the diff task so the fallback full download behaves as
            // the failed one did.
            setAutoCheck(downInfor != null && downInfor.mAutoDownload);
            FILE.deleteFileSafe(new File(filePathName));
            FileDownloadManager.getInstance().cancel(diffFilePathName, true);
            FileDownloadManager.getInstance().cancel(filePathName, true);
            startDownload(false);
        }
    }

    /**
     * The first check runs on the caller's thread; the posted task checks the reference again
     * because the dialog may be cleared or collected before it runs on the main thread.
     */
    public static void onDownloadProgress(final FileDownloadInfor infor) {
        if (!isDialogShowing())
            return;
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (sDialogRef == null) {
                    return;
                }
                SoftUpdateDialog dlg = sDialogRef.get();
                if (dlg == null) {
                    return;
                }
                dlg.refreshProgress();
            }
        });
    }

    /** The update download failed: the open update dialog offers a retry. */
    public static void onDownloadFailed(final FileDownloadInfor infor) {
        if (!isDialogShowing())
            return;
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (sDialogRef == null) {
                    return;
                }
                SoftUpdateDialog dlg = sDialogRef.get();
                if (dlg == null) {
                    return;
                }
                dlg.showDownloadError();
            }
        });
    }

    /**
     * Installs the full APK already on disk, unless a non-forced update has an automatic-download
     * task, in which case checkDownloadAndStart decides what happens.
     */
    public static final void installOnRestart(Context context) {
        String filePathName = getDownloadFilePath();

        boolean autoDownload = false;
        if (!isForceDownload()) {
            FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(filePathName);
            if (infor != null && infor.mAutoDownload) {
                autoDownload = true;
            }
        }

        if (autoDownload) {
            checkDownloadAndStart();
        } else {
            int status = getDownloadStatus(context);
            if (status == -1) {
                APP.showToast(R.string.update_apk_error);
            } else {
                ApkPackageUtil.installApk(context, filePathName);
                notifyDialogUpdate();
            }
        }
    }

    /**
     * The diff file always sits next to the full APK with ".diff" appended.
     */
    protected static final String getDiffFilePath() {
        return getDownloadFilePath() + ".diff";
    }

    protected static final String getDiffPathOf(String filePathName) {
        return filePathName + ".diff";
    }

    /**
     * Returns "" when no file name is stored or toFileName rejects it; otherwise the name is
     * resolved by FileDownloadConfig.getDownloadFullPathFix.
     */
    protected static final String getDownloadFilePath() {
        String url = toFileName(SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME, ""));
        if (StringUtil.isEmpty(url)) {
            return "";
        }

        return FileDownloadConfig.getDownloadFullPathFix(url);
    }

    /**
     * Reduces a name to its last path segment and returns "" for "." or "..", so a stored name
     * cannot point outside the download folder; e.g. "a/b/ireader_9.apk" becomes "ireader_9.apk".
     * Null or empty input is returned as it is.
     */
    private static String toFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }

        String baseName = new File(name).getName();
        if (".".equals(baseName) || "..".equals(baseName)) {
            return "";
        }

        return baseName;
    }

    private static boolean hasValidUpdateInfo() {
        String version = SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION, "");
        String updateUrl = SPHelper.getInstance().getString(KEY_DOWNLOAD_URL, "");
        String diffUpdateUrl = SPHelper.getInstance().getString(KEY_DIFF_DOWNLOAD_URL, "");
        String fileNmme = SPHelper.getInstance().getString(KEY_DOWNLOAD_FILE_NAME, "");

        return !StringUtil.isEmpty(version) && (!StringUtil.isEmpty(updateUrl) || !StringUtil.isEmpty(diffUpdateUrl)) && !StringUtil.isEmpty(fileNmme);
    }

    /**
     * Prefers an existing full APK; otherwise a diff on disk is patched into the full path,
     * removed, and the result installed only if the package manager can read it, or deleted if it
     * cannot.
     */
    public static void installDownloadedApk(Context context) {
        if (FILE.isExist(getDownloadFilePath())) {
            ApkPackageUtil.installApk(context, getDownloadFilePath());
        } else if (FILE.isExist(getDiffFilePath())) {
            PatchUtil.patch(context.getPackageCodePath(), getDownloadFilePath(), getDiffFilePath());
            FILE.deleteFileSafe(new File(getDiffFilePath()));
            PackageInfo packageInfo = IreaderApplication.getInstance().getPackageManager()
                    .getPackageArchiveInfo(getDownloadFilePath(), PackageManager.GET_META_DATA);
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                FILE.deleteFileSafe(new File(getDownloadFilePath()));
            } else {
                ApkPackageUtil.installApk(context, getDownloadFilePath());
            }
        }
    }

    /**
     * Compares the stored P2 and version code with Device.P2 and the constant 30041056; on any
     * mismatch it stores the current pair and removes all app-update tasks, so nothing downloaded
     * for another build or P2 is kept.
     */
    private static void checkDeviceVersionChanged() {
        String localP2 = SPHelper.getInstance().getString(KEY_DOWNLOAD_P2, "0");
        int localVersonCode = 0;
        try {
            localVersonCode = SPHelper.getInstance().getInt(KEY_DOWNLOAD_VERSION_CODE, 0);
        } catch (Exception e) {
            // If getInt throws, the same key is read as a string and parsed instead.
            localVersonCode = Integer.parseInt(SPHelper.getInstance().getString(KEY_DOWNLOAD_VERSION_CODE, "0"));
        }

        String curP2 = Device.P2;
        if (30041056 != localVersonCode || !curP2.equals(localP2)) {
            SPHelper.getInstance().setString(KEY_DOWNLOAD_P2, curP2);
            SPHelper.getInstance().setInt(KEY_DOWNLOAD_VERSION_CODE, 30041056);
            cleanupDownloadTasks();
        }
    }

    /**
     * Starts a download only in automatic mode, with the wifi-start flag set, no full APK on disk
     * and a network type of 3; a running download counts as success and every other case returns
     * false.
     */
    private static boolean resumeOrStartDownload() {
        if (isDownloadInProgress()) {
            return true;
        }

        if (!isAutoUpdateEnabled()) {
            return false;
        }

        if (!isWifiStartDownload() || FILE.isExist(getDownloadFilePath())) {
            return false;
        }

        if (Device.getNetType() == 3) {
            startDownload(true);
            return true;
        }

        return false;
    }

    /**
     * A manual check always allows a download; with isLoginEvent set only a forced update does;
     * otherwise a forced update, or a non-forced one before any dialog has been shown, does.
     */
    private static boolean shouldDownloadNow(boolean isLoginEvent) {
        if (!isAutoUpdateEnabled()) {
            return true;
        }

        if (isLoginEvent) {
            return isForceDownload();
        }

        return sShouldPrompt || isForceDownload();
    }

    private static boolean isAutoUpdateEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_BY_AUTO, false);
    }

    /**
     * Both the full APK and the diff task are checked, so a diff download in progress also blocks
     * starting another one.
     */
    private static boolean isDownloadInProgress() {
        String path = getDownloadFilePath();
        FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(path);
        String diffPath = getDiffFilePath();
        FileDownloadInfor inforDiff = FileDownloadManager.getInstance().getProperty(diffPath);
        return ((infor != null
                && infor.mDownload_INFO != null
                && infor.mDownload_INFO.downloadStatus == 1)
                || (inforDiff != null
                && inforDiff.mDownload_INFO != null
                && inforDiff.mDownload_INFO.downloadStatus == 1));
    }

    /** Whether the pending update is forced (the app may not be used without it). */
    public static final boolean isForceDownload() {
        return SPHelper.getInstance().getBoolean(KEY_DOWNLOAD_FORCE, false);
    }

    /**
     * True only while the referenced dialog still exists and reports itself as showing.
     */
    public static boolean isDialogShowing() {
        return sDialogRef != null && sDialogRef.get() != null && sDialogRef.get().isShowing();
    }
}
