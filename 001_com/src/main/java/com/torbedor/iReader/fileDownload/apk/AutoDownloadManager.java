/*
 * Queues and starts file downloads for APKs, books, plugins and type 1, 6, 7 and 9 entries. All
 * state is shared through the FileDownloadManager singleton, which is keyed by file path and holds
 * each entry's status and auto flag. The config parsers turn server JSON into FileDownloadInfor
 * entries and add them to the manager. They then call startAutoDownload, startPendingFileDownloads
 * or verifyPluginDownloads to start whatever is queued. User actions go through download,
 * startDownload and toggleDownload, which check files on disk, installed versions, network and
 * free storage first. Every start goes through startDownloadTask; scheduleAutoDownload runs the
 * font and type 7 path after a 180000 ms delay.
 */
package com.torbedor.iReader.fileDownload.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.fileDownload.DownloadRequestParams;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.FontDownloadTask;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.AssetPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.callalor.DownloadHelper;
import app.ixbebex.FeeDispatcher;
import app.voice.cache.VoiceCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and act on FileDownloadManager.getInstance(), so the class holds no
 * per-instance state.
 */
public class AutoDownloadManager
{
    /**
     * 非WIFI环境下载超过该大小(MB)时弹出提示
     */
    private static final int WIFI_TIP_SIZE_MB = 10;

    /**
     * Set to true in startQueuedDownloads just before a type 1 or type 7 entry is started; nothing
     * in this class sets it back to false.
     */
    public static boolean autoDownloading = false;

    /**
     * 下载文件
     */
    public static final synchronized void download(Context context, FileDownloadInfor info) {
        // Passing false for useFileLen keeps the installed-version checks in startDownload active.
        startDownload(context, info, false);
    }

    /**
     * Checks run in a fixed order: missing info or params fails with a toast, and a finished file
     * is installed instead of downloaded. An entry already at status 1 is taken over, then the
     * version checks run, then the entry is added, then network, storage and the size dialog are
     * checked. The method is synchronized on the class, so it cannot run at the same time as
     * download or toggleDownload.
     */
    public static final synchronized void startDownload(final Context context, final FileDownloadInfor info, boolean useFileLen) {
        if (info == null) {
            APP.showToast(context.getString(R.string.apk_download_fail));
            return;
        }

        if (info.mFileInforExt == null) {
            APP.showToast(context.getString(R.string.apk_download_fail));
            return;
        }

        // A file already at the target path goes straight to installation, with no network,
        // storage or version checks.
        if (FILE.isExist(info.mDownload_INFO.filePathName)) {
            ApkPackageUtil.installApk(context, info.mDownload_INFO.filePathName);
            return;
        }

        String mPackageName = info.mFileInforExt.getPackageName();

        //有下载任务在执行
        FileDownloadInfor mInfo = FileDownloadManager.getInstance().getProperty(info.getFilePath());
        // A matching entry at status 1 is switched to a user download by clearing mAutoDownload
        // and re-adding it; the passed-in info is not added in this case.
        if (mInfo != null && mInfo.mDownload_INFO.downloadStatus == 1) {
            mInfo.mAutoDownload = false;
            FileDownloadManager.getInstance().add(mInfo);
            return;
        }

        //非下载中/由自动下载变为用户主动下载
        boolean canReDownload = mInfo == null || mInfo != null && mInfo.mDownload_INFO.downloadStatus == 4;
        canReDownload = canReDownload && !useFileLen;
        if (canReDownload) {
            // An older installed version cancels any old record for this path (the true argument)
            // and the new entry is still queued below. A newer installed version stops here,
            // before anything is added.
            if (ApkPackageUtil.isOlderVersionInstalled(context, mPackageName, info.mFileInforExt.getVersionCode())) {
                FileDownloadManager.getInstance().cancel(info.mDownload_INFO.filePathName, true);
            }
            //已安装高版本的
            else if (ApkPackageUtil.isNewerVersionInstalled(context, mPackageName, info.mFileInforExt.getVersionCode())) {
                APP.showToast(R.string.txt_tip_have_install);
                return;
            }
        }

        // The "task added" toast appears only for a brand-new entry that the user started, not for
        // automatic ones.
        if (mInfo == null && !info.mAutoDownload) {
            APP.showToast(info.mShowName + " " + context.getString(R.string.market_add_task));
        }

        // The entry is added before the network and storage checks, so it stays queued even when
        // those checks stop the start.
        FileDownloadManager.getInstance().add(info);

        int netWorkType = Device.getNetworkType(context);
        // Device.getNetworkType returning -1 ends the call with a network-error toast, leaving the
        // entry queued but not started.
        if (netWorkType == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        // The size comes from the mShowSize text; an unparsable size gives 0, and then only a
        // non-positive free space fails the check.
        double downloadSize = getSizeMb(info);
        boolean hasFreeSpce = hasEnoughStorage(downloadSize);
        if (!hasFreeSpce) {
            APP.showDialog_OK(APP.getString(R.string.no_storage), APP.getString(R.string.storage_not_min_freeSpcae), null, null);
            return;
        }

        // The dialog is shown when the network type is not 3 and the size is over 10 MB, unless
        // the entry is already at status 1. For example, "25M" on another network type shows the
        // dialog, while "8M" starts at once.
        boolean showwifiTip = netWorkType != 3 && downloadSize > WIFI_TIP_SIZE_MB;
        if (showwifiTip && info.mDownload_INFO.downloadStatus == 1) {
            showwifiTip = false;
        }
        if (showwifiTip) {
            APP.showDialog(APP.getString(R.string.download), APP.getString(R.string.apk_download_tips), R.array.apk_download_wifi_tips,
                    new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int which, Object msg) {
                            // The dialog hands back the file path as msg. Button 11 starts that
                            // path, and button 1 or any other value does nothing, leaving the
                            // entry queued.
                            switch (which) {
                                case 11:
                                    startDownloadTask((String) msg);
                                    return;

                                case 1:
                                    return;
                            }
                        }
                    }, info.mDownload_INFO.filePathName);
            return;
        }

