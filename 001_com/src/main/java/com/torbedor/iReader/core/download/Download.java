/*
 * Runs one resumable HTTP file download into a temp file and then moves it to its final path.
 * Callers set it up with init and optional settings such as buffer size, file type and CDN
 * switching, then drive it with start, pause, waiting, cancel or reStart. Each start builds a
 * fresh HttpChannel in initHttp and asks for the bytes after the current temp-file length. One
 * event listener keeps the shared DOWNLOAD_INFO up to date, checks the finished file and renames
 * it. With CDN switching on, a failed check or a channel exception resolves another host through
 * DnsManager and resumes from the same temp file, up to a retry limit, and each host change is
 * recorded in a SwitchCdnLog; outcomes reach every registered DownloadListener2.
 */
package com.torbedor.iReader.core.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.app.Device;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.DATA_ON_RECV;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.OnHttpExceptionListener;
import app.dns.DnsManager;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class Download implements Serializable {
    /**
     * Shared state read and written by the channel listener, switchCdn and every lifecycle method;
     * init must set it before start, pause, waiting or reStart, which use it without a null check.
     */
    public DOWNLOAD_INFO mDownloadInfo;
    public String mCloudTmpPath;
    public boolean mIsDownloadSyncBook;
    /**
     * Within this class only STOP, RUN, PAUSE, WAIT and FINISH are ever assigned; the other codes
     * are for callers.
     */
    public static final int STATUS_STOP = 0;
    public static final int STATUS_RUN = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_WAIT = 3;
    public static final int STATUS_FINISH = 4;
    public static final int STATUS_PROCESS = 5;
    public static final int STATUS_INSTALLED = 6;
    public static final int STATUS_UPDATE = 7;
    public static final int STATUS_LOADING_FEE = 8;
    public static final int STATUS_ERROR = -1;

    public static final int STATUS_START = -2;

    /**
     * Bounds both the channel's own retries when CDN switching is off and the number of host
     * switches when it is on.
     */
    public static final int MAX_RETRY_COUNT = 3;

    private static final long serialVersionUID = -118624299459668687L;

    protected HashMap<String, Object> paramsMap = new HashMap<String, Object>();
    /**
     * httpchannel
     */
    protected HttpChannel mHttpChannel;
    protected String mErrorMsg;
    protected int mFileSize;
    /**
     * Volatile so that channel callbacks, which test it before reporting errors or switching
     * hosts, see a cancel made on another thread.
     */
    private volatile boolean mIsCanceled;

    private boolean mIsEnableSwithCdn;

    private int mRecvBufSize = 0;
    private SwitchCdnLog mSwitchCndLog;
    /**
     * Maps each resolved backup URL to the URL it replaced, so the first switch can log the
     * original address.
     */
    private HashMap<String, String> mSwithRecord = new HashMap<String, String>();
    /**
     * Number of host switches made since the last start or reStart; it is passed to resolveUrl as
     * the attempt index.
     */
    private volatile int mCdnRetryCount;
    /**
     * Base URL from which every backup is resolved; it is captured once on the first failure and
     * then kept, so only the retry index changes between attempts.
     */
    private String mCdnUrl;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mFileType;
    private int mRetryCount;
    protected List<DownloadListener2> mDownloadListenerList;

    public interface DownloadListener2 {
        void onError(String desc);

        void onRecv2(DOWNLOAD_INFO downloadInfo);

        void onPause();

        void onCancel();

        void onFinish();
    }

    /**
     * checkCdn is true for the first request from start or reStart and false after a host switch,
     * so a file fetched from a backup host goes straight to the rename without a second checkFile.
     */
    private void initHttp(final boolean checkCdn) {
        // the work dir must be a directory
        File file = new File(PATH.getWorkDir());
        if (file.exists() && !file.isDirectory()) {
            FILE.delete(PATH.getWorkDir());
        }
        // without range support the temp file cannot be resumed
        if (mDownloadInfo != null && !mDownloadInfo.isRange) {
            // A download without Range support must restart from zero, so the partial bytes are
            // discarded.
            FILE.delete(mDownloadInfo.mTmpFilePath);
        }

        // Every restart and host switch creates a new channel, so the old one is cancelled before
        // it is replaced.
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
            mHttpChannel = null;
        }

        mErrorMsg = "";
        mHttpChannel = new HttpChannel();
        mHttpChannel.setRecvBufSize(mRecvBufSize);
        // With switching on, the channel's own retries are set to zero and recovery is left to
        // host switching; otherwise the channel retries up to 3 times.
        mHttpChannel.setMaxRetryCount(mIsEnableSwithCdn ? 0 : MAX_RETRY_COUNT);
        if (getHeaders() != null) {
            mHttpChannel.setRequestProperty(getHeaders());
        }
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int msgID, Object param) {
                switch (msgID) {
                    case 0:
                        // error
                        if (!mIsCanceled) {
                            // Failures that arrive after a cancel are not reported.
                            mErrorMsg = "EVENT_ON_ERROR=" + (param == null ? "" : param.toString());
                            onError();
                        }
                        break;
                    case 4:
                        // data received
                        DATA_ON_RECV entity = (DATA_ON_RECV) param;
                        // The total is learned once, from the first chunk: the remaining length of
                        // the ranged response plus the bytes already on disk. For example, 4000
                        // bytes held plus 6000 reported gives 10000.
                        if (mDownloadInfo.fileTotalSize == 0) {
                            mDownloadInfo.fileTotalSize = entity.contentLength + mDownloadInfo.fileCurrSize;
                            onFileTotalSize();
                        }
                        // fileCurrSize is the offset at which this request started, so 4000
                        // already held plus 1500 received gives 5500.
                        mDownloadInfo.downloadSize = mDownloadInfo.fileCurrSize + entity.recvLength;
                        break;
                    case 7:
                        // file finished
                        if (!FILE.isExist(mDownloadInfo.mTmpFilePath)) {
                            mErrorMsg = "EVENT_ON_FINISH_FILE,isExist=false,mTmpFilePath=" + mDownloadInfo.mTmpFilePath;
                            onError();
                            return;
                        }

                        boolean flag = true;
                        // Verification runs only on the first request and only when switching is
                        // enabled.
                        if (checkCdn && mIsEnableSwithCdn) {
                            if (TextUtils.isEmpty(mCdnUrl)) {
                                mCdnUrl = TextUtils.isEmpty(httpChannel.getCdnUrl()) ? mDownloadInfo.mDownloadURL : httpChannel.getCdnUrl();
                            }
                            String url = mCdnUrl;
                            flag = checkFile(mDownloadInfo.mTmpFilePath);
                            if (!flag) {
                                // file check failed: try another CDN host
                                url = DnsManager.getInstance().resolveUrl(url, getFileType(), mCdnRetryCount);
                                if (StringUtil.isEmpty(url) || mCdnRetryCount >= MAX_RETRY_COUNT || mIsCanceled) {
                                    if (mSwitchCndLog != null) {
                                        mSwitchCndLog.fixed = 0;
                                        mSwitchCndLog.report();
                                    }
                                    FILE.delete(mDownloadInfo.mTmpFilePath);
                                    mErrorMsg = "EVENT_ON_FINISH_FILE,checkFile=false,mTmpFilePath=" + mDownloadInfo.mTmpFilePath;
                                    onError();
                                    return;
                                } else {
                                    FILE.delete(mDownloadInfo.mTmpFilePath);
                                    mSwithRecord.put(url, mCdnUrl);
                                    switchCdn(url, "com.torbedor.CRCError");
                                    return;
                                }
                            }
                        }

                        // Success after at least one switch is reported with fixed set to 1 and
                        // the backup exceptions cleared; with no switch the log is null and
                        // nothing is reported.
                        if (mSwitchCndLog != null && flag) {
                            mSwitchCndLog.fixed = 1;
                            mSwitchCndLog.backupExceptions = null;
                            mSwitchCndLog.report();
                        }
                        // The temp file is renamed only when its path differs from the final path.
                        // If the rename fails, the temp file is removed and the failure is
                        // reported as an error.
                        if (!mDownloadInfo.mTmpFilePath.equals(mDownloadInfo.filePathName)) {
                            if (!FILE.rename(mDownloadInfo.mTmpFilePath, mDownloadInfo.filePathName)) {
                                FILE.deleteFileSafe(mDownloadInfo.mTmpFilePath);
                                mErrorMsg = "EVENT_ON_FINISH_FILE,rename=false,filePathName=" + mDownloadInfo.filePathName;
                                onError();
                                return;
                            }
                        }
                        onFinish();
                        break;
                    case 8:
                        // range finished
                        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
                        mDownloadInfo.mPercentage = DOWNLOAD_INFO.createProgress(mDownloadInfo.fileTotalSize,
                                mDownloadInfo.fileCurrSize);
                        if (FILE.isExist(mDownloadInfo.mTmpFilePath)) {
                            onRecv();
                        } else {
                            onError();
                            mHttpChannel.cancel();
                        }
                        break;
                    default:
                        break;
                }

            }

        });
    }

    /**
     * Installed only when switching is enabled; it returns true when a host switch has been
     * scheduled and false when it gives up or the download was cancelled.
     */
    private class CdnSwitchExceptionListener implements OnHttpExceptionListener {

        @Override
        public boolean onHttpException(AbsHttpChannel httpChannel, final Throwable cause) {
            if (mIsCanceled) {
                return false;
            }
            if (TextUtils.isEmpty(mCdnUrl)) {
                mCdnUrl = httpChannel.getCdnUrl();
            }
            final String url = mCdnUrl;
            // The backup is resolved and recorded before the limit test. Because the test uses a
            // strict greater-than, a switch is still scheduled when the count equals 3, so the
            // count can reach 4.
            final String resolvedUrl = DnsManager.getInstance().resolveUrl(url, getFileType(), mCdnRetryCount);
            mSwithRecord.put(resolvedUrl, mCdnUrl);
            if (mCdnRetryCount > MAX_RETRY_COUNT || mIsCanceled) {
                if (mSwitchCndLog != null) {
                    mSwitchCndLog.fixed = 0;
                    mSwitchCndLog.report();
                }
                return false;
            }
            // switchCdn is posted to the main looper, so the new channel is built there rather
            // than inside the failing channel's callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switchCdn(resolvedUrl, cause != null ? cause.toString() : " ");
                }
            });
            return true;
        }

    }

    /**
     * Resumes the transfer on a new host. initHttp builds a channel without an exception listener,
     * so the listener is attached again here to keep later failures switching hosts.
     */
    private void switchCdn(String url, String exception) {
        if (mIsCanceled) {
            return;
        }
        initHttp(false);
        mHttpChannel.setOnHttpExceptionListener(new CdnSwitchExceptionListener());
        mDownloadInfo.downloadStatus = STATUS_RUN;
        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
        // With 4000 bytes on disk this becomes "bytes=4000-", so only the missing tail is asked
        // for.
        String range = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        mHttpChannel.setRequestProperty("Range", range);
        mHttpChannel.getUrlFileContinue(url, mDownloadInfo.mTmpFilePath);
        // The first switch opens the log with the original URL, the first exception, its host, the
        // network type and the first backup host. Later switches append further exceptions and
        // hosts, separated by commas.
        if (mSwitchCndLog == null) {
            mSwitchCndLog = new SwitchCdnLog();
            mSwitchCndLog.url = mSwithRecord.get(url);
            mSwitchCndLog.exception = exception;
            mSwitchCndLog.domain = DnsManager.getInstance().getHostWithPort(mSwitchCndLog.url);
            mSwitchCndLog.netInfo = String.valueOf(Device.getNetType());
            mSwitchCndLog.backupDomains = DnsManager.getInstance().getHostWithPort(url);
        } else {
            if (mSwitchCndLog.backupExceptions == null) {
                mSwitchCndLog.backupExceptions = new StringBuilder(exception);
            } else {
                mSwitchCndLog.backupExceptions.append("," + exception);
            }
            mSwitchCndLog.backupDomains += ("," + DnsManager.getInstance().getHostWithPort(url));
        }
        // Raised after each switch, so the next resolveUrl call gets the next attempt index.
        mCdnRetryCount++;
    }

    /**
     * Holds one record per start or reStart. fixed is 1 when the download ended well after a
     * switch and 0 when switching gave up.
     */
    private static class SwitchCdnLog {

        String url;
        String exception;
        StringBuilder backupExceptions;
        String domain;
        String backupDomains;
        int fixed;
        String netInfo;

        public void report() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("url", url);
                jo.put("exception", exception);
                jo.put("domain", domain);
                jo.put("backup_domains", backupDomains);
                jo.put("backup_exceptions", backupExceptions == null ? "" : backupExceptions.toString());
                jo.put("fixed", fixed);
                report.EventReporter.getInstance().report(jo, "ireader.client.channel_change");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onFinish() {
        mDownloadInfo.downloadStatus = STATUS_FINISH;
        if (mDownloadListenerList != null) {
            for (DownloadListener2 listener : mDownloadListenerList) {
                listener.onFinish();
            }
        }
    }

    public void save() {

    }

    public void finish() {

    }

    /**
     * A failure leaves the status at PAUSE rather than ERROR, so the download can be started again
     * and resume from the temp file; listeners get mErrorMsg.
     */
    protected void onError() {
        mDownloadInfo.downloadStatus = STATUS_PAUSE;
        if (mDownloadListenerList != null) {
            for (DownloadListener2 listener : mDownloadListenerList) {
                listener.onError(mErrorMsg);
            }
        }
    }

    protected void onRecv() {
        if (mDownloadListenerList != null) {
            for (DownloadListener2 listener : mDownloadListenerList) {
                listener.onRecv2(mDownloadInfo);
            }
        }
    }

    /**
     * Called once, when the total size is first learned from the first received chunk.
     */
    protected void onFileTotalSize() {

    }

    /**
     * Accepts every file here; only a check that can return false makes a finished download
     * trigger a host switch.
     */
    protected boolean checkFile(String path) {
        return true;
    }

    public Object getParamByKey(String key) {
        if (paramsMap == null)
            return null;
        return paramsMap.get(key);
    }

    /**
     * Range resume is on by default.
     */
    public void init(String sourceURL, String filePathName, int fileSize, boolean isAddAttachWord) {
        init(sourceURL, filePathName, fileSize, isAddAttachWord, true);
    }

    /**
     * Adopts the caller's DOWNLOAD_INFO as it is. Unlike the other init overloads, it leaves
     * mFileSize unchanged.
     */
    public void init(DOWNLOAD_INFO downinfo) {
        mRetryCount = 0;
        mDownloadInfo = downinfo;
    }

    public void setRecvBufSize(int size) {
        mRecvBufSize = size;
    }

    public void init(String sourceURL, String filePathName, int fileSize, boolean isAddAttachWord, boolean isRange) {
        mFileSize = fileSize;
        mRetryCount = 0;

        mDownloadInfo = new DOWNLOAD_INFO(filePathName, sourceURL, fileSize, isRange, isAddAttachWord);
    }

    public void setDownloadStatus(int code) {
        if (mDownloadInfo != null) {
            mDownloadInfo.downloadStatus = code;
        }
    }

    /**
     * Clears the cancel flag, the retry count, the log and the base URL, so each start gets a
     * fresh switching budget; the resume offset is the current temp-file length.
     */
    public void start() {
        mDownloadInfo.mDownloadURL = URL.appendURLParam(mDownloadInfo.mDownloadURL);

        mIsCanceled = false;
        mCdnRetryCount = 0;
        mSwitchCndLog = null;
        mCdnUrl = null;
        initHttp(true);
        mDownloadInfo.downloadStatus = STATUS_RUN;
        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
        String range = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        if (mHttpChannel == null) {
            mErrorMsg = "mHttpChannel == null";
            onError();
            return;
        }
        mHttpChannel.setRequestProperty("Range", range);
        mHttpChannel.getUrlFileContinue(mDownloadInfo.mDownloadURL, mDownloadInfo.mTmpFilePath);
        // The exception listener is attached only after the request has been issued.
        if (mIsEnableSwithCdn) {
            mHttpChannel.setOnHttpExceptionListener(new CdnSwitchExceptionListener());
        }
    }

    /**
     * Cancels the channel but keeps the temp file, so a later start resumes where this one
     * stopped.
     */
    public void pause() {
        mDownloadInfo.downloadStatus = STATUS_PAUSE;
        mRetryCount = 0;
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
        }
        if (mDownloadListenerList != null) {
            for (DownloadListener2 listener : mDownloadListenerList) {
                listener.onPause();
            }
        }
    }

    /**
     * The flag is set first, so callbacks from the channel being cancelled are not reported as
     * errors or host switches; exceptions from cancelling or deleting the file are swallowed.
     */
    public void cancel() {
        mIsCanceled = true;
        if (mDownloadInfo != null)
            mDownloadInfo.downloadStatus = STATUS_STOP;
        if (mHttpChannel != null) {
            try {
                mHttpChannel.cancel();
                mHttpChannel.deleteFile();
            } catch (Exception e) {

            }
        }
        if (mDownloadListenerList != null) {
            for (DownloadListener2 listener : mDownloadListenerList) {
                listener.onCancel();
            }
        }
    }

    /**
     * Like cancel, but the status is left alone and no listener is told.
     */
    public void cancelDownload() {
        mIsCanceled = true;
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
            mHttpChannel.deleteFile();
        }
    }

    /**
     * Like start, but the URL parameters are not appended again, the exception listener is
     * attached before the request, and there is no null check on the channel.
     */
    public void reStart() {
        mIsCanceled = false;
        mCdnRetryCount = 0;
        mSwitchCndLog = null;
        mCdnUrl = null;
        initHttp(true);
        if (mIsEnableSwithCdn) {
            mHttpChannel.setOnHttpExceptionListener(new CdnSwitchExceptionListener());
        }

        mDownloadInfo.downloadStatus = STATUS_RUN;
        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
        String range = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        mHttpChannel.setRequestProperty("Range", range);
        mHttpChannel.getUrlFileContinue(mDownloadInfo.mDownloadURL, mDownloadInfo.mTmpFilePath);
    }

    /**
     * Stops the transfer and marks the download as queued without telling listeners; the temp file
     * is kept for resuming.
     */
    public void waiting() {
        mDownloadInfo.downloadStatus = STATUS_WAIT;
        mRetryCount = 0;
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
        }
    }

    /**
     * @param paramsMap
     */
    public void setParamsMap(HashMap<String, Object> paramsMap) {
        // Merges into the existing map: matching keys are overwritten and the others are kept. A
        // null argument throws NullPointerException.
        for (String key : paramsMap.keySet()) {
            Object value = paramsMap.get(key);
            this.paramsMap.put(key, value);
        }
    }

    public void setURL(String url) {
        // Takes effect on the next start or reStart, since running channels already hold their
        // URL.
        mDownloadInfo.mDownloadURL = url;
    }

    /**
     * Extra request headers; null for none.
     */
    public Map<String, String> getHeaders() {
        return null;
    }


    /**
     * The copy-on-write list lets listeners add or remove themselves during a callback, while each
     * loop walks a snapshot; duplicates are ignored.
     */
    public void addDownloadListener(DownloadListener2 downloadListener) {
        if (mDownloadListenerList == null) {
            mDownloadListenerList = new CopyOnWriteArrayList<DownloadListener2>();
        }
        if (!mDownloadListenerList.contains(downloadListener)) {
            mDownloadListenerList.add(downloadListener);
        }
    }

    public void removeDownloadListener(DownloadListener2 downloadListener) {
        if (mDownloadListenerList == null) {
            return;
        }
        if (mDownloadListenerList.contains(downloadListener)) {
            mDownloadListenerList.remove(downloadListener);
        }
    }

    /**
     * @param enable
     */
    public void enableSwitchCdn(boolean enable) {
        // Must be set before start or reStart to change the channel's retry count and whether the
        // exception listener is attached.
        mIsEnableSwithCdn = enable;
    }

    public String getFileType() {
        // A null type is passed to resolveUrl as an empty string.
        return mFileType == null ? "" : mFileType;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }
}
