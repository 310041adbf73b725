/*
 * Tracks the download and install state of the TTS plugin through one process-wide instance.
 * Plugin metadata is loaded at construction from a cached server response or a bundled asset, can
 * be refreshed from the server by startDownloadTTS, and is kept in fileDownloadInfor. The
 * downloadTTS entry points turn that metadata into a record registered with FileDownloadManager,
 * and either start a new download or reuse a package already on disk. getDownloadStatus rebuilds
 * one shared TTSDownloadBean through invalidateStatus and invalidateFinish, and these also start
 * plugin installation when a package is present. All methods read and write the same instance
 * fields without locking.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.Slide.SlideRow;
import com.torbedor.iReader.Slide.SlideRowChildren;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.DownloadRequestParams;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;

import org.json.JSONObject;

public class TTSDownloadUtil {

    /**
     * Marked volatile so the double-checked locking in instance() publishes a fully built object
     * to other threads.
     */
    private volatile static TTSDownloadUtil instance;
    /**
     * Shared status bean returned by getDownloadStatus. It is created lazily there, and
     * invalidateStatus updates it only when it is non-null.
     */
    private TTSDownloadBean                 ttsDownloadBean;
    /**
     * When set and its mVersion parses as a number, that version replaces the plugin's newest
     * version as the baseline in invalidateFinish.
     */
    private SlideRowChildren                slideRowTts;
    /**
     * Parsed at construction and replaced after each successful server response in
     * startDownloadTTS. It stays null when no content could be parsed.
     */
    private FileDownloadInfor fileDownloadInfor;

    private TTSDownloadUtil() {
        // Below API 23 the bundled tts5.json is always used. From 23 up, the response cached by
        // startDownloadTTS under "tts_plug_server_content" is preferred, and bundled tts.json is
        // used when nothing is cached.
        String content =  Build.VERSION.SDK_INT < 23 ? Util.readStringFromAssets("tts5.json"):  SPHelperTemp.getInstance().getString("tts_plug_server_content", "");
        if(TextUtils.isEmpty(content) && Build.VERSION.SDK_INT >=23 ){
            content = Util.readStringFromAssets("tts.json");
        }
        // Parse failures are swallowed here, which leaves the field null.
        fileDownloadInfor = getFileDownloadInfoFromJson(content);
    }

    //单例模式
    public static TTSDownloadUtil instance() {
        // The unsynchronized check avoids taking the lock once the instance exists. The second
        // check inside the lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (TTSDownloadUtil.class) {
                if (instance == null) {
                    instance = new TTSDownloadUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Forces status 4 and re-registers the record with the manager. It is skipped when the status
     * is already 4, so no redundant add happens.
     */
    private void fixDownloadStatus(FileDownloadInfor info) {
        if (info != null && info.mDownload_INFO.downloadStatus != 4) {
            info.mDownload_INFO.downloadStatus = 4;
            FileDownloadManager.getInstance().add(info);
        }
    }

    //修改下载的状态
    private int invalidateFinish(FileDownloadInfor fileProperty) {
        // Maps a record with status 4 or 5 to a display status. The baseline version is the
        // plugin's newest version, or -1 when the record is null, and slideRowTts.mVersion
        // overrides it when it parses (for example "2.5" gives 2.5). Only CRC-checked records with
        // a creatable plugin are classified. An update that is not download-only returns 5 while
        // the installer is busy and 7 otherwise. An installed plugin that is not download-only
        // returns 6. An existing package file starts installation and returns 5. Otherwise the
        // record is reset and re-evaluated. Every other path returns 0.
        double versionTTS = fileProperty == null ? -1 : PluginUtil.getPluginNewestVersion(fileProperty.mFileName);
        try {
            if (slideRowTts != null) {
                if (!TextUtils.isEmpty(slideRowTts.mVersion)) {
                    versionTTS = Double.parseDouble(slideRowTts.mVersion);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
            if (fileProperty != null && fileProperty.isCRC()) {
                AbsPlugin plugin = PluginFactory.createPlugin(fileProperty.mFileName);
                if (plugin != null) {
                    if (plugin.hasUpdate(versionTTS) && !fileProperty.isIsOnlyDownload()) {
                        fixDownloadStatus(fileProperty);
                        if (PluginInstaller.getInstance().isInstalling(plugin)) {
                            return 5;
                        }
                        return 7;
                    } else if (plugin.isInstall(0, false) && !fileProperty.isIsOnlyDownload()) {
                        fixDownloadStatus(fileProperty);
                        return 6;
                    } else if (FILE.isExist(FileDownloadConfig.getDownloadFullPath(fileProperty.mFileName))) {
                    PluginInstaller.getInstance().install(plugin, fileProperty);
                    return 5;
                    } else {
                        fileProperty.mDownload_INFO.reset();
                        invalidateStatus(fileProperty);
                    }
                }
            }
        return 0;
    }

    /**
     * With a null record, the local plugin is used to rebuild one. An old-location zip is moved to
     * the new path, and an installed plugin or an existing zip yields a status-4 record copied
     * from fileDownloadInfor.
     */
    private void invalidateStatus(FileDownloadInfor fileProperty) {
        //未传入下载信息时，根据本地插件生成下载实体
        if (fileProperty == null) {
            String path = FileDownloadConfig.getDownloadFullPath("plugin_tts");
            if (!FILE.isExist(path)) {
                //旧版本路径中的插件包迁移至新版下载路径
                if (FILE.isExist(PluginUtil.getOldVersionZipPath("plugin_tts"))) {
                    FILE.rename(PluginUtil.getOldVersionZipPath("plugin_tts"), path);
                }
            }

            //如果已经存在TTS插件，则添加至下载实体类
            AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
            if (plugin.isInstall(0, false) || FILE.isExist(path)) {
                fileProperty = addChildren2Download(fileDownloadInfor);
                if(fileProperty!=null) {
                    fileProperty.mDownload_INFO.downloadStatus = 4;
                    FileDownloadManager.getInstance().add(fileProperty,4);
                }
            }

        }

        if (fileProperty != null) {
            if (ttsDownloadBean != null) {
                // The bean stores progress times 100, rounded up, as a string; a progress of 0.423
                // becomes ceil(42.3) = 43, stored as "43".
                float progress = DOWNLOAD_INFO.createDownloadProgress(fileProperty.mDownload_INFO.fileTotalSize, fileProperty.mDownload_INFO.downloadSize);
                ttsDownloadBean.setProgress(String.valueOf((int) Math.ceil(progress * 100)));
            }

            int status = fileProperty.mDownload_INFO.downloadStatus;
            // Statuses 4 and 5 are reclassified by invalidateFinish, which may also register or
            // install. Any other status reaches the bean unchanged.
            if (status == 4 || status == 5) {
                status = invalidateFinish(fileProperty);
            }


            if (ttsDownloadBean != null) {
                ttsDownloadBean.setStatus(status);
            }

        }

    }

    /**
     * Reconciles the manager's record at the plugin_tts path with the given metadata. With no
     * record, a package on disk is registered as status 4 and evaluated, and otherwise a new
     * download starts from info. With an existing record, status 0 or 2 restarts the download, and
     * a download-only record, or one that is not finished or has no update, is only re-evaluated
     * when at status 4. Anything else is cancelled and downloaded again.
     */
    public void downloadTTS(FileDownloadInfor info) {
        String path = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        FileDownloadInfor fileProperty = FileDownloadManager.getInstance().getProperty(path);
        LOG.D("ttttt","fileProperty:"+(fileProperty == null ? null : fileProperty.mDownloadURL));
        if (fileProperty == null) {
            try {
                // zipName is the last path segment. The catch covers a substring failure, so the
                // migration step is skipped instead of aborting the call.
                String zipName = path.substring(path.lastIndexOf(File.separator) + 1);
                if (!FILE.isExist(path)) {
                    if (FILE.isExist(PluginUtil.getOldVersionZipPath(zipName))) {
                        FILE.rename(PluginUtil.getOldVersionZipPath(zipName), path);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                LOG.e(e);
            }

            if (FILE.isExist(path)) {
                if (info != null) {
                    setIsTTSOnlyDownload(info);
                    info.mDownload_INFO.downloadStatus = 4;
                    FileDownloadManager.getInstance().add(info, 4);
                    invalidateStatus(info);
                }
            } else {
                if (info != null) {
                    //本地没有可安装的包,就创建一个进行下载
                    FileDownloadInfor fileDownloadInfor = addChildren2Download(info);
                    startDownloadFile(fileDownloadInfor);
                }
            }
        } else {
            AbsPlugin plugin = PluginFactory.createPlugin(fileProperty.mFileName);
            int status = fileProperty.mDownload_INFO.downloadStatus;
            if (status == 0 ||
                    status == 2) {
                // Inside this branch the cancel runs only for status 0. A status-2 record is
                // restarted without cancelling first.
                if (fileProperty.mDownload_INFO.downloadStatus != 2) {
                    FileDownloadManager.getInstance().cancel(path, true);
                }
                if (info != null) {
                    startDownloadFile(addChildren2Download(info));
                }
            } else if (fileProperty.isIsOnlyDownload() || status != 4 || plugin == null || !plugin.hasUpdate(PluginUtil.getPluginNewestVersion(fileProperty.mFileName))) {
                if (fileProperty.mDownload_INFO.downloadStatus == 4) {
                    invalidateStatus(fileProperty);
                }
            } else {
                // Reached only for a status-4 record that is not download-only and whose plugin
                // reports an update, so the old record is always cancelled before the fresh
                // download.
                if (fileProperty.mDownload_INFO.downloadStatus != 2) {
                    FileDownloadManager.getInstance().cancel(path, true);
                }
                if (info != null) {
                    startDownloadFile(addChildren2Download(info));
                }
            }
        }
    }

    /**
     * 启动下载
     * @param properties 下载实体
     */

    private void startDownloadFile(FileDownloadInfor properties) {
        // When add returns null nothing starts. The start is keyed by the file path of the record
        // the manager holds.
        FileDownload download = FileDownloadManager.getInstance().add(properties);
        if (download != null) {
            FileDownloadManager.getInstance().start(download.mFileProperty.getFilePath());
        }
    }

    /**
     * 获取TTS服务器信息
     * @return TTS对应在数据的实体
     */
    public SlideRowChildren getTTSPluginData() {
        // Linear scan for the first child named "plugin_tts". The result is null when no slide row
        // exists or nothing matches.
        SlideRowChildren row = null;
        SlideRow mSlideRow = SlideManager.getInstance().getSlideRow();
        if (mSlideRow != null) {
            for (SlideRowChildren tem : mSlideRow.mArrayList) {
                if (tem.mName.equals("plugin_tts")) {
                    row = tem;
                    break;
                }
            }
        }
        return row;
    }

    public TTSDownloadBean getDownloadStatus(FileDownloadInfor info) {
        // The test is "plugin_tts".contains(name), so substrings such as "tts" also match. A null
        // info is accepted too and takes the local-rebuild path in invalidateStatus. Any other
        // name returns null and leaves the bean untouched.
        if (info ==null || "plugin_tts".contains(info.mFileName)) {
            if (ttsDownloadBean == null) {
                ttsDownloadBean = new TTSDownloadBean();
            }
            invalidateStatus(info);
        } else if (info != null) {
            return null;
        }
        return ttsDownloadBean;
    }

    public void changeDownloadStatus() {
        // Acts only when the shared bean reports status 1. The manager call is keyed by the
        // plugin_tts download path.
        if (ttsDownloadBean != null && ttsDownloadBean.getStatus() == 1) {
            FileDownloadManager.getInstance().changeStatus(FileDownloadConfig.getDownloadFullPath("plugin_tts"));
        }
    }

    public FileDownloadInfor getFileDownloadInfor() {
        return fileDownloadInfor;
    }
    /**
     * json 数据 解析
     */
    private FileDownloadInfor getFileDownloadInfoFromJson(String content) {
        // The content must be JSON with a "body" object. Empty content or any exception, including
        // a missing body or a bad version, gives null.
        FileDownloadInfor fileDownloadInfor = null;
            if (!TextUtils.isEmpty(content)) {
                try {
                    fileDownloadInfor = parseDownloadInfo(new JSONObject(content).optJSONObject("body"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        return fileDownloadInfor;
    }
    /**
     * 从服务端获取语音合成插件下载信息
     */
    public void startDownloadTTS(final OnPluginInfoDownLoadListener onPluginInfoDownLoadListener) {
        // Below API 23 no request is sent and the listener is never called, matching the
        // constructor's use of bundled tts5.json there.
        if(Build.VERSION.SDK_INT < 23 ){
            return;
        }
        // The query asks for plugin id 4 at version 0 with refresh=1 and the app package name.
        // appendURLParam then adds further shared parameters.
        StringBuilder sbUrl = new StringBuilder(URL.URL_CLIENT_PLUGIN);
        sbUrl.append("?");
        sbUrl.append("plugin_id=");
        sbUrl.append("4");//TTS插件id
        sbUrl.append("&plugin_version=");
        sbUrl.append(0);
        sbUrl.append("&refresh=");
        sbUrl.append("1");
        sbUrl.append("&package=");
        sbUrl.append(APP.getPackageName());

        // 请求服务器
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel abstractChannel, int event, Object data) {
                switch (event) {
                    case 0:
                        // The failure toast is shown only when a listener was passed, so the
                        // constructor-independent silent calls stay quiet.
                        if (onPluginInfoDownLoadListener != null) {
                            PluginRely.showToast("朗读插件下载失败，请稍后重试");
                        }
                        break;
                    case 5:
                        if (data instanceof String) {
                            try {
                                String result = (String) data;
                                LOG.D("ttttt","result:"+result);
                                JSONObject json = new JSONObject(result);
                                int code = json.optInt("code", -1);
                                // Only code 0 is accepted, and a missing code defaults to -1 and
                                // is ignored. The field is replaced, its version is stored, and
                                // the listener is notified before the raw response is cached for
                                // the next construction.
                                if (code == 0) {
                                    fileDownloadInfor = parseDownloadInfo(json.optJSONObject("body"));
                                    SPHelperTemp.getInstance().seFloat("tts_plug_server_version", (float) fileDownloadInfor.mVersion);
                                    if (onPluginInfoDownLoadListener != null) {
                                        onPluginInfoDownLoadListener.onPluginInfoDownLoad(fileDownloadInfor);
                                    }
                                    SPHelperTemp.getInstance().setString("tts_plug_server_content",result);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        httpChannel.getUrlString(URL.appendURLParam(sbUrl.toString()));
    }


    public interface OnPluginInfoDownLoadListener {
        void onPluginInfoDownLoad(FileDownloadInfor fileDownloadInfor);
    }

    // 对json解析得到的语音合成插件下载所需信息
    private FileDownloadInfor parseDownloadInfo(JSONObject json) {
        // Type "4" is renamed to "plugin_tts" and other types are kept as-is. The version must
        // parse as a double, otherwise Double.valueOf throws to the caller. downloadType defaults
        // to "1". The plugin directory is created before the record is built at PluginUtil's zip
        // path, and the record is flagged for auto-download.
        String pluginName = json.optString("type");
        if (pluginName.equals("4")) {
            pluginName = "plugin_tts";
        }
        String versionStr = json.optString("version");
        String type = json.optString("downloadType", "1");
        String url = json.optString("downloadUrl", "");
        String showName = json.optString("showName", "");
        DownloadRequestParams params = new DownloadRequestParams();
        params.put("downloadtype", type);
        String path = PluginUtil.getZipPath(pluginName);
        FILE.createDir(PluginUtil.getPlugDir(pluginName));
        double version=Double.valueOf(versionStr);
        FileDownloadInfor fileDownloadInfor = new FileDownloadInfor(17, path, 0, url, "", pluginName, "", "", "", "", version, showName, true, params);
        fileDownloadInfor.mAutoDownload = true;
        return fileDownloadInfor;
    }

    /**
     * Builds a record at the download path from a slide row, carrying its CRC and apply version. A
     * non-numeric mVersion is logged and gives null.
     */
    private FileDownloadInfor addChildren2Download(SlideRowChildren slideRow) {
        FileDownloadInfor fileProperty = null;
        try {
            double version = Double.parseDouble(slideRow.mVersion);
            LOG.D("ttttt","version:"+version);
            LOG.D("ttttt",slideRow.mURL);
            fileProperty = new FileDownloadInfor(17, FileDownloadConfig.getDownloadFullPath(slideRow.mName), 0,
                    slideRow.mURL, slideRow.mIconURL, slideRow.mName, "", slideRow.mApplyVersion, slideRow.mCRC, "", version, slideRow.mShowName, true, null);
            fileProperty.mCRC = slideRow.mCRC;
            setIsTTSOnlyDownload(fileProperty);
        } catch (Exception e) {
            LOG.e(e);
        }

        return fileProperty;

    }

    /**
     * Copies URL, icon, name, version, show name and CRC. The path is recomputed with
     * getDownloadFullPath, so a record built by parseDownloadInfo moves to the download path. A
     * null input is caught and gives null.
     */
    private FileDownloadInfor addChildren2Download(FileDownloadInfor fileDownloadInfor) {
        FileDownloadInfor fileProperty = null;
        try {
            double version = fileDownloadInfor.mVersion;
            fileProperty = new FileDownloadInfor(17, FileDownloadConfig.getDownloadFullPath(fileDownloadInfor.mFileName), 0,
                    fileDownloadInfor.mDownloadURL, fileDownloadInfor.mIConURL, fileDownloadInfor.mFileName, "", "", "", "", version, fileDownloadInfor.mShowName, true, null);
            fileProperty.mCRC = fileDownloadInfor.mCRC;
            setIsTTSOnlyDownload(fileProperty);
        } catch (Exception e) {
            LOG.e(e);
        }

        return fileProperty;

    }

    /**
     * The download-only flag mirrors TTSEntryUtils.isInTTS() at the moment of the call.
     */
    private void setIsTTSOnlyDownload(FileDownloadInfor mFileProperty) {
        if (mFileProperty == null) {
            return;
        }
            mFileProperty.setIsOnlyDownload(TTSEntryUtils.isInTTS());
    }
    /**
     * The pending dialog is dismissed with a delay unless the TTS player is showing. Cached
     * metadata is registered and reconciled at once. Without it, the server is queried and the
     * flow continues in addAndDownload once a response parses.
     */
    public void downloadTTS() {
        if(!TTSilentSDownloadManager.getInstance().isTTSPlayerShowing()){
            TTSilentSDownloadManager.getInstance().dismissDialogDelayed();
        }
        if(fileDownloadInfor!=null){
            setIsTTSOnlyDownload(fileDownloadInfor);
            FileDownload download = FileDownloadManager.getInstance().add(fileDownloadInfor);
            if (download != null) {
                downloadTTS(download.mFileProperty);
            }
        } else {
            startDownloadTTS(new OnPluginInfoDownLoadListener() {
                @Override
                public void onPluginInfoDownLoad(FileDownloadInfor fileDownloadInfor) {
                    addAndDownload(fileDownloadInfor);
                }
            });
        }

    }

    /**
     * Callback target for the server response. It repeats the cached-metadata branch: set the
     * download-only flag, register, then reconcile the manager's record.
     */
    private void addAndDownload(FileDownloadInfor fileDownloadInfor) {
        setIsTTSOnlyDownload(fileDownloadInfor);
        FileDownload download = FileDownloadManager.getInstance().add(fileDownloadInfor);
        if (download != null) {
            downloadTTS(download.mFileProperty);
        }
    }
}