        startDownloadTask(info.mDownload_INFO.filePathName);
    }

    /**
     * Gates every scheduled auto download, not only fonts: the general-config flag must be on, an
     * app context must exist, and Device.getNetType must report 3.
     */
    private static boolean canAutoDownloadFont() {
        if (!ConfigMgr.getInstance().getGeneralConfig().mAutoDownloadFont) {
            return false;
        }

        if (APP.getAppContext() == null) {
            return false;
        }

        final int netWorkType = Device.getNetType();
        return netWorkType == 3;
    }

    /**
     * Matching ignores case and looks only at the suffix; a bare number or any other unit gives 0.
     * For example, "12.5M" gives 12.5, "512k" gives 0.5 and "2048KB" reaches the "kb" branch and
     * gives 2.0. A bad number throws NumberFormatException, which getSizeMb catches.
     */
    private static double parseSizeMb(String showSize) {
        if (StringUtil.isEmpty(showSize)) {
            return 0;
        }
        double sizeMb = 0;
        String strSize = showSize.toLowerCase();
        // Checking "m" before "mb" is harmless, because "mb" ends in "b" and so falls through to
        // the second branch.
        if (strSize.endsWith("m")) {
            sizeMb = Double.parseDouble(strSize.substring(0, strSize.length() - 1));
        } else if (strSize.endsWith("mb")) {
            sizeMb = Double.parseDouble(strSize.substring(0, strSize.length() - 2));
        } else if (strSize.endsWith("k")) {
            sizeMb = Double.parseDouble(strSize.substring(0, strSize.length() - 1)) / 1024;
        } else if (strSize.endsWith("kb")) {
            sizeMb = Double.parseDouble(strSize.substring(0, strSize.length() - 2)) / 1024;
        }
        return sizeMb;
    }

    /**
     * Any exception, including a null info or a NumberFormatException from parseSizeMb, is turned
     * into 0 MB.
     */
    public static double getSizeMb(FileDownloadInfor info) {
        try {
            return parseSizeMb(info.mShowSize);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * The comparison is strict, so free space exactly equal to the request fails. A request of -1
     * passes whenever the available size is 0 or more.
     */
    private static boolean hasEnoughStorage(double downloadSize) {
        double minFreeSpace = StorageUtil.getAvailableSizeMb();
        return minFreeSpace > downloadSize;
    }

    /**
     * Fetches the type 1 list. Its callback starts the returned entries and then sets
     * KEY_FONT_LIST, which scheduleAutoDownload reads to decide whether to clear type 1 entries.
     */
    private static void loadFontList() {
        final FontDownloadTask jsonDownloadTask = new FontDownloadTask(new FontDownloadTask.FontDownloadListener() {
            @Override
            public void onResult(int type, ArrayList<FileDownloadInfor> downloadList) {
                startQueuedDownloads(downloadList);
                SPHelperTemp.getInstance().setBoolean("KEY_FONT_LIST", true);
            }
        });
        jsonDownloadTask.start(1, true);

    }

    /**
     * Each array item may carry startTime, endTime, autoDswitch (default 1), Url and AppData. Any
     * exception is swallowed, which skips the remaining items and the startAutoDownload call.
     */
    public static final void parseAutoDownloadConfig(String json) {
        try {
            LOG.I("LOG", "onParserAutoDownload:" + json);
            if (StringUtil.isEmpty(json)) {
                return;
            } else {
                JSONArray jsrArray = new JSONArray(json);
                int length = jsrArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonDataObj = jsrArray.getJSONObject(i);

                    String startTime = jsonDataObj.optString("startTime", "");
                    String endTime = jsonDataObj.optString("endTime", "");
                    int autoDswitch = jsonDataObj.optInt("autoDswitch", 1);
                    // The time window applies only when autoDswitch is 1 and startTime is
                    // non-empty; outside the window the item is skipped. For example, a window
                    // that covers the current time keeps the item.
                    if (autoDswitch == 1 && !startTime.equalsIgnoreCase("") && !startTime.equalsIgnoreCase("")) {
                        long lS = DATE.getDateLong(startTime);
                        long lE = DATE.getDateLong(endTime);
                        long curTime = System.currentTimeMillis();
                        if (curTime < lS || curTime > lE) {
                            continue;
                        }
                    }
                    String strUrl = jsonDataObj.optString("Url", "");
                    FileDownloadInfor newProperty = DownloadHelper
                            .createInfoFromJsonWithUrl(jsonDataObj.optJSONObject("AppData"), strUrl);
                    newProperty.mAutoDownload = autoDswitch == 1;

                    // Because && binds tighter than ||, non-automatic items only refresh an entry
                    // already tracked for the same path, while automatic items are always added.
                    if (newProperty.mAutoDownload == false
                            && FileDownloadManager.getInstance().getProperty(newProperty.getFilePath()) != null
                            || newProperty.mAutoDownload) {
                        FileDownloadManager.getInstance().add(newProperty);
                    }
                }
                // Runs once after the loop, even when no item was added, so previously queued
                // entries are also started.
                startAutoDownload();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each item takes one of three routes. Without bookCatalog and with bookType 2, 26 or 27, it
     * becomes a shelf record. With a catalog of bookType 1, it becomes a header download plus a
     * fee dispatch. Otherwise it becomes a plain file download into the book directory. Queued
     * type 9 entries are then started.
     */
    public static void parseBookList(String json) {
        try {
            if (StringUtil.isEmpty(json)) {
                return;
            }
            JSONArray jsrArray = new JSONArray(json);
            int length = jsrArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonDataObj = jsrArray.getJSONObject(i);
                int bookId = jsonDataObj.optInt("bid");
                String fileName = jsonDataObj.optString("fileName");
                String bookName = jsonDataObj.optString("bookName");
                String downloadURL = jsonDataObj.optString("url");
                String fee = jsonDataObj.optString("feeUnit");
                int bookTag = jsonDataObj.optInt("bookTag");
                int bookFrom = jsonDataObj.optInt("bookFrom");
                long limitFreeTime = jsonDataObj.optLong("limitFreeTime");
                String bookCatalog = jsonDataObj.optString("bookCatalog");
                int bookType = -1;
                DownloadRequestParams params = null;
                FileDownloadInfor info = null;
                String savePath = "";
                boolean isAutoD = true;
                // Both flags stay true for every item, so every entry built here passes isOnly as
                // true.
                boolean isOnly = true;

                if (StringUtil.isEmpty(bookCatalog)) {
                    bookType = jsonDataObj.optInt("bookType", -1);
                    // These book types are not downloaded as files here. When the book is not
                    // already on the shelf, a non-automatic type 9 entry and a shelf record are
                    // added. The item is skipped either way.
                    if (2 == bookType || 26 == bookType || 27 == bookType) {
                        boolean isExist = 2 == bookType ? PluginRely.isExistInBookshelf(bookId) : PluginRely.isExistInBookshelf(bookType, bookId);
                        if (!isExist) {
                            String strBookID = bookId + "";
                            // Type 2 uses the paint path with -1 as the second argument, while 26
                            // and 27 use FileDownloadManager.getFilePath.
                            String presellPath = 2 == bookType ? PATH.getPaintPath(strBookID, String.valueOf(-1))
                                    : FileDownloadManager.getFilePath(bookType, strBookID);
                            info = new FileDownloadInfor(9, presellPath, 0, downloadURL, "", strBookID,
                                    "", "", "", "", 0, "", isOnly, null);
                            info.mAutoDownload = false;
                            FileDownloadManager.getInstance().add(info);
                            // Type 2 is stored through CartoonUtil; 26 and 27 go to VoiceCache
                            // with the album id, name, player and a bookSrc of "2".
                            if (2 == bookType) {
                                CartoonUtil.insert(strBookID, -1, 1, bookName, 2, false, "");
                            } else {
                                HashMap<String, String> params_album = new HashMap<String, String>();
                                params_album.put("albumId", strBookID);
                                params_album.put("albumName", bookName);
                                params_album.put("player",jsonDataObj.optString("player",""));
                                params_album.put("bookSrc", String.valueOf(2));
                                VoiceCache.insertBookFromParams(bookType, params_album);
                            }
                            // Message 3004 is sent once for each item that was newly inserted.
                            APP.sendEmptyMessage(3004);
                        }
                        continue;
                    }
                    savePath = PATH.getBookDir() + fileName;

                } else {
                    // The catalog string is parsed with fastjson. A null result, or a bookType
                    // other than 1, falls through to the plain book-directory path.
                    BookCatalog objCatalog = JSON.parseObject(bookCatalog, BookCatalog.class);
                    if (objCatalog != null && objCatalog.bookType == 1) {
                        // A bookTag of 1 registers the book as limited-free with limitFreeTime
                        // before any download is queued.
                        if (bookTag == 1) {
                            ShelfManager.getInstance().addLimitFreeBook(String.valueOf(bookId), limitFreeTime);
                        }
                        bookName = PATH.getRealSerializedepubBookName(bookName);
                        savePath = PATH.getSerializedEpubBookDir(bookId) + bookName;
                        // An existing serialized book skips both the header download and the fee
                        // dispatch.
                        if (FILE.isExist(savePath)) continue;

                        // The header entry is added with mAutoDownload false and is not started
                        // here.
                        String headerUrl = URL.appendURLParam(URL.URL_EPUB_HEADER_DOWNLOAD + bookId);
                        params = new DownloadRequestParams();
                        params.put("bookId", String.valueOf(bookId));
                        info = new FileDownloadInfor(9, savePath, 0, headerUrl, "", bookId
                                + "", "", "", "", "", 0, "", isOnly, params);

                        info.mAutoDownload = false;
                        FileDownloadManager.getInstance().add(info);

                        // The fee info uses the original fileName rather than the adjusted
                        // bookName, with startIndex 1 and endIndex -1, and is dispatched with code
                        // 6.
                        IxbeBexFeeInfo ixbeBexInfo = new IxbeBexFeeInfo();
                        ixbeBexInfo.bookName = fileName;
                        ixbeBexInfo.bookId = bookId;
                        ixbeBexInfo.downloadURL = downloadURL;
                        ixbeBexInfo.startIndex = 1;
                        ixbeBexInfo.endIndex = -1;
                        FeeDispatcher.getInstance().dispatchIxbeBexSimple(objCatalog, 6, ixbeBexInfo);
                        continue;
                    }
                    savePath = PATH.getBookDir() + fileName;
                }

                // Only plain book-directory paths reach this check. A fileName such as "../x"
                // resolves outside PATH.getBookDir() and is skipped.
                if (!isInsideDir(PATH.getBookDir(), savePath)) {
                    continue;
                }

                // A file already on disk is not queued again; new entries are automatic, since
                // isAutoD is true.
                if (!FILE.isExist(savePath)) {
                    params = new DownloadRequestParams();
                    params.put("bookId", String.valueOf(bookId));
                    info = new FileDownloadInfor(9, savePath, 0, downloadURL, "", bookId + "", "",
                            "", "", "", 0, "", isOnly, params);
                    info.mAutoDownload = isAutoD;
                    FileDownloadManager.getInstance().add(info);
                }
            }
            // Runs even when no entry was added, so older queued type 9 entries are started too.
            startPendingFileDownloads();
        } catch (Exception e) {
            // An exception here ends the loop, so the remaining items and
            // startPendingFileDownloads are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. For example, base
     * "/sd/books" and path "/sd/books/../a.txt" become "/sd/a.txt" and give false. An IOException
     * also gives false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            // A null baseDir becomes "", which resolves to the current working directory.
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops "/sd/booksX/a" from matching base "/sd/books"; the
            // base directory itself also gives false.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each item carries type, version, downloadType, downloadUrl and an optional diffUrl. An empty
     * or non-numeric version makes Double.valueOf throw. The outer catch then ends the loop and
     * skips verifyPluginDownloads.
     */
    public static final void parsePluginConfig(String json) {
        try {
            if (StringUtil.isEmpty(json)) {
                return;
            }
            JSONArray jsrArray = new JSONArray(json);
            int length = jsrArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonDataObj = jsrArray.getJSONObject(i);

                String plugKey = jsonDataObj.optString("type", "");
                String version = jsonDataObj.optString("version", "");
                String downloadType = jsonDataObj.optString("downloadType", "");
                String strUrl = jsonDataObj.optString("downloadUrl", "");

                ConcurrentHashMap<String, Plug_Manifest> hasInstalledPlugin = PluginManager.getInstalledPlugin();

                HashMap<String, Double> defaultPlugins = PluginManager.getDefaultPlugin();

                boolean needAdd = true;

                // Because of the else-if, an installed version below the config version still lets
                // the default version block the download. For example, installed 2.0, default 2.5
                // and config "2.1" give needAdd false.
                if (hasInstalledPlugin != null && hasInstalledPlugin.get(plugKey) != null
                        && hasInstalledPlugin.get(plugKey).getVersion() >= Double.valueOf(version)) {
                    needAdd = false;
                } else if (defaultPlugins != null && defaultPlugins.get(plugKey) != null
                        && defaultPlugins.get(plugKey).doubleValue() >= Double.valueOf(version)) {
                    needAdd = false;
                }
                if (needAdd) {
                    DownloadRequestParams params = new DownloadRequestParams();
                    params.put("downloadtype", downloadType);
                    String filePath = PluginUtil.getZipPath(plugKey);

                    String diffUrl = jsonDataObj.optString("diffUrl", "");
                    // With a diff URL, the full URL is kept in updateURL, the file path moves to
                    // the diff zip path, and isDiffUpdate is set. verifyPluginDownloads and
                    // redownloadPlugin rely on that flag.
                    if (!TextUtils.isEmpty(diffUrl)) {
                        params.put("updateURL", strUrl);
                        strUrl = diffUrl;
                        filePath = PluginUtil.getDiffZipPath(plugKey);
                        params.put("isDiffUpdate", "true");
                    }

                    // The plugin directory is created before the entry is queued, so the target
                    // folder exists when the download starts.
                    FILE.createDir(PluginUtil.getPlugDir(plugKey));

                    FileDownloadInfor newProperty = new FileDownloadInfor(8, filePath, 0, strUrl, "",
                            plugKey, "", "", "", "", Double.valueOf(version), "", true, params);
    
                    newProperty.mAutoDownload = true;
    
                    FileDownloadManager.getInstance().add(newProperty);
                }
            }

            // Runs after the loop to install finished plugin files and start the rest.
            verifyPluginDownloads();
        } catch (Exception e) {
        }
    }

    /**
     * An entry at status 1 is paused. Anything else, including a path with no entry, goes through
     * download and all of its checks.
     */
    public static final synchronized void toggleDownload(Context context, FileDownloadInfor info) {
        if (info == null) {
            return;
        }

        final String savePath = info.getFilePath();
        final FileDownloadInfor property = FileDownloadManager.getInstance().getProperty(savePath);
        if (property != null && property.mDownload_INFO.downloadStatus == 1) {
            FileDownloadManager.getInstance().pause(savePath);
        } else {
            download(context, info);
        }

    }

    /**
     * Cancels the diff entry and removes isDiffUpdate, then queues the full zip from updateURL.
     * The params object is shared, so it is reused and changed. The following
     * verifyPluginDownloads call handles the new entry through the non-diff branch.
     */
    public static void redownloadPlugin(FileDownloadInfor info) {
        FileDownloadManager.getInstance().cancel(info.getFilePath(), true);
        info.mFileInforExt.remove("isDiffUpdate");
        FileDownloadInfor newInforExt = new FileDownloadInfor(8,
                PluginUtil.getZipPath(info.mFileName), 0, info.mFileInforExt.get("updateURL"), "", info.mFileName, "", "",
                "", "", info.mVersion, "", true, info.mFileInforExt);
    
        newInforExt.mAutoDownload = true;
        FileDownloadManager.getInstance().add(newInforExt);
        verifyPluginDownloads();
    }

    /**
     * Starts queued type 9 entries whose file does not exist yet and whose status is not 1, with
     * no network or storage check.
     */
    private static void startPendingFileDownloads() {
        final int type = 9;
        final ArrayList<FileDownloadInfor> downloadPropertys = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(type);
        final int size = downloadPropertys == null ? 0 : downloadPropertys.size();
        Context context = APP.getAppContext();
        if (context == null) {
            return;
        }
        for (int i = 0; i < size; i++) {
            FileDownloadInfor newProperty = downloadPropertys.get(i);
            String saveDir = newProperty.getFilePath();
            if (FILE.isExist(saveDir)) {
                continue;
            }

            if (newProperty.mDownload_INFO.downloadStatus == 1) {
                continue;
            }
            startDownloadTask(saveDir);
        }
    }

    /**
     * 开始自动下载
     */
    public static final void startAutoDownload() {
        // Plugins are handled first, then type 9 entries, then type 6 entries. The type 6 entries
        // go through a sizing pass and then a start pass.
        LOG.I("LOG", "startAutoDownload startAutoDownload");
        verifyPluginDownloads();
        startPendingFileDownloads();

        final int type = 6;
        final ArrayList<FileDownloadInfor> downloadPropertys = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(type);
        final int size = downloadPropertys == null ? 0 : downloadPropertys.size();

        int netWorkType = Device.getNetType();
        // -1 marks that no entry was counted, and each counted size is added to it. For example,
        // sizes 3.0 and 2.0 give 4.0. No eligible entry, or eligible entries of 0 MB, leave -1 and
        // the method returns.
        double downloadSize = -1;
        for (int i = 0; i < size; i++) {
            FileDownloadInfor signalInfor = downloadPropertys.get(i);

            DownloadRequestParams params = signalInfor.mFileInforExt;
            // Plugin diff files are counted and started on any network type; other entries need
            // network type 3.
            boolean isPluginDiff = params != null && params.isPlugin() && signalInfor.getFilePath().endsWith(".diff");
            if (isPluginDiff || netWorkType == 3) {
                final double tmpSize = getSizeMb(signalInfor);
                downloadSize += tmpSize;
            } else {
                // 如果当前网络是数据网络,暂停正在进行的下载
                if (signalInfor.mDownload_INFO.downloadStatus == 1) {
                    // An entry that is not eligible on the current network is paused if it is at
                    // status 1.
                    FileDownloadManager.getInstance().pause(signalInfor.getFilePath());
                }
            }
        }
        // A single check against the total decides for the whole list; there is no per-entry
        // storage check.
        boolean hasFreeSpce = hasEnoughStorage(downloadSize);
        if (downloadSize == -1 || !hasFreeSpce) {
            return;
        }

        Context context = APP.getAppContext();
        if (context == null) {
            return;
        }

        for (int i = 0; i < size; i++) {
            FileDownloadInfor newProperty = downloadPropertys.get(i);
            String saveDir = newProperty.getFilePath();
            if (FILE.isExist(saveDir)) {
                continue;
            }
            DownloadRequestParams params = newProperty.mFileInforExt;
            boolean isPluginDiff = params.isPlugin() && saveDir.endsWith(".diff");
            if ((isPluginDiff || netWorkType == 3) && newProperty.mDownload_INFO.downloadStatus != 1) {

                boolean needStart = true;
                // For a ".diff" path, the entry is not started when the same path without the
                // suffix exists. For example, "a/b.zip.diff" checks "a/b.zip".
                if (saveDir != null && saveDir.endsWith(".diff")) {
                    int index = saveDir.lastIndexOf(".diff");
                    String oldPath = saveDir.substring(0, index);
                    if (FILE.isExist(oldPath)) {
                        needStart = false;
                    }
                }

                // It is also skipped when ApkPackageUtil reports that the package is installed at
                // the entry's version code.
                needStart = needStart && !ApkPackageUtil.isInstalled(context, newProperty.mFileInforExt.getPackageName(), newProperty.mFileInforExt.getVersionCode());
                if (needStart) {
                    startDownloadTask(saveDir);
                }
            }
        }
    }

    /**
     * For each type 8 entry, a downloaded file is patched (for diffs), validated and installed
     * when its meta version is new enough; otherwise the file is deleted. Entries that are
     * installed or out of date are cancelled, and the rest are started unless at status 1.
     */
    public static final void verifyPluginDownloads() {
        final int type = 8;
        final ArrayList<FileDownloadInfor> downloadPropertys = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(type);
        final int size = downloadPropertys == null ? 0 : downloadPropertys.size();

        Context context = APP.getAppContext();
        if (context == null) {
            return;
        }

        for (int i = 0; i < size; i++) {
            FileDownloadInfor newProperty = downloadPropertys.get(i);
            String saveDir = newProperty.getFilePath();
            // -1 stands for "not present", so any real plugin version compares above it.
            double defaultPluginVerison = -1;
            double installedPluginVersion = -1;
            if (PluginManager.getInstalledPlugin().containsKey(newProperty.mFileName)) {
                installedPluginVersion = PluginManager.getInstalledPlugin().get(newProperty.mFileName).getVersion();
            }
            if (PluginManager.getDefaultPlugin().containsKey(newProperty.mFileName)) {
                defaultPluginVerison = PluginManager.getDefaultPlugin().get(newProperty.mFileName);
            }
            boolean needRemove = false;

            // The diff branch is chosen by the isDiffUpdate flag in the params, not by the file
            // name.
            if (!TextUtils.isEmpty(newProperty.mFileInforExt.get("isDiffUpdate"))) {
                if (!FILE.isExist(saveDir)) {
                    needRemove = false;
                } else {
                    // PatchUtil.patch gets the plugin APK path, the full zip path and the
                    // downloaded diff; the diff file is deleted straight after.
                    PatchUtil.patch(PluginUtil.getAPKPath(newProperty.mFileName), PluginUtil.getZipPath(newProperty.mFileName), saveDir);
                    FILE.deleteFileSafe(new File(newProperty.getFilePath()));

                    //补丁合成失败时改为全量下载
                    if (!FILE.isExist(PluginUtil.getZipPath(newProperty.mFileName))) {
                        redownloadPlugin(newProperty);
                        // Returning here leaves later entries unchecked in this call; the
                        // verifyPluginDownloads call inside redownloadPlugin covers them.
                        return;
                    }
                    PackageInfo info = IreaderApplication.getInstance().getPackageManager()
                            .getPackageArchiveInfo(PluginUtil.getZipPath(newProperty.mFileName), PackageManager.GET_META_DATA);
                    if (info == null || info.applicationInfo == null) {
                        //加载错误但是包在，直接删除
                        FILE.deleteFileSafe(new File(PluginUtil.getZipPath(newProperty.mFileName)));
                        redownloadPlugin(newProperty);
                        return;
                    }

                    // Installation needs a meta version at least the entry version and above both
                    // the default and installed versions. For example, with entry 3.0, default 2.0
                    // and installed 2.5, meta 3.0 installs, while meta 2.5 deletes the file.
                    AssetPlugin plugin = (AssetPlugin) PluginFactory.createPlugin(newProperty.mFileName);
                    Plug_Manifest mf = plugin.getPluginMeta();
                    if (mf != null && mf.getVersion() >= newProperty.mVersion && mf.getVersion() > defaultPluginVerison
                            && mf.getVersion() > installedPluginVersion) {
                        PluginInstaller.getInstance().install(plugin, newProperty);
                        needRemove = true;
                    } else {
                        FILE.deleteFileSafe(new File(saveDir));
                    }
                }
            } else {
                if (!FILE.isExist(saveDir)) {
                    needRemove = false;
                } else {
                    AbsPlugin plugin = PluginFactory.createPlugin(newProperty.mFileName);
                    Plug_Manifest mf = plugin.getPluginMeta();
                    if (mf != null && mf.getVersion() >= newProperty.mVersion && mf.getVersion() > defaultPluginVerison
                            && mf.getVersion() > installedPluginVersion) {
                        PluginInstaller.getInstance().install(plugin, newProperty);
                        needRemove = true;
                    } else {
                        FILE.deleteFileSafe(new File(saveDir));
                    }
                }
            }

            // The versions were read before any install in this iteration. An entry not newer than
            // the installed or default plugin is therefore removed, whether or not a file exists.
            if (newProperty.mVersion <= installedPluginVersion || newProperty.mVersion <= defaultPluginVerison) {
                needRemove = true;
            }

            // Cancel with true drops the entry. Otherwise the entry is restarted, including after
            // its file was just deleted for a failed version check.
            if (needRemove) {
                FileDownloadManager.getInstance().cancel(newProperty.getFilePath(), true);
            } else {
                if (newProperty.mDownload_INFO.downloadStatus == 1) {
                    continue;
                }
                startDownloadTask(saveDir);
            }
        }
    }

    /**
     * fontExist comes from KEY_FONT_LIST. Without it the type 1 list is fetched; with it, queued
     * type 1 entries resume, or the list is fetched when none are queued. Type 7 is handled the
     * same way, except that fetching needs network type 3.
     */
    public static final void startAutoDownloadTasks(boolean fontExist) {
        if (!fontExist) {
            loadFontList();
        } else {
            // Any type 1 entries found are started through startQueuedDownloads, which applies its
            // own network and storage checks.
            ArrayList<FileDownloadInfor> downloadingFont = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(1);
            if ((downloadingFont == null ? 0 : downloadingFont.size()) == 0) {
                loadFontList();
            } else {
                startQueuedDownloads(downloadingFont);
            }
        }

        // With type 7 entries already queued, they are started directly and no new list is
        // fetched.
        final ArrayList<FileDownloadInfor> downloadPropertys = FileDownloadManager.getInstance()
                .getFileAutoDownloadPropertys(7);
        int size = downloadPropertys != null ? downloadPropertys.size() : 0;
        if (size == 0) {
            final int netWorkType = Device.getNetType();
            // 如果当前网络不是wifi,则不自动下载
            if (netWorkType != 3) {
                return;
            }
            FontDownloadTask jsonDownloadTask = new FontDownloadTask(new FontDownloadTask.FontDownloadListener() {
                @Override
                public void onResult(int type, ArrayList<FileDownloadInfor> downloadList) {
                    startQueuedDownloads(downloadList);
                }
            });
            jsonDownloadTask.start(7, true);
        } else {
            startQueuedDownloads(downloadPropertys);
        }
    }

    /**
     * If KEY_FONT_LIST is not set, every type 1 entry is cancelled with a third argument of false
     * before any new fetch. The flag value read here is captured for the delayed run.
     */
    public static final void scheduleAutoDownload() {
        final boolean fontExist = SPHelperTemp.getInstance().getBoolean("KEY_FONT_LIST", false);
        if (!fontExist) {
            ArrayList<FileDownloadInfor> downloadingFont = FileDownloadManager.getInstance()
                    .getFileAutoDownloadPropertys(1);
            if (downloadingFont != null && downloadingFont.size() > 0) {
                for (int i = 0; i < downloadingFont.size(); i++) {
                    FileDownloadInfor info = downloadingFont.get(i);
                    if (info != null && info.mDownload_INFO != null) {
                        FileDownloadManager.getInstance().cancel(info.mDownload_INFO.filePathName, true, false);
                    }
                }
            }
        }

        // The 180000 ms delay is only scheduled when canAutoDownloadFont passes, and network is
        // not checked again when the delay ends.
        if (!canAutoDownloadFont()) {
            return;
        }

        // 延迟三分钟后开始自动下载
        IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAutoDownloadTasks(fontExist);
            }

        }, 180000L);
    }

    /**
     * Does nothing without an app context or a manager entry for the path. It starts the entry's
     * own filePathName, which may differ from the lookup key.
     */
    private static void startDownloadTask(String path) {
        final Context context = APP.getAppContext();
        FileDownloadInfor newProperty = FileDownloadManager.getInstance().getProperty(path);
        if (context != null && newProperty != null) {
            FileDownloadManager.getInstance().start(newProperty.mDownload_INFO.filePathName);
            showDownloadPrompt(newProperty);
        }
    }

    /**
     * Only non-null entries are copied. Type 1 entries whose file exists are marked status 4 on
     * the shared object, even if the network check then returns early.
     */
    private static void startQueuedDownloads(ArrayList<FileDownloadInfor> downloadPropertys) {
        ArrayList<FileDownloadInfor> copyInforList = new ArrayList<FileDownloadInfor>();
        int infoCount = downloadPropertys == null ? 0 : downloadPropertys.size();
        for (int i = 0; i < infoCount; i++) {
            FileDownloadInfor tmp = downloadPropertys.get(i);
            if (tmp != null) {
                // font
                if (tmp.mType == 1) {
                    final String saveDir = tmp.getFilePath();
                    if (FILE.isExist(saveDir)) {
                        tmp.mDownload_INFO.downloadStatus = 4;
                    }
                }
                copyInforList.add(tmp);
            }
        }
        // Nothing starts unless the network type is 3, and the status changes above are kept
        // anyway.
        int netWorkType = Device.getNetType();
        if (netWorkType != 3) {
            return;
        }

        int size = copyInforList.size();
        // This uses the same -1 sentinel and single storage check as startAutoDownload. Entries
        // whose file already exists are not counted, and are paused if at status 1.
        double downloadSize = -1;
        for (int i = 0; i < size; i++) {
            FileDownloadInfor signalInfor = copyInforList.get(i);

            if (!FILE.isExist(signalInfor.getFilePath())) {
                final double tmpSize = getSizeMb(signalInfor);
                downloadSize += tmpSize;
            } else {
                // 文件已存在,暂停正在进行的下载
                if (signalInfor.mDownload_INFO.downloadStatus == 1) {
                    FileDownloadManager.getInstance().pause(signalInfor.getFilePath());
                }
            }
        }
        boolean hasFreeSpce = hasEnoughStorage(downloadSize);
        if (downloadSize == -1 || !hasFreeSpce) {
            return;
        }

        for (int i = 0; i < size; i++) {
            FileDownloadInfor newProperty = copyInforList.get(i);
            int type = newProperty.mType;

            // Only type 7 and type 1 entries are started; other types in the list still count
            // toward the size total.
            if ((type == 7 || type == 1)) {
                final String saveDir = newProperty.getFilePath();
                if (FILE.isExist(saveDir)) {
                    continue;
                }
                if (newProperty.mDownload_INFO.downloadStatus != 1) {
                    autoDownloading = true;
                    startDownloadTask(saveDir);
                }
            }
        }
    }

    /**
     * The download page opens on the current activity only when the params ask for it and the
     * entry is not automatic.
     */
    private static void showDownloadPrompt(FileDownloadInfor info) {
        if (info != null && info.mFileInforExt != null) {
            DownloadRequestParams params = info.mFileInforExt;
            if (params.needShowDownloadPage()) {
                if (!info.mAutoDownload) {
                    Plugin.startDownload(APP.getCurrActivity(), null);
                }
            }
        }
    }

}
