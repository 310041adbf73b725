/*
 * Reacts to download status changes and routes each finished file by its numeric type. On a
 * recorded success it announces completion and fires any callback URL. It then checks the file
 * size and either installs an APK, installs or patch-merges a plugin, registers a font or moves a
 * skin into place. On failure it posts an app-wide message and shows a toast. Most paths end by
 * notifying the current UI handler and sending the local, JS-bridge and plugin-download
 * broadcasts, but the plugin types and the size-mismatch case return early and skip them.
 */
package com.torbedor.iReader.fileDownload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.callalor.JsBridgeActions;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.FontStore;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.fileDownload.apk.AutoDownloadManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Font.FontException;
import com.torbedor.iReader.read.Font.FontNameReader;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.tools.StringUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadEventHandler implements FileDownloadStatusListener {
    ExecutorService executor = Executors.newSingleThreadExecutor();

    private final LinkedHashMap<String, Integer> cache = null;

    /**
     * Each construction stops the ServiceDownloadNC service and then starts it again with the same
     * intent, so a running instance is stopped before the new start. Any exception is printed and
     * swallowed so that building the handler never fails. With no app context the service is not
     * touched.
     */
    public DownloadEventHandler() {
        try {
            // 启动后台服务
            Context c = APP.getAppContext();
            if (c != null) {
                Intent i = createServiceIntent(c);
                c.stopService(i);
                c.startService(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an explicit intent for ServiceDownloadNC plus a fixed action, so the stop and start
     * calls in the constructor address the same component.
     */
    public static final Intent createServiceIntent(Context c) {
        Intent i = new Intent();
        i.setClass(c, ServiceDownloadNC.class);
        i.setAction("com.torbedor.iReader.Download.NTC");
        return i;
    }


    /**
     * Acts only when the stored status is ACTION_SUCCESS. If the factory returns null for the file
     * name, nothing is installed. Otherwise the installer receives both the plugin and the
     * download record.
     */
    private void handlePlugin(final FileDownloadInfor dw) {
        if (dw.mDownload_INFO.downloadStatus != ACTION_SUCCESS) {
            return;
        }
        
        AbsPlugin plugin = PluginFactory.createPlugin(dw.mFileName);
        if (plugin != null) {
            PluginInstaller.getInstance().install(plugin, dw);
        }
    }

    /**
     * The handler is notified before the font file is parsed, so the UI update happens even when
     * name reading throws. A font is registered only when its internal name is not already in the
     * store, so a second file with the same name is ignored. Type 7 downloads are stored with flag
     * 1 and all others with 0. A FontException is printed and the font is left unregistered.
     */
    private void handleFont(final FileDownloadInfor dw) {
        if (dw == null || dw.mDownload_INFO.downloadStatus != ACTION_SUCCESS) {
            return;
        }

        notifyHandler(dw);

        {
            boolean isClassicFont = dw.mType == 7;
            String fontName;
            FontNameReader f = new FontNameReader();
            try {
                fontName = f.readFontName(dw.mDownload_INFO.filePathName);
                if (!FontStore.getInstance().hasFont(fontName)) {

                    TypefaceManager.getInstance().addNewFont(dw.mDownload_INFO.filePathName);
                    FontStore.getInstance().addFont(fontName, dw.mDownload_INFO.filePathName, isClassicFont ? 1 : 0);
                }
            } catch (FontException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The downloaded file is moved into a directory derived from mShowName and always renamed to
     * zy.skin. For example, the destination is that directory plus a separator plus "zy.skin". If
     * the rename fails, the record is reset and re-added to the download manager so the file is
     * queued again, and an extract-failure toast is shown.
     */
    private void handleSkin(final FileDownloadInfor info) {
        if (info.mDownload_INFO.downloadStatus != ACTION_SUCCESS) {
            return;
        }

        if (info == null || !FILE.isExist(info.getFilePath())) {
            return;
        }

        final String dstFilePath = FileDownloadConfig.getSkinUnzipDstPath(info.mShowName) + File.separator;
        FILE.createDir(dstFilePath);
        //换肤下载，目录直接改为zy.skin
        String newSkinfilePath = dstFilePath + "zy.skin";
        if (FILE.rename(info.getFilePath(), newSkinfilePath)) {
            APP.showToast(APP.getString(R.string.download_text_success));
        } else {
            info.mDownload_INFO.reset();
            FileDownloadManager.getInstance().add(info);
            APP.showToast(R.string.plugin_extract_fail);
        }
    }

    /**
     * Only type 6 downloads that the user started get this broadcast. The action depends on the
     * record's stored status: 1 yields the add action and any other value yields cancel. The file
     * path travels as an extra.
     */
    private void sendDownloadBroadcast(FileDownloadInfor info, int downloadStatus) {
        Context context = APP.getAppContext();
        if (context != null && info != null) {
            if (info.mType == 6 && !info.mAutoDownload){
                String action = info.mDownload_INFO.downloadStatus == 1
                        ? "com.torbedor.iReader.download.add" : "com.torbedor.iReader.download.cancel";
                Intent intent = new Intent(action);
                intent.putExtra("filePath", info.mDownload_INFO.filePathName);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Posts the info to the current handler under code 99999. When no handler is current, the
     * update is dropped without error.
     */
    public static final void notifyHandler(FileDownloadInfor info) {
        Handler hanlder = APP.getCurrHandler();
        if (hanlder == null) {
            return;
        }
        Message m = hanlder.obtainMessage();
        m.what = 99999;
        m.obj = info;
        hanlder.sendMessage(m);
    }

    /**
     * Called by the download layer with the final info and the new status. A null info is ignored.
     */
    @Override
    public void onDownloadStatusChanged(final FileDownloadInfor info, int status) {
        if (info == null) {
            return;
        }

        if (info.mDownload_INFO.downloadStatus == ACTION_SUCCESS) {
            // Completion is announced with progress 1.0 and status 4 before the size check, so
            // listeners hear it even if the file is later rejected.
            Intent intentGlobal = new Intent("action_plugin_download");
            intentGlobal.putExtra("pluginId", info.mFileName);
            intentGlobal.putExtra("pluginVersion", info.mVersion);
            if (info.mDownload_INFO != null) {
                intentGlobal.putExtra("downloadProgress", 1.0);
                intentGlobal.putExtra("downloadSize", info.mDownload_INFO.downloadStatus);
                intentGlobal.putExtra("totalSize", info.mDownload_INFO.fileTotalSize);
                intentGlobal.putExtra("status", 4);
            }
            ActionManager.sendBroadcast(intentGlobal);
            Context context = APP.getAppContext();
            // When there are no ext fields, every value falls back to an empty string, and the
            // callback is sent only for a non-empty URL.
            String callback_url=info.mFileInforExt==null ? "" : info.mFileInforExt.get("callback_url");
            String appId=info.mFileInforExt==null ? "" : info.mFileInforExt.get("appId");
            String cid=info.mFileInforExt==null ? "" : info.mFileInforExt.getCid();
            if(!StringUtil.isEmpty(callback_url)){
                DownloadRequestParams.sendCallback(callback_url,appId,cid,"download");
            }

            // A size mismatch resets the record and returns here, so there is no install and none
            // of the final notifications or broadcasts. The toast appears only for downloads the
            // user started.
            long filesize = FILE.getSize(info.getFilePath());
            if (filesize != info.mDownload_INFO.fileTotalSize) {
                info.mDownload_INFO.reset();
                if (!info.mAutoDownload) {
                    APP.showToast(R.string.file_download_size_error);
                }
                return;
            }
            // For type 6 downloads, the finish-install flag picks the update installer: a patched
            // APK when isDiffUpdate is present, otherwise the full APK. Without that flag, a
            // direct install happens only for user-started downloads that ask to install after
            // download.
            if (info.mType == 6) {
                if (info.mFileInforExt != null) {

                    LOG.I("LOG","----ext.mFinshInstall:"+info.mFileInforExt.isFinishInstall());
                    if (info.mFileInforExt.isFinishInstall()) {

                        if (!TextUtils.isEmpty(info.mFileInforExt.get("isDiffUpdate"))) {
                            SoftUpdateHelper.installPatchedApk(context);
                        } else {
                            SoftUpdateHelper.installDownloadedApk(context);
                        }
                    } else if (info.mFileInforExt.isInstallAfterDownload() && !info.mAutoDownload) {
                        ApkPackageUtil.installApk(context, info.mDownload_INFO.filePathName);
                    }
                }
            } else if (info.mType == 17) {
                // The test is whether the file name is contained in the string plugin_tts. Such
                // entries skip installation when marked as download-only, and every other type 17
                // name is always installed.
                if ("plugin_tts".contains(info.mFileName)) {
                    if (!info.isIsOnlyDownload()) {
                        handlePlugin(info);
                    }
                } else {
                    handlePlugin(info);
                }
                // Records an analytics event with the show name, then returns, skipping the
                // generic notifications at the end of the method.
                ArrayMap<String, String> values = new ArrayMap<String, String>();
                values.put("pluginID", info.mShowName);
                BEvent.event("down_plugin_done", values);
                return;
            } else if (info.mType == 8) {
                // For a type 8 diff update, the patch merges the installed APK with the downloaded
                // diff into the zip path, and the diff file is then deleted. If either input is
                // missing, nothing is merged and the plugin is installed from the downloaded file
                // as is.
                if (info.mFileInforExt != null && !TextUtils.isEmpty(info.mFileInforExt.get("isDiffUpdate"))) {
                    if (FILE.isExist(info.getFilePath())
                            && FILE.isExist(PluginUtil.getAPKPath(info.mFileName))) {
                        PatchUtil.patch(PluginUtil.getAPKPath(info.mFileName),
                                PluginUtil.getZipPath(info.mFileName), info.getFilePath());
                        FILE.deleteFileSafe(new File(info.getFilePath()));
                        if (FILE.isExist(PluginUtil.getZipPath(info.mFileName))) {
                            PackageInfo packageInfo = IreaderApplication
                                    .getInstance()
                                    .getPackageManager()
                                    .getPackageArchiveInfo(
                                            PluginUtil.getZipPath(info.mFileName),
                                            PackageManager.GET_META_DATA);
                            // A merged archive that the package manager cannot parse is deleted
                            // and the plugin is downloaded again. A missing merge output also
                            // triggers a new download. Both cases return without installing.
                            if (packageInfo == null || packageInfo.applicationInfo == null) {//合并后，无法识别
                                FILE.deleteFileSafe(new File(PluginUtil.getZipPath(info.mFileName)));
                                AutoDownloadManager.redownloadPlugin(info);
                                return;
                            }
                        } else {
                            AutoDownloadManager.redownloadPlugin(info);
                            return;
                        }
                    }
                }
                handlePlugin(info);
                return;
            }
        }
        // This point is reached for all non-success records and for successful downloads of types
        // other than 17 and 8. Types 1 and 7 go to font handling and type 2 goes to skin handling,
        // but only when the reported status is ACTION_SUCCESS.
        if (status != ACTION_FAILED) {
            if (status == ACTION_SUCCESS) {
                if (info.mType == 1) {
                    handleFont(info);
                } else if (info.mType == 2) {
                    handleSkin(info);
                } else if (info.mType == 7) {
                    handleFont(info);
                }
            }
        } else {
            // On failure, code 910036 is posted app-wide. The network-error toast is limited to
            // user-started downloads, and the update helper is told about the failure only for
            // type 6 entries that carry the finish-install flag.
            Message msg = Message.obtain();
            msg.what = 910036;
            APP.sendMessage(msg);
            if (!info.mAutoDownload) {
                APP.showToast(R.string.download_net_error_tips);
            }

            // 升级
            if (info.mType == 6 && info.mFileInforExt != null
                    && info.mFileInforExt.isFinishInstall()) {
                SoftUpdateHelper.onDownloadFailed(info);
            }
        }
        // The common tail notifies the current handler, sends the type 6 local broadcast and the
        // JS-bridge status, and then sends a plugin-download broadcast carrying the current
        // percentage.
        notifyHandler(info);
        sendDownloadBroadcast(info, status);
        JsBridgeActions.broadcastDownloadStatus(info, status);
        Intent intentGlomal = new Intent("action_plugin_download");
        intentGlomal.putExtra("actionSuccess", status != 1);
        intentGlomal.putExtra("pluginId", info.mFileName);
        intentGlomal.putExtra("pluginVersion", info.mVersion);
        if (info.mDownload_INFO != null) {
            intentGlomal.putExtra("downloadProgress", info.mDownload_INFO.mPercentage);
            intentGlomal.putExtra("downloadSize", info.mDownload_INFO.downloadStatus);
            intentGlomal.putExtra("totalSize", info.mDownload_INFO.fileTotalSize);
            intentGlomal.putExtra("status", info.mDownload_INFO.downloadStatus);
        }
        ActionManager.sendBroadcast(intentGlomal);
    }
}
