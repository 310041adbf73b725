/*
 * Downloads a book's chapters in zip packs. downloadKey asks the server for pack details, and
 * parseKeyResponse checks them and fills in the progress record. startDownload then fetches the
 * pack that begins at currentChapId. When a pack arrives, ChapKeyDownload unzips each chapter into
 * the chapter directory, moves currentChapId forward, and either requests the next pack or ends
 * the key. Progress records live in keys, which downloadKey clears before adding a new one, while
 * httpChannel and keyDownload hold the latest request and pack download that cancelKeyDownload
 * stops.
 */
package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.read.Book.Ebk3Book;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * 章节打包下载
 */
public class EBK3ChapDownloadKey {
    /**
     * Lazily created by getInstance; every caller shares this one object and its maps.
     */
    private static EBK3ChapDownloadKey instance;
    private HttpChannel httpChannel;
    /**
     * Keyed by the caller's key; isKeyDownloading and the duplicate check in downloadKey read it,
     * and cancelKeyDownload or a failed parse removes the entry.
     */
    public LinkedHashMap<String, ChapDownloadProgress> keys = new LinkedHashMap<>();
    /**
     * Replaced by each startDownload, so cancelKeyDownload reaches only the latest pack download.
     */
    private ChapKeyDownload keyDownload;
    private ChapDownloadProgressListener progressListener;
    /**
     * A key is added every time one of its packs finishes, even when unpacking failed, and is
     * never removed.
     */
    private ArrayList<String> finishedKeys = new ArrayList<>();

    public static EBK3ChapDownloadKey getInstance() {
        if (instance == null) {
            synchronized (EBK3ChapDownloadKey.class) {
                instance = new EBK3ChapDownloadKey();
            }
        }
        return instance;
    }

    /**
     * 创建下载进度类
     */
    private ChapDownloadProgress createKey(int bookID, String key, int firstChapIdx, int maxCapid, int downloadCount, String downUrl) {
        ChapDownloadProgress chapKey = new ChapDownloadProgress();
        chapKey.bookId = bookID;
        chapKey.key = key;
        chapKey.downloadCount = downloadCount;
        chapKey.downUrl = downUrl;
        chapKey.endChapId = maxCapid;
        chapKey.startChapId = firstChapIdx;
        chapKey.currentChapId = firstChapIdx;
        keys.put(key, chapKey);
        return chapKey;
    }

    /**
     * One pack download; on finish it unpacks, moves currentChapId forward and either requests the
     * next pack or ends the whole key.
     */
    private class ChapKeyDownload extends Download {
        /**
         * Set by unzip when the pack holds an "end" entry or a chapter id at or past endChapId;
         * onFinish reads it to stop.
         */
        private boolean isPackDownLoadEnd = false;
        private boolean isCancel;//用户是否主动取消下载

        protected ChapKeyDownload(ChapDownloadProgress key) {
            this.mKey = key;
            this.isCancel = false;
        }

        private ChapDownloadProgress mKey;

        @Override
        protected void onFinish() {

            // unzip also moves currentChapId up or lowers endChapId, and the checks below use
            // those new values.
            boolean unpackRet = unzip(mDownloadInfo.filePathName, PATH.getChapDir(), mKey.bookId);
            finishedKeys.add(mKey.key);
            // Only the pack file is deleted; the loop still goes on from the updated
            // currentChapId.
            if (!unpackRet) {
                FILE.delete(mDownloadInfo.filePathName);
            }
            if (isCancel) {// 被用户主动取消，解压完毕就取消下载
                cancelKeyDownload(mKey.key);
            } else {
                // Moves currentChapId past chapters that Ebk3Book.isChapNeedDownload reports as
                // not needed. It checks currentChapId - 1 because unzip saves each chapter under
                // its server id minus one.
                while (!Ebk3Book.isChapNeedDownload(mKey.key, mKey.currentChapId - 1)) {
                    mKey.currentChapId++;
                }
                // Stops either on an "end" entry or a chapter at or past endChapId, or once
                // currentChapId reaches the server's latest chapter.
                if (isPackDownLoadEnd || mKey.currentChapId >= mKey.endChapId) {
                    cancelKeyDownload(mKey.key);
                    if (progressListener != null)
                        progressListener.onEventProgress(mKey, true);
                    // 全部下载完成
                } else {
                    if (progressListener != null)
                        progressListener.onEventProgress(mKey, false);
                    // 更新下载进度，开始下一轮下载
                    startDownload(mKey);
                }
            }
        }


