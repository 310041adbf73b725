/*
 * Drains stored events to the upload server in batches, driven through a RetryHandler on its own
 * HandlerThread. processBatches asks EventStore for a batch, sends it through upload, and deletes
 * the sent ids only after the server reports success. upload serialises the JSON array, gzips it,
 * and encrypts it with the first remote key before posting it and interpreting the response. A
 * single instance is built on first use through Holder, and its constructor starts the thread
 * whose Looper serves schedule and startTask.
 */
package com.xiaomi.onetrack.storage2;

import android.os.HandlerThread;
import android.text.TextUtils;

import com.xiaomi.onetrack.cache.EventUploader;
import com.xiaomi.onetrack.crypto.AesUtil;
import com.xiaomi.onetrack.crypto.Codec;
import com.xiaomi.onetrack.crypto.RemoteConfig;
import com.xiaomi.onetrack.network.HttpUtil;
import com.xiaomi.onetrack.util.ConfigCenter;
import com.xiaomi.onetrack.util.IoUtils;
import com.xiaomi.onetrack.util.OneTrackLogger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchUploader {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private static final String STATUS_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String FIELD_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String ENTRY_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String ITEM_KEY = StringDecoder.decode(new byte[]{}, "");
    private static final String CHARSET = StringDecoder.decode(new byte[]{}, "");
    /**
     * Bound to the looper started in initHandler; schedule and startTask log instead of posting
     * when it is null.
     */
    private RetryHandler retryHandler;

    public static BatchUploader getInstance() {
        return BatchUploader.Holder.get();
    }

    /**
     * Initialization-on-demand holder: INSTANCE, and with it the handler thread, is created the
     * first time get runs, and class initialisation guarantees this happens once.
     */
    public static class Holder {
        private static final BatchUploader INSTANCE = new BatchUploader();

        private Holder() {}

        public static BatchUploader get() {
            return INSTANCE;
        }
    }

    private void initHandler() {
        HandlerThread handlerThread = new HandlerThread(StringDecoder.decode(new byte[]{}, ""));
        // The thread must be started first, because getLooper returns null on a thread that was
        // never started.
        handlerThread.start();
        retryHandler = new RetryHandler(handlerThread.getLooper());
    }

    private BatchUploader() {
        initHandler();
    }

    /**
     * Synchronized on the singleton, so concurrent callers reach RetryHandler one at a time;
     * startTask does not take this lock.
     */
    public synchronized void schedule(int what, boolean now) {
        if (retryHandler != null) {
            retryHandler.scheduleMessage(what, now);
        } else {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Returns true only for status 0. Because optInt yields 0 when the status key is absent or not
     * a number, such a response also counts as success. Malformed JSON is caught and reported as
     * failure, so the batch stays stored.
     */
    private boolean parseResponse(String response) {
        try {
            JSONObject resJson = new JSONObject(response);
            int code = resJson.optInt(STATUS_KEY);
            if (code == 0) {
                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
                EventUploader.getInstance().scheduleReport(resJson);
                return true;
            } else if (code == -3) {
                OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""));
                // Refreshes the remote configuration, which also supplies the key used by encrypt,
                // and reports failure so the batch is kept.
                RemoteConfig.getInstance().fetchConfig();
                return false;
            } else {
                OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                return false;
            }
        } catch (Exception e) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
            return false;
        }
    }

    public void startTask(boolean now) {
        if (retryHandler != null) {
            retryHandler.startTask(now);
        } else {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Returns true when the store has nothing left, the last batch was sent, or a delete removed
     * nothing, and false as soon as an upload fails. For example, if the first batch succeeds and
     * the second fails, the first batch's ids are already deleted while the second stays stored
     * for a later attempt.
     */
    public boolean processBatches(int maxCount) {
        OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        while (true) {
            EventBatch eventBatch = EventStore.getInstance().queryBatch(maxCount);
            // 遍历已经没有符合条件的数据，退出循环
            if (eventBatch == null) {
                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + maxCount);
                return true;
            }
            ArrayList<Long> eventIds = eventBatch.eventIds;
            // 上传数据，网络回包成功
            boolean uploadSucc = upload(eventBatch.events);
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + uploadSucc);
            if (uploadSucc) {
                // 成功后删除数据库数据
                int deleted = EventStore.getInstance().deleteIds(eventIds);
                // Zero deleted rows means the sent rows could not be removed, so the method stops
                // instead of querying again; the Throwable records the call stack.
                if (deleted == 0) {
                    OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), new Throwable());
                    return true;
                }
            } else {
                // 上传不成功，退出
                return false;
            }
            // 已是最后一批，结束
            if (eventBatch.isLast) {
                OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + maxCount);
                return true;
            }
        }
    }

    private boolean upload(JSONArray eventArray) {
        try {
            String url = ConfigCenter.getInstance().getUploadUrl();
            String data = eventArray.toString();
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + data);
            // Compresses before encrypting. If gzip fails, it yields null and encrypt passes that
            // null on, so postBytes.length below throws and the catch reports a failed upload.
            byte[] postBytes = encrypt(gzip(data));
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + data.length()
                    + StringDecoder.decode(new byte[]{}, "") + postBytes.length);
            String resp = HttpUtil.postBytes(url, postBytes);
            OneTrackLogger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + resp);
            // A null or empty response counts as failure without parsing.
            if (TextUtils.isEmpty(resp)) {
                return false;
            } else {
                return parseResponse(resp);
            }
        } catch (Exception ex) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), ex);
            return false;
        }
    }

    private static byte[] gzip(String data) {
        ByteArrayOutputStream out = null;
        GZIPOutputStream gzip = null;
        byte[] bytes = null;
        try {
            // Uses the uncompressed byte length only as the buffer's initial capacity.
            out = new ByteArrayOutputStream(data.getBytes(CHARSET).length);
            gzip = new GZIPOutputStream(out);
            gzip.write(data.getBytes(CHARSET));
            // finish writes the gzip trailer, so toByteArray returns a complete stream before
            // anything is closed.
            gzip.finish();
            bytes = out.toByteArray();
        } catch (Exception ex) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, "") + ex.toString());
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(gzip);
        }
        return bytes;
    }

    private byte[] encrypt(byte[] bytes) {
        if (bytes == null) {
            OneTrackLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""));
            return null;
        }
        // Uses the first remote key value, decoded by Codec, as the raw key bytes; if the cipher
        // rejects its length, encryptBytes returns null.
        return AesUtil.encryptBytes(bytes, Codec.decode(RemoteConfig.getInstance().getKeyValues()[0]));
    }
}
