/*
 * Resends cached offline log files in size-limited batches. resend() gets the file list from the
 * subclass, deletes files past maxAgeDays, then merges the leading files that fit within maxSize
 * into one file at cachePath and uploads it under the tag. After each successful upload it waits
 * retryDelay milliseconds and packs the next batch, so packOldestFiles and uploadBatch call each
 * other until the list empties or an upload fails. init() resets maxSize to 0, so a subclass must
 * set maxSize afterwards or any non-empty first file stops the batch.
 */
package app.event;

import android.text.format.DateFormat;

import com.torbedor.iReader.Platform.PlatformUtil;
import com.torbedor.monitor.LogUploader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class LogCacheUploader {
    private List<File> files;
    private String serverUrl;
    private String tag;
    protected long lastSendTime;
    protected long maxSize;
    private int retryDelay;
    private String cachePath;
    private int maxAgeDays;

    /**
     * Stores settings only; retryDelay is later passed to Thread.sleep, so it is in milliseconds.
     */
    public void init(String serverUrl, String tag, long lastSendTime, int retryDelay, String cachePath, int maxAgeDays) {
        this.tag = tag;
        this.lastSendTime = lastSendTime;
        this.retryDelay = retryDelay;
        this.maxSize = 0;
        this.cachePath = cachePath;
        this.maxAgeDays = maxAgeDays;
        this.serverUrl = serverUrl;
    }

    /**
     * 打包离最新日志最旧的文件并上传
     *
     * @param outputFilePath 最旧文件打包后的文件路径
     */
    private void packOldestFiles(String outputFilePath) {
        try {
            int size = files == null ? 0 : files.size();
            if (size == 0) {
                return;
            }

            List<File> filesToMerge = new ArrayList<>();
            List<File> discardFile = new ArrayList<>();

            long accumulatedSize = 0;
            // Files are taken in list order until the running total exceeds maxSize. With maxSize
            // 100 and lengths 40, 50, 30, the totals are 40, 90, 120, so the first two are merged
            // and the third waits for the next round. If the first file alone exceeds maxSize,
            // nothing is taken.
            for (int i = 0; i < size; i++) {
                File file = files.get(i);
                accumulatedSize += file.length();

                if (accumulatedSize > maxSize) {
                    break;
                }

                filesToMerge.add(file);
                discardFile.add(file);
            }

            // 从待处理列表中移除将要合并上传的文件
            for (File f : discardFile) {
                // Removing the batch here lets the recursive call after a successful upload move
                // on to the next files instead of merging the same ones again.
                files.remove(f);
            }

            if (filesToMerge.size() == 0) {
                return;
            }

            File mergeFile = new File(outputFilePath);
            // Deleting any leftover output first means the later exists-and-non-empty check
            // reflects only what this merge produced.
            if (mergeFile.exists()) {
                mergeFile.delete();
            }

            PlatformUtil.mergeFiles(filesToMerge, outputFilePath);

            mergeFile = new File(outputFilePath);
            if (mergeFile.exists() && mergeFile.length() > 0) {
                uploadBatch(outputFilePath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int today() {
        return Integer.parseInt(DateFormat.format("yyyyMMdd", new Date()).toString());
    }

    private int dateOf(long time) {
        return Integer.parseInt(DateFormat.format("yyyyMMdd", new Date(time)).toString());
    }

    /**
     * 删除过期离线日志（不用上传）
     */
    private void removeExpiredFiles() {
        int size = files == null ? 0 : files.size();
        if (maxAgeDays <= 0 || size == 0) {
            return;
        }

        // Days are compared as yyyyMMdd integers, so only the calendar day counts, not the time of
        // day. With maxAgeDays 7, a file modified seven days ago expires today, and one modified
        // six days ago is kept.
        int today = today();
        List<File> discardFile = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            File file = files.get(i);
            long lat = file.lastModified();
            Calendar expiry = Calendar.getInstance();
            expiry.setTimeInMillis(lat);
            expiry.add(Calendar.DAY_OF_MONTH, maxAgeDays);

            // Calendar arithmetic: with maxAgeDays 3, 20240130 plus 3 days is 20240202, which
            // stays greater than today 20240201, so that file is kept across the month change.
            if (dateOf(expiry.getTimeInMillis()) <= today) {
                // Only files that still exist are deleted and dropped from the list; a missing
                // file stays in the list.
                if (file.exists()) {
                    file.delete();
                    discardFile.add(file);
                }
            }
        }

        // 从列表中移除已删除的文件
        for (File f : discardFile) {
            files.remove(f);
        }
    }

    /**
     * 上传合并后的离线日志
     *
     * @param filePath 已合并的离线日志路径
     */
    private void uploadBatch(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        ByteArrayOutputStream outputStream = null;
        BufferedInputStream is = null;
        try {
            // The whole merged file is read into memory so LogUploader receives it as one byte
            // array.
            outputStream = new ByteArrayOutputStream();
            is = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[4096];
            int count = -1;
            while ((count = is.read(buffer, 0, 4096)) > 0) {
                outputStream.write(buffer, 0, count);
            }

            // Nothing is sent when the merged file is empty or no tag is set.
            if ((outputStream.size() > 0) && !PlatformUtil.isEmpty(tag)) {
                LogUploader logUploader = new LogUploader();
                int state = logUploader.upload(serverUrl, tag, outputStream.toByteArray());
                // Only HTTP 200 counts as success; any other status ends the chain without
                // deleting the merged file.
                if (state == HttpURLConnection.HTTP_OK) {
                    // 上传成功，删除合并后离线日志文件
                    if (file.exists() || file.length() <= 0) {
                        file.delete();
                    }

                    // 等待重试延迟时间
                    if (files != null && !files.isEmpty()) {
                        // Waits retryDelay milliseconds, then recurses into packOldestFiles with
                        // the same output path. Each round removes its batch from the list, so the
                        // chain ends once the list is empty or no batch can be formed.
                        Thread.sleep(retryDelay);
                        packOldestFiles(filePath);
                    }
                }
            }
            outputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 对本地的离线日志重发
     */
    protected void resend() {
        try {
            // 获取本地的离线日志列表
            files = listCacheFiles();

            // 删除过期离线日志（不用上传）
            removeExpiredFiles();

            // 打包并上传离线日志
            packOldestFiles(cachePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取本地离线日志列表
     *
     * @return 离线日志文件列表
     */
    protected abstract List<File> listCacheFiles();
}
