/*
 * Runs plugin install and uninstall on background threads, allowing one task per plugin name and
 * action at a time, and reports through the download info status, DownloadEventHandler and an
 * "action_plugin_install" broadcast. pendingTasks holds the key pluginName plus "install" or
 * "uninstall" for the life of a task, and a repeat request with the same key returns at once.
 * Install needs the zip to exist and isAvailable to succeed; on failure onInstallFailed sets the
 * status, toasts and broadcasts.
 */
package com.torbedor.iReader.plugin;

import android.content.Intent;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.fileDownload.DownloadEventHandler;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;

public class PluginInstaller {

    private static PluginInstaller instance;

    /**
     * Sends a tts_Install event whose position label depends on the update flag; any exception is
     * swallowed so reporting cannot break the flow.
     */
    private void reportInstallStat(final String result, final boolean update) {
        try {
            JSONObject jsonObject = new JSONObject();
            String statDes = update ? "更新" : "安装";
            jsonObject.put("position", statDes);
            jsonObject.put("result", result);
            SensorsDataHelper.trackWithPageCheck("tts_Install", jsonObject);
        } catch (Exception e) {

        }
    }

    public static PluginInstaller getInstance() {
        if (null == instance) {
            synchronized (PluginInstaller.class) {
                if (null == instance) {
                    instance = new PluginInstaller();
                }
            }
        }
        return instance;
    }

    private PluginInstaller() {
    }

    /**
     * Values only mark presence; every read and write happens inside
     * synchronized(PluginInstaller.class).
     */
    private ArrayMap<String, Object> pendingTasks = new ArrayMap<>();

    public void install(final AbsPlugin plugin, final FileDownloadInfor infor) {
        if (plugin == null || infor == null) {
            return;
        }
        // The check and the insert share one lock, so two concurrent calls for one plugin can't
        // both start; the worker's finally removes the key.
        synchronized (PluginInstaller.class) {
            if (null != pendingTasks.get(plugin.pluginName + "install")) {
                return;
            }
            pendingTasks.put(plugin.pluginName + "install", new Object());
        }
        // The status is set and announced before the worker starts, so listeners see it at once.
        infor.mDownload_INFO.downloadStatus = 4;
        DownloadEventHandler.notifyHandler(infor);
        new Thread() {
            @Override
            public void run() {
                boolean isUpdatePlugin = false;
                try {
                    // For type 2, the installed state before isAvailable changes any files decides
                    // whether stats count this as an update.
                    if (plugin.getType() == 2) {
                        isUpdatePlugin = plugin.isInstall(0d, false);
                    }
                    // If the zip is missing, web plugins have their download cancelled with no
                    // failure toast or broadcast; others go through onInstallFailed.
                    if (!FILE.isExist(PluginUtil.getZipPath(infor.mFileName))) {
                        if (PluginUtil.isWebPlugin(infor.mFileName)) {
                            FileDownloadManager.getInstance().cancel(infor.getFilePath(), true);
                        } else {
                            onInstallFailed(plugin, infor, isUpdatePlugin);
                        }
                        return;
                    }
                    if (!plugin.isAvailable()) {
                        onInstallFailed(plugin, infor, isUpdatePlugin);
                        return;
                    }
                    infor.mDownload_INFO.downloadStatus = 4;
                    // Types 4 and 5 skip the toast and version recording but still get the
                    // notification and the success broadcast.
                    if (plugin.getType() != 4 && plugin.getType() != 5) {
                        if (!PluginUtil.isHotFix(plugin.pluginName) && TTSEntryUtils.isTTSPlayerFragment()) {
                            showInstallSuccess(plugin.getType(), infor.mShowName);
                        }
                        if (plugin.getType() == 1) {
                            SPHelperTemp.getInstance().seFloat("pdf_new_plug_version", (float) plugin.getCurrVersion());
                            SlideManager.getInstance().refresh();
                        } else if (plugin.getType() == 2) {
                            SPHelperTemp.getInstance().seFloat("tts_plug_version", (float) plugin.getCurrVersion());
                            PluginInstaller.this.reportInstallStat("success", isUpdatePlugin);
                        }
                    }
                    DownloadEventHandler.notifyHandler(infor);
                    Intent intent = new Intent("action_plugin_install");
                    intent.putExtra("pluginId", plugin.pluginName);
                    intent.putExtra("pluginVersion", plugin.getCurrVersion());
                    intent.putExtra("actionSuccess", true);
                    ActionManager.sendBroadcast(intent);
                } catch (Exception e) {
                    // Any exception re-reads install state for type 2 and reports failure; the
                    // install key is still freed in finally.
                    if (plugin.getType() == 2) {
                        isUpdatePlugin = plugin.isInstall(0d, false);
                    }
                    onInstallFailed(plugin, infor, isUpdatePlugin);
                    return;
                } finally {
                    synchronized (PluginInstaller.class) {
                        pendingTasks.remove(plugin.pluginName + "install");
                    }
                }
            }
        }.start();
    }

