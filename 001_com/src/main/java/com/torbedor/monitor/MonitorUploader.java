/*
 * Builds and starts upload jobs for monitoring logs. Each factory points a LogUploader at one log
 * directory, a target URL and an event name, then loads an option Bundle that asks for compression
 * and encryption and caps the number of files. The HTTP-channel error job reads its URL and size
 * cap lazily from SPHelper and caches them in static fields, while the user-feedback job always
 * uses URL.URL_LOG_AGENT. uploadMonitorLogs runs the feedback upload on a named background thread
 * and can parse a monitor config file before it.
 */
package com.torbedor.monitor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import app.event.EventNames;
import report.ErrorReporter;

import java.io.FileInputStream;
import java.io.InputStream;

public class MonitorUploader {
    // 异常等级
    public final static int LEVEL_NONE = 0;
    public final static int LEVEL_WARN = 1;
    public final static int LEVEL_ERROR = 2;
    public final static int LEVEL_FATAL = 3;

    public static final String EMPTY_STRING = "";
    public static final int DEFAULT_MAX_SIZE = 100 * 1024;
    public static String uploadUrl;
    public static int maxSize;

    /**
     * Reads the cap from SPHelper on first use, defaulting to 100 * 1024 = 102400. Only a positive
     * value is kept, so a stored value of 0 or below is read again on every call.
     */
    public static int getMaxSize() {
        if (maxSize <= 0) {
            maxSize = SPHelper.getInstance().getInt(KEY_CHANNEL_ERR_MAXSIZE, DEFAULT_MAX_SIZE);
        }
        return maxSize;
    }

    /**
     * 日志上传地址
     * cloud config key:mt_channel_err_upload_url
     */
    protected static String getUploadUrl() {
        // A null or empty cached URL triggers a read from SPHelper with DEFAULT_UPLOAD_URL as the
        // fallback. Once a non-empty value is held, it is reused for the rest of the process.
        if (TextUtils.isEmpty(uploadUrl)) {
            uploadUrl = SPHelper.getInstance().getString(KEY_CHANNEL_ERR_UPLOAD_URL, DEFAULT_UPLOAD_URL);
        }
        return uploadUrl;
    }

    public static final String INNER_CONFIG_FILE = "inner_monitor_config.txt";
    @SuppressLint("SdCardPath")
    public static final String SDCARD_CONFIG_PATH = "/sdcard/monitor.conf";
    public static final String UPLOAD_THREAD_NAME = "Thread_MonitorUpload";
    public static final String KEY_CHANNEL_ERR_TIMEOUT = "mt_channel_err_timeout";
    public static final String KEY_CHANNEL_ERR_UPLOAD_URL = "mt_channel_err_upload_url";
    public static final String KEY_CHANNEL_ERR_MAXSIZE = "mt_channel_err_maxsize";
    public static final String KEY_CHANNEL_ERR_UPLOAD_ENABLE = "mt_channel_err_upload_enable";
    public static final String DEFAULT_UPLOAD_URL = URL.URL_LOG_AGENT;
    /**
     * 生成元数据参数
     */
    private static final Bundle createMetaBundle(String metaData) {
        // Options for the user-feedback upload. metaData travels with the logs and at most 2 files
        // are taken. Unlike the channel-error bundle, no maxSize is set.
        Bundle bundle = new Bundle();
        bundle.putString("metaData", metaData);
        bundle.putBoolean("compress", true);
        bundle.putBoolean("encrypt", true);
        bundle.putInt("maxFiles", 2);
        return bundle;
    }