        /**
         * 缓存的章节根据服务器传输的章节id来解析  章节id为1.打包名称为 (书籍id_章节id.cap),章节id 的章节保存路径为（书籍id_（章节id-1）.cap)
         *
         * @param fileName 打包的压缩文件
         * @param dirName  存放路径
         * @param bookID   书籍id
         */
        private boolean unzip(String fileName, String dirName, int bookID) {
            InputStream is;
            ZipInputStream zis;
            boolean result = true;
            boolean hasChap = false;// 是否解出过章节
            // Copy buffer reused for every entry in the pack.
            byte datas[] = new byte[4096];
            // Starts from currentChapId so that a pack with no chapter entries leaves the two values
            // equal, which the tail below uses to cap endChapId.
            int maxChapId = mKey.currentChapId;
            try {
                File file = new File(fileName);
                is = new FileInputStream(file);
                zis = new ZipInputStream(is);
                ZipEntry mZipEntry = null;
                boolean findNext = true;
                // findNext turns false after the first failed write, so the rest of the pack is
                // not read.
                while (findNext && ((mZipEntry = zis.getNextEntry()) != null)) {
                    String chapName = mZipEntry.getName();
                    if (chapName.contains("../")) {
                        // 跳过含路径穿越的条目
                        continue;
                    }
                    // The "end" marker is only a flag and is never written to disk.
                    if (chapName.equalsIgnoreCase("end")) {
                        isPackDownLoadEnd = true;
                        continue;
                    }
                    if (!dirName.endsWith("/")) {
                        dirName += File.separator;
                    }
                    // Entry names must look like bookId_chapId.cap. For example, "123_45.cap"
                    // gives bookId 123 and chapId 45. Any other form throws into the outer catch,
                    // which makes result false.
                    int bookId = Integer.parseInt(chapName.split("_")[0]);
                    String chapInfo = chapName.split("_")[1];
                    int chapId = Integer.parseInt(chapInfo.substring(0, chapInfo.indexOf(".cap")));
                    // Without an "end" entry, a chapter at or past endChapId also ends the pack.
                    if (!isPackDownLoadEnd) {// 服务器返回的打包文件不是以end结束的时候。
                        isPackDownLoadEnd = chapId >= mKey.endChapId;
                    }
                    if (chapId > maxChapId) {
                        maxChapId = chapId;
                    }
                    // Counted before the file is written.
                    mKey.downloadedCount++;//缓存成功一章，缓存章节数+1
                    // Server chapter 45 is saved as local chapter 44, which is the offset onFinish
                    // relies on.
                    chapId -= 1;
                    String chapPathName = PATH.getChapPathName(bookId, chapId);
                    File chapFile = null;
                    try {
                        chapFile = new File(chapPathName);
                        if (mZipEntry.isDirectory()) {
                            if (!chapFile.exists()) {
                                chapFile.mkdirs();
                            }
                        } else {
                            if (!chapFile.exists()) {
                                chapFile.getParentFile().mkdirs();
                            }
                            chapFile.createNewFile();
                            FileOutputStream toFile = new FileOutputStream(chapFile);
                            int length = -1;
                            // ZipInputStream.read returns -1 at the end of the current entry, so
                            // this copies only this chapter.
                            while ((length = zis.read(datas, 0, datas.length)) != -1) {
                                toFile.write(datas, 0, length);
                            }
                            toFile.close();
                        }
                        hasChap = true;


                    } catch (IOException e) {
                        e.printStackTrace();
                        if (chapFile != null && chapFile.exists()) {
                            chapFile.delete();
                        }
                        findNext = false;
                        result = false;
                    }
                }
                zis.close();
                is.close();

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            // No chapter above the start id was found: endChapId is lowered to that id so onFinish
            // treats the key as complete. Otherwise the next request starts from the highest
            // chapter seen.
            if (mKey.currentChapId == maxChapId) {
                mKey.endChapId = maxChapId;//若没有缓存续章，则最新的end章节缓存成功，但是没有收到end 续章
            } else {
                mKey.currentChapId = maxChapId;//若有缓存续章，则将缓存到的最新的续章，再次拼接熵cmd串去服务器获取数据
            }
            // Returns true only when nothing failed and at least one entry was written.
            return result && hasChap;
        }

        /**
         * 取消
         */
        @Override
        public void cancel() {
            // Marks the cancel so that a pack that still finishes is unpacked and then cancelled
            // instead of chaining the next pack.
            isCancel = true;
            super.cancel();
        }

        @Override
        protected void onError() {
            super.onError();
            EBK3ChapDownloadKey.getInstance().cancelKeyDownload(mKey.key);
            APP.showToast(AppStrings.REQUEST_AUTH_ERROR);
        }
    }