    public boolean isInstalling(AbsPlugin plugin) {
        synchronized (PluginInstaller.class) {
            return (null != pendingTasks.get(plugin.pluginName + "install"));
        }
    }

    /**
     * The status becomes 0, or 7 when the plugin reports an update against the newest known
     * version; web plugins get no toast, and listeners, the failure broadcast and an app message
     * carrying the plugin type follow in every case.
     */
    private void onInstallFailed(AbsPlugin plugin, FileDownloadInfor infor, boolean isUpdatePlugin) {
        infor.mDownload_INFO.downloadStatus = 0;
        double currentPluginVersion = PluginUtil.getPluginNewestVersion(plugin.pluginName);
        if (plugin.hasUpdate(currentPluginVersion)) {
            infor.mDownload_INFO.downloadStatus = 7;
        }
        if (!PluginUtil.isWebPlugin(infor.mFileName)) {
            APP.showToast(R.string.install_fail);
        }
        if (plugin.getType() == 2) {
            reportInstallStat("fail", isUpdatePlugin);
        }
        DownloadEventHandler.notifyHandler(infor);
        Intent intent = new Intent("action_plugin_install");
        intent.putExtra("pluginId", plugin.pluginName);
        intent.putExtra("pluginVersion", plugin.getCurrVersion());
        intent.putExtra("actionSuccess", false);
        ActionManager.sendBroadcast(intent);
        APP.sendMessage(920040, plugin.getType());
        return;
    }

    /**
     * Type 2 gets a fixed tip; other types get the display title put before the generic success
     * text.
     */
    private void showInstallSuccess(int type, String title) {
        if (type == 2) {
            APP.showToast(APP.getString(R.string.tts_install_success_tips));
        } else {
            APP.showToast(title + APP.getResources().getString(R.string.install_success));
        }
    }

    public void uninstall(final AbsPlugin plugin, final FileDownloadInfor infor) {
        uninstallWithProgress(plugin,infor,true);
    }
    public void uninstallWithProgress(final AbsPlugin plugin, final FileDownloadInfor infor,final boolean show) {

        if (plugin == null || infor == null) {
            return;
        }
        synchronized (PluginInstaller.class) {
            if (null != pendingTasks.get(plugin.pluginName + "uninstall")) {
                return;
            }
            pendingTasks.put(plugin.pluginName + "uninstall", new Object());
        }
        // The dialog is shown through the main handler; the worker's finally hides it even when
        // show is false.
        if (show) {
            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    APP.showProgressDialog(APP.getString(R.string.plugin_uninstalling));
                }
            });
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // On success the download at the plugin's full download path is cancelled; a
                    // false result only shows a toast, and exceptions are swallowed.
                    if (plugin.uninstall()) {
                        String downloadFullPath = FileDownloadConfig.getDownloadFullPath(plugin.pluginName);
                        FileDownloadManager.getInstance().cancel(downloadFullPath, true);
                    } else {
                        APP.showToast(APP.getString(R.string.uninstall_failed));
                    }
                } catch (Exception e) {

                } finally {
                    // The key is freed first, then the dialog is hidden and listeners are notified
                    // on the main thread.
                    synchronized (PluginInstaller.class) {
                        pendingTasks.remove(plugin.pluginName + "uninstall");
                    }
                    IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            APP.hideProgressDialog();
                            DownloadEventHandler.notifyHandler(infor);
                        }
                    });
                }
            }
        }.start();
    }

}