    /**
     * Options for the channel-error upload. It allows 3 files and takes its size cap from
     * getMaxSize, which may read SPHelper on its first call.
     */
    private static final Bundle createChannelErrBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("compress", true);
        bundle.putBoolean("encrypt", true);
        bundle.putInt("maxFiles", 3);
        bundle.putInt("maxSize", getMaxSize());
        return bundle;
    }

    /**
     * 程序运行时上传
     * 用户反馈
     *
     * @param metaData
     * @return
     */
    public static final LogUploader createUploadTask(String metaData) {
        // Unlike createChannelErrTask, this always posts to URL.URL_LOG_AGENT and reads the
        // monitor log path. Its listener does not delete local files after the upload.
        LogUploader uploader = new LogUploader(PATH.getMonitorLogPath(), EMPTY_STRING, URL.URL_LOG_AGENT, EventNames.userFeedback);
        uploader.setUploadListener(new LogUploader.UploadListener() {
            // Resolved once, when the listener is built. If APP's handler is not a
            // MonitorQueueHandler, both callbacks do nothing.
            private MonitorQueueHandler monitorQueueHandler = APP.getMonitorQueueHandler() instanceof MonitorQueueHandler
                    ? (MonitorQueueHandler) APP.getMonitorQueueHandler() : null;

            @Override
            public void onUploadStart(LogUploader loguploader) {
                if (monitorQueueHandler != null) {
                    monitorQueueHandler.onUploadStarted();
                }
            }

            @Override
            public void onUploadFinished(LogUploader loguploader, boolean success) {
                if (monitorQueueHandler != null) {
                    monitorQueueHandler.onUploadFinished();
                }
            }
        });
        // Config is loaded after the listener is attached, so the uploader is fully set up before
        // the caller invokes upload.
        uploader.loadConfig(createMetaBundle(metaData));
        return uploader;
    }

    /**
     * http通道使用，上传成功后删除本地日志
     *
     * @return
     */
    public static final LogUploader createChannelErrTask() {
        // If building or configuring throws, the Throwable is only printed. The return is then
        // null, or an uploader whose config did not load, so callers must handle null.
        LogUploader uploader = null;
        try {
            uploader = new LogUploader(PATH.getMonitorHttpChannelErrLogPath(), EMPTY_STRING, getUploadUrl(), EventNames.networkingException);
            uploader.setUploadListener(new LogUploader.UploadListener() {

                @Override
                public void onUploadStart(LogUploader loguploader) {

                }

                @Override
                public void onUploadFinished(LogUploader loguploader, boolean success) {
                    // Deletes every file in the error-log directory only after a successful
                    // upload, so a failed upload keeps its logs for a later attempt.
                    if (success) {
                        FILE.deleteFilesInDirectory(PATH.getMonitorHttpChannelErrLogPath());
                    }
                }
            });
            uploader.loadConfig(createChannelErrBundle());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return uploader;
    }

    /**
     * 上传监测日志
     * 用户反馈
     */
    public static final void uploadMonitorLogs(final boolean loadConfigFile) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUploader uploader = null;
                try {

                    // The file on external storage takes priority over the bundled asset.
                    // Whichever is used, its text goes to MonitorConfigReader.parseConfig before
                    // the upload starts.
                    if (loadConfigFile) {
                        InputStream in = null;
                        MonitorConfigReader reader = new MonitorConfigReader();
                        if (FILE.isExist(SDCARD_CONFIG_PATH)) {
                            in = new FileInputStream(SDCARD_CONFIG_PATH);
                            reader.parseConfig(Util.readString(in));
                        } else {
                            in = APP.getAppContext().getAssets().open(INNER_CONFIG_FILE);
                            reader.parseConfig(Util.readString(in));
                        }
                    }
                    // Metadata is a one-field JSON object, e.g. user name abc gives
                    // {"user_id":"abc"}. upload runs on this background thread.
                    uploader = createUploadTask("{\"user_id\":\"" + Account.getInstance().getUserName() + "\"" + "}");
                    uploader.upload();
                } catch (Exception e) {
                    // The report carries the uploader's URL when the failure came after the
                    // uploader was created, otherwise an empty string.
                    String url = uploader != null ? uploader.getUploadUrl() : EMPTY_STRING;
                    ErrorReporter.getInstance().reportException(url, e, 0);
                }
            }
        });
        // Named so this thread can be told apart from others. The caller returns at once without
        // waiting for the upload.
        thread.setName(UPLOAD_THREAD_NAME);
        thread.start();
    }
}