    private EBK3ChapDownloadKey() {

    }

    /**
     * 下载章节打包文件
     *
     * @param bookId
     * @param firstId 需要开始下载的章节
     * @param key
     * @param maxId
     */
    public synchronized void downloadKey(final int bookId, final int firstId, final String key, final int maxId) {
        if (keys.containsKey(key)) {
            APP.showToast(AppStrings.CHAP_CACHE_ALRADY_LOADDING_FEEDBACK);
            return;
        }
        cancelKeyDownload(key);
        keys.clear();
        final ChapDownloadProgress chapKey = createKey(bookId, key, firstId, 0, 0, "");
        httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int aEventCode, Object aObject) {
                // Event 5 passes the response text to parseKeyResponse, event 0 cancels and
                // reports a network error, and other events are ignored.
                switch (aEventCode) {
                    case 5:
                        parseKeyResponse((String) aObject, chapKey);
                        break;
                    case 0:
                        cancelKeyDownload(chapKey.key);
                        APP.hideProgressDialog();
                        APP.showToast(AppStrings.CHAP_CACHE_NETWORK_ERROR_FEEDBACK);
                        break;
                    default:
                        break;
                }
            }
        });
        APP.showProgressDialog(AppStrings.CHAP_CACHE_CANCEL_FEEDBACK, new APP.DialogCancelListener() {
            @Override
            public void onCancel(Object tag) {
                cancelKeyDownload(chapKey.key);
            }
        }, key);
        String cmd = URL.URL_EBK3_KEY_DOWNLOAD + chapKey.bookId;
        cmd = URL.appendURLParam(cmd);
        httpChannel.getUrlString(cmd);
    }

    /**
     * 解析返回结果
     *
     * @param result
     * @param chapKey
     */
    private void parseKeyResponse(String result, ChapDownloadProgress chapKey) {
        APP.hideProgressDialog();
        try {
            JSONObject response = new JSONObject(result);
            int code = response.getInt("code");
            String msg = response.optString("msg", "");
            JSONObject body = response.optJSONObject("body");
            int maxChapId = body.optInt("maxChapId", 0);
            int type = body.getInt("type");
            String downUrl = body.getString("downUrl");
            String assetInfo = body.getString("assetInfo");
            String fileName = body.getString("fileName");
            int downloadCount = body.optInt("downloadCount", 0);
            chapKey.endChapId = maxChapId;
            chapKey.downUrl = downUrl;
            chapKey.downloadCount = downloadCount;
            // 1、type 为 0 时无法下载
            // 2、服务端没有给最新的章节，无法续章节下载（为空的话，不会进服务器取）
            // 3、开始下载的章节超过服务器最新的章节，下载没有意义。
            if (code != 0 || chapKey.startChapId >= maxChapId || type == 0) {
                throw new Exception();
            }
            startDownload(chapKey);
        } catch (Exception e) {
            // Removing the record lets the same key be requested again.
            keys.remove(chapKey.key);
            APP.showToast(AppStrings.CHAP_CACHE_FAILED_FEEDBACK);
        }

    }

    /**
     * Every pack for a book uses the same cache file, bookId.pack. It is deleted first, and the
     * download starts at offset 0.
     */
    private void startDownload(ChapDownloadProgress chapKey) {
        keyDownload = new ChapKeyDownload(chapKey);
        String fileName = PATH.getCacheDir() + chapKey.bookId + ".pack";
        FILE.delete(fileName);
        // The server sends the pack that starts at currentChapId; onFinish advances it between
        // rounds.
        String downUrl = chapKey.downUrl + "&startChapID=" + chapKey.currentChapId;
        downUrl = URL.appendURLParam(downUrl);
        keyDownload.init(downUrl, fileName, 0, true);
        keyDownload.start();
    }

    /**
     * 取消下载
     *
     * @param key
     */
    public synchronized void cancelKeyDownload(String key) {
        if (httpChannel != null) {
            httpChannel.cancel();
        }
        if (keyDownload != null) {
            keyDownload.cancel();
        }
        keys.remove(key);
        if (keyDownload != null) {
            keyDownload.cancel();
        }
    }

    /**
     * True once any pack for the key has finished, whatever its unpack result.
     */
    public boolean isFinished(String cid) {
        return finishedKeys.contains(cid);
    }

    /**
     * 是否正在下载
     *
     * @param key
     * @return
     */
    public boolean isKeyDownloading(String key) {
        return keys.containsKey(key);
    }

    public synchronized void setProgressListener(ChapDownloadProgressListener listener) {
        progressListener = listener;
    }
}
