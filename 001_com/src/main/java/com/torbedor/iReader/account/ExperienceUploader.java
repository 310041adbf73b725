/*
 * Synchronizes reading-experience data for one user with the server through a single shared
 * instance. startSync or startUpload encodes the local data on a background thread, encrypts it
 * and posts it. The reply is decrypted, and its next order id and sync interval are stored. The
 * experience file is then downloaded into a cache file and swapped in. Preferences shared across
 * these calls hold the last upload time, the sync interval and an auto-upload flag. cancelUpload
 * sets a stop flag that blocks further uploads and downloads until startSync clears it. Results
 * reach the UploadCallback as an empty response or as an error code.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

public final class ExperienceUploader extends UploadBase {
    private static ExperienceUploader instance;

    private HttpChannel channel;
    private UploadCallback callback;
    private Thread uploadThread;
    /**
     * Set by cancelUpload and cleared only by startSync; while it is true, startUpload and
     * requestDownload return early.
     */
    private boolean uploadStopped = false;
    /**
     * Counts re-uploads after a reply status of 0 or 3, allowing one before giving up.
     */
    private int retryCount = 0;

    private ExperienceUploader() {

    }

    /**
     * Returns true (skip) when the stored AutoUpload value is 0 or is not today's date; a missing
     * value defaults to today and so is not skipped. Because startUpload stores 0, later auto
     * uploads are skipped until setAutoUploadFlag writes today's date again.
     */
    private boolean shouldSkipAutoUpload() {
        int uploadedDate = SPHelperTemp.getInstance().getInt("AutoUpload", Util.getCurrDate());
        if (uploadedDate == 0 || uploadedDate != Util.getCurrDate()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static ExperienceUploader getInstance() {
        if (instance == null) {
            synchronized (ExperienceUploader.class) {
                instance = new ExperienceUploader();
            }
        }
        return instance;
    }

    private void notifyResult(AccountExperienceResp result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Hands the callback a freshly initialized response; used at the start of a sync and after a
     * download completes.
     */
    private void reportEmptyResult() {
        AccountExperienceResp resp = new AccountExperienceResp();
        resp.init();
        notifyResult(resp);
    }

    /**
     * Reverses the upload encoding: DES-decrypts with the same key, then applies ApkUtil.decode,
     * then reads the result as UTF-8 JSON.
     */
    private void parseUploadResult(byte[] data) {
        try {
            byte[] bs = Util.desDecrypt(data, "DES_KEY_PLACEHOLDER");
            bs = ApkUtil.decode(bs);
            String ret = new String(bs, "UTF-8");

            // The order id and a 10,000 ms interval are reset first, so these defaults remain if
            // parsing throws.
            SPHelperTemp.getInstance().setString("Exp_Syn_Date_OrderId", "");
            SPHelperTemp.getInstance().setLong("Exp_Syn_Date_Length", 1000 * 10);

            JSONObject jObj = new JSONObject(ret);

            String orderId = jObj.optString("nextOrderId", "");
            ExperienceOpenBookManager.getInstance().setNextOrderId(orderId);

            // The interval arrives in seconds and is stored in milliseconds: 60 becomes 60,000 ms,
            // while a missing value defaults to 10,000 seconds and is stored as 10,000,000 ms.
            int intervalSecond = jObj.optInt("intervalSecond", 1000 * 10);
            SPHelperTemp.getInstance().setLong("Exp_Syn_Date_Length", 1000 * intervalSecond);

            int status = jObj.optInt("status", 1);
            // A missing status counts as 1 and takes the success path. For 0 or 3, the first
            // occurrence raises retryCount to 1 and uploads again; the second raises it to 2 and
            // stops without downloading.
            if (status == 0 || status == 3) {
                if (++retryCount <= 1) {
                    startUpload();
                }
                return;
            }
            retryCount = 0;

            // On success, the local experience files are reset and the open-book list is refreshed
            // for this user; the download begins three seconds later.
            ExperienceFiles.reset();
            ExperienceOpenBookManager.getInstance().refresh(userName);
            //等待 3秒
            Thread.sleep(3000);
            requestDownload();

        } catch (Exception e) {
            LOG.I("LOG", "ERROR..paserUploadForResult");
            // Any failure in decrypting or parsing is reported as error code 2.
            if (callback != null) {
                callback.onError(2);
            }
        }
    }

    private void requestDownload() {
        // Without a user name nothing is downloaded, and the callback gets error code 1.
        if (TextUtils.isEmpty(userName)) {
            if (callback != null)
                callback.onError(1);
            return;
        }
        // Any channel still held is cancelled before the field is reused for the new request.
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
        // 已取消则不再请求
        if (uploadStopped) {
            return;
        }
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                switch (what) {
                    case 0:
                        if (callback != null) {
                            callback.onError(2);
                        }
                        break;
                    // Event 7 ends the download: the old file is deleted and the cache file
                    // renamed over it, so the experience file is replaced only once a download has
                    // gone through.
                    case 7:
                        FILE.delete(ExperienceFiles.filePath);
                        FILE.rename(ExperienceFiles.filePath + ".cache", ExperienceFiles.filePath);
                        reportEmptyResult();
                        break;

                }
            }
        });
        // Downloads into filePath plus ".cache" rather than into the live file.
        channel.getUrlFile(URL.appendURLParam(URL.URL_EXP_DOWN), ExperienceFiles.filePath + ".cache");
    }

    public synchronized void cancelUpload() {
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
        uploadStopped = true;
    }

    public synchronized UploadCallback getCallback() {
        return callback;
    }

    /**
     * Resets the retry count and the stop flag, then sends an empty result before any network
     * check.
     */
    public synchronized void startSync(String userName) {

        retryCount = 0;
        uploadStopped = false;

        setUserName(userName);
        reportEmptyResult();

        if (Device.getNetType() == -1) {
            return;
        }
        long lastTime = SPHelperTemp.getInstance().getLong("Exp_Syn_Date", 0);

        // Uploads only when the last upload is older than the stored interval (10,000 ms by
        // default). For example, an upload 5 s ago under that default leads to a download only.
        if ((System.currentTimeMillis() - lastTime) > SPHelperTemp.getInstance().getLong("Exp_Syn_Date_Length", 1000 * 10)) {
            startUpload();
        } else {
            requestDownload();
        }

    }

    public synchronized void setAutoUploadFlag(int value) {
        SPHelperTemp.getInstance().setInt("AutoUpload", value);
    }

    public synchronized void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns early when the auto-upload flag rules an upload out or an upload thread is still
     * running.
     */
    public synchronized void startUploadIfNeeded(String userName) {
        setUserName(userName);
        if (shouldSkipAutoUpload()) {
            return;
        }
        if (uploadThread != null && uploadThread.isAlive()) {
            return;
        }
        startUpload();
    }

    public synchronized void startUpload() {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
        if (Device.getNetType() == -1) {
            return;
        }
        // 已取消则不再上传
        if (uploadStopped) {
            return;
        }
        // The time is recorded and the flag cleared before the thread starts, so startSync and
        // startUploadIfNeeded see this upload at once.
        SPHelperTemp.getInstance().setLong("Exp_Syn_Date", System.currentTimeMillis());
        setAutoUploadFlag(0);

        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ExperienceEncoder encoder = new ExperienceEncoder(userName);
                String postJson = encoder.encode();
                // The do-while(false) lets break leave the block; an empty encoding means there is
                // nothing to upload, so control goes straight to the download.
                do {
                    if (TextUtils.isEmpty(postJson)) {
                        //说明没有数据上传
                        requestDownload();
                        break;
                    }
                    try {
                        byte[] bs = postJson.getBytes("UTF-8");
                        // The data is encoded and then DES-encrypted, the reverse of
                        // parseUploadResult; the reply arrives at httpListener, and exceptions
                        // here are swallowed.
                        bs = ApkUtil.encode(bs);
                        bs = Util.desEncrypt(bs, "DES_KEY_PLACEHOLDER");
                        channel = new HttpChannel();
                        channel.setOnHttpEventListener(httpListener);
                        channel.getUrlByteArray(URL.appendURLParam(URL.URL_EXP_UPLOAD), bs);
                    } catch (Exception e) {
                    }
                } while (false);
            }
        }, "Upload Exp");
        uploadThread.start();
    }

    /**
     * Handles upload replies: event 0 still proceeds to the download, and event 6 carries the
     * reply bytes for parseUploadResult.
     */
    private OnHttpEventListener httpListener = new OnHttpEventListener() {
        @Override
        public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
            switch (what) {
                case 0:
                    requestDownload();
                    break;
                case 6:
                    byte[] data = (byte[]) msg;
                    parseUploadResult(data);
                    break;
            }
        }
    };
}
