/*
 * Runs one background thread that turns queued comic page tasks into bitmaps and reports them
 * through app messages. createTask feeds enqueue, which skips pages already in the shared image
 * cache and otherwise puts them on a priority queue that PageWorker drains one task at a time. For
 * each task the worker uses a cached bitmap, a local paint file read through cartcore, or a
 * download guarded by a static gate whose allowed flag comes from the network type, the manager's
 * pause or resume state and an optional user prompt. The bytes are unlocked with the chapter
 * token, retried once after a key request, decoded as WebP, as a normal image or as a band of a
 * tall strip, then cached and posted as a result or failure message. shutdown sets a stop flag and
 * wakes the worker at each place it can block.
 */
package com.torbedor.iReader.cartoon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vellelor.iReaderFree.R;
import com.google.webp.libwebpJNI;
import com.zalmevel.BitmapFactoryReplace;
import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonDownloadTask;
import com.torbedor.iReader.core.drm.DrmPathUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

import imagecache.BitmapCache;

import java.util.LinkedHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class CartoonDownloadManager {
    /**
     * STATE_IDLE lets awaitNetworkGate prompt the user when needed; RESUME and PAUSE are set by
     * setDownloadAllowed and open or close the gate without a prompt.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RESUME = 1;
    private static final int STATE_PAUSE = 2;
    /**
     * Read in awaitNetworkGate and written by setDownloadAllowed under the gate lock; clearPause
     * and resetState write it without that lock.
     */
    private int state = STATE_IDLE;
    private PageWorker worker;
    /**
     * Set only by shutdown; the worker checks it before taking a task, after the network check and
     * after the download wait, and returns from run once it is true.
     */
    private boolean stopped;
    /**
     * Ordered by the tasks' own ordering; take() blocks the worker while the queue is empty.
     */
    private final PriorityBlockingQueue<CartoonDownloadTask> taskQueue;
    /**
     * Keyed by task key; enqueue checks it so a repeated request updates the queued task instead
     * of adding a second one, and the worker removes each key once the task is handled.
     */
    private final LinkedHashMap<String, CartoonDownloadTask> pendingTasks;
    /**
     * Static, so every manager instance shares it. It holds the allowed and finished flags and is
     * the monitor the worker waits on, both for a download and for the network prompt.
     */
    private static final CartoonDownloadTask.DownloadGate downloadGate = new CartoonDownloadTask.DownloadGate();
    /**
     * Static decode state reused by onPageDecoded and reset before each decode; fetchPage makes a
     * fresh DecodeState per call instead.
     */
    private static final KeyRetrier.DecodeState decodeState = new KeyRetrier.DecodeState();
    private BitmapCache imageCache = VolleyLoader.getInstance().getImageLoader().getImageCache();

    /** The chapter token is kept as text in the DRM file; the decoder takes its bytes. */
    private static byte[] tokenBytes(String token) {
        // A null token becomes an empty array, so setToken always gets an array.
        return token == null ? new byte[0] : token.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * The worker thread starts here, so tasks can be queued as soon as the manager exists; it runs
     * until shutdown.
     */
    public CartoonDownloadManager() {
        taskQueue = new PriorityBlockingQueue<>();
        pendingTasks = new LinkedHashMap<>();
        worker = new PageWorker();
        worker.start();
    }

    /**
     * Only result code 20708 produces a message. It is sent as what 412, with the index argument
     * in arg1, the key version in arg2, the error text as obj and the DRM status under
     * KEY_DRM_STATUS. Nothing is sent if there is no current handler.
     */
    private void sendDrmError(int pageIndex, CartoonDownloadResult result, int version) {
        if (20708 == result.mCode) {
            Handler currHandler = APP.getCurrHandler();
            if (currHandler != null) {
                Message msg = currHandler.obtainMessage();
                msg.what = 412;
                msg.arg1 = pageIndex;
                msg.arg2 = version;
                msg.obj = result.mErrorStr;
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_DRM_STATUS", result.mStatus);
                msg.setData(bundle);
                currHandler.sendMessage(msg);
            }
        }
    }

    /**
     * A null task is ignored. A page whose bitmap is already cached is not queued: a task with a
     * special fee type gets the bitmap at once as message 910015, and any other task gets nothing.
     */
    private void enqueue(CartoonDownloadTask task) {
        String key = task == null ? "" : task.getKey();
        if (task == null) {
            return;
        }
        Bitmap bmp = imageCache.getBitmap(key);

        // When the first lookup returns a null or recycled bitmap, the lookup is made once more;
        // only a live bitmap counts as a hit.
        if (BitmapUtil.isRecycle(bmp)) {
            bmp = imageCache.getBitmap(key);
        }

        if (!BitmapUtil.isRecycle(bmp)) {
            if (!CartoonUtil.isSpecialType(task.feeType)) {
                return;
            }
            CartoonDownloadResult result = new CartoonDownloadResult(task.bookId, task.chapterId, task.pageIndex);
            result.mBitmap = bmp;
            APP.sendMessage(910015, result);
            return;
        }

        // Duplicate key: the new request is dropped, but a special fee type it carries is copied
        // onto the queued task, and that task's priority is updated so the higher need is kept.
        if (pendingTasks.containsKey(key)) {
            CartoonDownloadTask queuedTask = pendingTasks.get(key);
            if (queuedTask != null) {
                if (queuedTask.feeType != task.feeType && CartoonUtil.isSpecialType(task.feeType)) {
                    queuedTask.setFeeType(task.feeType);
                    queuedTask.updatePriority();
                }
            }
        } else {
            taskQueue.add(task);
        }
    }

    /**
     * Keeps the first task stored for a key; a later task with the same key does not replace it.
     */
    private void addPending(CartoonDownloadTask task) {
        String key = task == null ? "" : task.getKey();
        synchronized (pendingTasks) {
            if (!pendingTasks.containsKey(key)) {
                pendingTasks.put(key, task);
            }
        }
    }

    /**
     * Builds the task from the page's paint head (book and chapter ids), page index, left margin,
     * page URL and the given chapterId. It attaches the page because decoding later reads its
     * paint head and geometry. The task is returned even when enqueue skipped it as cached.
     */
    public CartoonDownloadTask createTask(CartoonPaintHead.Page page, String volumne, int chapterId) {
        CartoonDownloadTask task = new CartoonDownloadTask(page.paintHead.mBookId, volumne, page.paintHead.mChapID, page.pageIndex,
                page.leftMargin, chapterId, page.pageUrl);
        task.page = page;
        enqueue(task);
        return task;
    }

    /**
     * Drops every queued and pending task under the map lock; a task the worker has already taken
     * still runs to the end.
     */
    public void clearQueues() {
        synchronized (pendingTasks) {
            pendingTasks.clear();
            taskQueue.clear();
        }
    }

    /**
     * Only PAUSE goes back to IDLE, so the next download can prompt again; a RESUME state is kept.
     */
    public final void clearPause() {
        if (state == STATE_PAUSE) {
            state = STATE_IDLE;
        }
    }

    public final void resetState() {
        state = STATE_IDLE;
    }

    /**
     * The only consumer of taskQueue; all work for a task, including blocking on the gate, happens
     * on this thread in order.
     */
    private class PageWorker extends Thread {

        /**
         * Reset to 0 per task and raised on each pass of fetchPage or onPageDecoded. The first
         * pass moves it to 1 and the retry moves it to 2, so a third pass finds 2 > 1 and gives up
         * with message 910016 for special fee types.
         */
        private int retryCount;

        private PageWorker() {
            super("---Cartoon PageWork Thread");
        }

        /**
         * Reads a page from the local paint file. The cartcore is cached in
         * CartoonReader.PaintCache under a key built with false, and the token is set when the
         * core is first created.
         */
        private void fetchPage(CartoonDownloadTask task) {
            String key = CartoonReader.PaintCache.buildKey(task.bookId, task.chapterId, false);
            cartcore core = CartoonReader.PaintCache.get(key);
            if (core == null) {
                core = new cartcore(PATH.getPaintPath(task.bookId, task.chapterId + ""));
                CartoonReader.PaintCache.put(key, core);
                core.setToken(tokenBytes(DrmPathUtil.getToken(Integer.parseInt(task.bookId), task.chapterId)));
            }
            CartoonDownloadResult result = new CartoonDownloadResult(task.bookId, task.chapterId, task.pageIndex);

            if (retryCount > 1) {
                if (!CartoonUtil.isSpecialType(task.feeType)) {
                    return;
                }
                APP.sendMessage(910016,
                        result);
                return;
            }
            retryCount++;

            // openBook runs only while the core's token status is false; after state 1 sets it
            // true, the cached core is used again without reopening.
            if (!core.isTokenStatus()) {
                KeyRetrier.DecodeState token = new KeyRetrier.DecodeState();
                int status = core.openBook();
                // Statuses 405 and 407 call requestKey (third argument false or true), 406 calls
                // requestUserKey, and 408 sets state 5. A state outside 1 to 5 matches no case
                // below, and with token status still false nothing is decoded or sent.
                switch (status) {
                    case 405:
                        KeyRetrier retryKey = new KeyRetrier(task.bookId, task.chapterId, false, token);
                        retryKey.requestKey();
                        break;
                    case 406:
                        KeyRetrier retryKey3 = new KeyRetrier(task.bookId, task.chapterId, false, token);
                        retryKey3.requestUserKey();
                        break;
                    case 407:
                        KeyRetrier retryKey2 = new KeyRetrier(task.bookId, task.chapterId, true, token);
                        retryKey2.requestKey();
                        break;
                    case 408:
                        token.state = 5;
                        break;
                }

                if (status == 0) {
                    token.state = 1;
                }
                // Copied before branching so the error and failure messages below carry the code,
                // text and DRM status.
                result.mCode = token.code;
                result.mErrorStr = token.message;
                result.mStatus = token.drmStatus;

                // States 2 and 3 reload the token from DrmPathUtil and run the whole method again;
                // the retryCount check allows this once.
                switch (token.state) {
                    case 2:
                    case 3:
                        core.setToken(tokenBytes(DrmPathUtil.getToken(Integer.parseInt(task.bookId), task.chapterId)));
                        fetchPage(task);
                        return;
                    // Sends the DRM error message first, then the failure message for special fee
                    // types.
                    case 4:
                        sendDrmError(task.chapterId, result, token.version);
                        if (!CartoonUtil.isSpecialType(task.feeType)) {
                            return;
                        }
                        APP.sendMessage(910016,
                                result);
                        return;
                    case 1:
                        core.setTokenStatus(true);
                        break;
                    case 5:
                        if (!CartoonUtil.isSpecialType(task.feeType)) {
                            return;
                        }
                        APP.sendMessage(910016,
                                result);
                        return;
                }
            }

            if (core.isTokenStatus()) {
                Bitmap linebitmap = null;
                // A bufferSize of 0 falls back to 512000 bytes; a new buffer of that size is
                // allocated on each call.
                int maxBufSize = task.bufferSize;
                if (maxBufSize == 0)
                    maxBufSize = 512000;

                int bufferSize = maxBufSize;

                byte[] mBuffer = new byte[bufferSize];
                // The native reads and the decoding run while holding the class lock of cartcore,
                // so they never overlap with other code that takes that lock.
                synchronized (cartcore.class) {
                    // In line mode the page number comes from page.topMargin and only a band is
                    // decoded; otherwise pageIndex is used and the whole image is decoded. For
                    // example, topMargin 3 reads image 3 from the paint file.
                    if (task.page.paintHead.isCartoonLine()) {
                        int pageNO = task.page.topMargin;
                        int len = core.getImageData(pageNO, bufferSize, mBuffer);
                        linebitmap = decodeRegion(task, mBuffer, 0, len,
                                task.resName);
                    } else {
                        int pageNO = task.pageIndex;
                        int len = core.getImageData(pageNO, bufferSize, mBuffer);
                        linebitmap = decodeBitmap(mBuffer, 0, len,
                                task.resName);
                    }
                }
                // cacheBitmap skips a null or recycled bitmap; tasks without a special fee type
                // only fill the cache and get no message.
                String resKey = task.getKey();
                cacheBitmap(resKey, linebitmap);
                if (CartoonUtil.isSpecialType(task.feeType)) {
                    result.mBitmap = linebitmap;
                    notifyResult(task, result);
                }
            }
        }

        /**
         * Used when the gate is closed after the download wait; only special fee types hear about
         * it.
         */
        private void sendFeeError(CartoonDownloadTask task) {
            if (CartoonUtil.isSpecialType(task.feeType)) {
                CartoonDownloadResult result =
                        new CartoonDownloadResult(task.bookId, task.chapterId, task.pageIndex);
                APP.sendMessage(910016, result);
            }
        }

        /**
         * Unlocks downloaded page bytes with decodeOnlinePage, then decodes and caches them. It
         * follows the same state steps as fetchPage, but uses a core cached under the key built
         * with true, sets the token on every pass and shares the static decodeState.
         */
        private void onPageDecoded(CartoonDownloadTask task, byte[] buf) {
            LOG.I("LOG", "onPageFinish:" + task.pageIndex + " FeeType:" + task.feeType);
            CartoonDownloadResult result = new CartoonDownloadResult(task.bookId, task.chapterId,
                    task.pageIndex);
            if (retryCount > 1) {
                if (CartoonUtil.isSpecialType(task.feeType)) {
                    APP.sendMessage(910016,
                            result);
                }
                return;
            }
            retryCount++;

            // Built with true, unlike fetchPage's false, so downloaded pages and local paint files
            // use separate cached cores for the same chapter.
            String key = CartoonReader.PaintCache.buildKey(task.bookId, task.chapterId, true);
            cartcore core = CartoonReader.PaintCache.get(key);
            if (core == null) {
                core = new cartcore(PATH.getPaintPath(task.bookId + "", task.chapterId + ""));
                CartoonReader.PaintCache.put(CartoonReader.PaintCache.buildKey(task.bookId,
                        task.chapterId, true), core);
            }
            // Read again on each pass, so the retry in states 2 and 3 uses whatever token is
            // stored after the key request.
            String token = DrmPathUtil.getToken(Integer.parseInt(task.bookId), task.chapterId);
            core.setToken(tokenBytes(token));

            try {
                String resKey = task.getKey();
                int status = core.decodeOnlinePage(Integer.parseInt(task.bookId), task.chapterId, buf);

                // The static state still holds the previous task's values, so it is cleared before
                // the status is applied.
                decodeState.reset();
                switch (status) {
                    case 405:
                        KeyRetrier retryKey = new KeyRetrier(task.bookId, task.chapterId, false, decodeState);
                        retryKey.requestKey();
                        break;
                    case 406:
                        KeyRetrier retryKey3 = new KeyRetrier(task.bookId, task.chapterId, false, decodeState);
                        retryKey3.requestUserKey();
                        break;
                    case 407:
                        KeyRetrier retryKey2 = new KeyRetrier(task.bookId, task.chapterId, true, decodeState);
                        retryKey2.requestKey();
                        break;
                    case 408:
                        decodeState.state = 5;
                        break;
                }

                if (status == 0) {
                    decodeState.state = 1;
                }
                result.mCode = decodeState.code;
                result.mErrorStr = decodeState.message;
                result.mStatus = decodeState.drmStatus;

                switch (decodeState.state) {
                    case 2:
                    case 3:
                        core.setToken(tokenBytes(token));
                        onPageDecoded(task, buf);
                        return;
                    case 4:
                        sendDrmError(task.chapterId, result, decodeState.version);
                        if (CartoonUtil.isSpecialType(task.feeType)) {
                            APP.sendMessage(910016, result);
                        }
                        return;
                    // Decodes the whole buffer, since buf.length is passed as the data length.
                    case 1:
                        core.setTokenStatus(true);

                        Bitmap bmp;
                        if (task.page.paintHead.isCartoonLine()) {
                            bmp = decodeRegion(task, buf, 0, buf.length,
                                    task.resName);
                        } else {
                            bmp = decodeBitmap(buf, 0, buf.length,
                                    task.resName);
                        }

                        cacheBitmap(resKey, bmp);
                        result.mBitmap = bmp;
                        notifyResult(task, result);
                        return;
                    case 5:
                        if (!CartoonUtil.isSpecialType(task.feeType)) {
                            return;
                        }
                        APP.sendMessage(910016, result);
                        return;
                }
            } catch (Exception exp) {
                if (CartoonUtil.isSpecialType(task.feeType)) {
                    APP.sendMessage(910016,
                            result);
                }
                exp.printStackTrace();
            }
        }

        /**
         * A cache hit found by the worker is reported only for special fee types, the same rule
         * enqueue uses.
         */
        private void notifyCacheHit(CartoonDownloadTask task, Bitmap bmp) {
            if (!CartoonUtil.isSpecialType(task.feeType)) {
                return;
            }
            CartoonDownloadResult result = new CartoonDownloadResult(task.bookId, task.chapterId,
                    task.pageIndex);
            result.mBitmap = bmp;
            APP.sendMessage(910015, result);
        }

        private void notifyResult(CartoonDownloadTask task, CartoonDownloadResult result) {
            if (!CartoonUtil.isSpecialType(task.feeType)) {
                return;
            }
            APP.sendMessage(910015, result);
        }

        /**
         * Each turn takes one task and resolves it from the cache, from the local paint file, or
         * by download and decode; the finally block removes its pending key on every exit path,
         * including continue and interrupt.
         */
        @Override
        public void run() {
            CartoonDownloadTask task = null;
            while (true) {
                try {
                    if (stopped)
                        return;
                    task = taskQueue.take();
                    // the empty task queued by shutdown() only wakes this thread
                    if (task != null && StringUtil.isEmpty(task.bookId) && task.chapterId == 0) {
                        if (stopped)
                            return;
                        continue;
                    }

                    // Cleared per task so the previous task's allowed and finished flags can't
                    // decide this one.
                    downloadGate.reset();

                    retryCount = 0;
                    String key = task.getKey();
                    Bitmap bitmap = imageCache.getBitmap(key);
                    if (BitmapUtil.isRecycle(bitmap)) {
                        bitmap = imageCache.getBitmap(key);
                    }
                    if (!BitmapUtil.isRecycle(bitmap)) {
                        LOG.I("LOG", "onPageFinish Cache:" + key);
                        notifyCacheHit(task, bitmap);
                        continue;
                    }

                    // A local paint file for the chapter wins over any download.
                    String path = PATH.getPaintPath(task.bookId,
                            task.chapterId
                                    + "");
                    if (FILE.isExist(path)) {
                        fetchPage(task);
                        continue;
                    }

                    // The download starts only when the task's file is absent; otherwise the gate
                    // is opened directly and the worker decodes task.getData().
                    if (!FILE.isExist(task.getFilePath())) {
                        // Can block the worker until the user answers the network prompt.
                        awaitNetworkGate();
                        if (!isGateOpen()) {
                            if (CartoonUtil.isSpecialType(task.feeType)) {
                                CartoonDownloadResult result =
                                        new CartoonDownloadResult(task.bookId, task.chapterId, task.pageIndex);
                                APP.sendMessage(910016,
                                    result);
                            }
                            continue;
                        }
                        if (stopped)
                            return;

                        // Reset again so the flags reflect only this download, which the task
                        // reports through the gate set on it.
                        downloadGate.reset();
                        task.setGate(downloadGate);
                        task.startDownload();
                    } else {
                        downloadGate.allow();
                    }

                    // finished is checked under the gate lock, so a download that ends before
                    // wait() is not missed.
                    synchronized (downloadGate) {
                        if (!downloadGate.finished) {
                            downloadGate.wait();
                        }
                    }

                    if (stopped)
                        return;

                    // The gate's allowed flag after the wait decides between decoding the data and
                    // the failure message.
                    if (downloadGate.allowed) {
                        onPageDecoded(task, task.getData());
                    } else {
                        sendFeeError(task);
                    }
                } catch (InterruptedException ie) {
                    if (stopped)
                        return;
                } finally {
                    if (task != null) {
                        removePending(task.getKey());
                    }
                }
            }
        }
    }

    private void removePending(String key) {
        synchronized (pendingTasks) {
            pendingTasks.remove(key);
        }
    }

    /**
     * Sets downloadGate.allowed from the network type: -1 closes the gate and 3 opens it. For any
     * other type the state decides: RESUME opens, PAUSE closes, and IDLE opens unless
     * needNetworkPrompt is true. In that case message 910025 is posted after 1000 ms and the
     * thread waits on the gate for setDownloadAllowed.
     */
    public final void awaitNetworkGate() {
        synchronized (downloadGate) {
            int netType = Device.getNetType();
            if (netType != -1) {
                if (netType != 3) {
                    if (state == STATE_RESUME) {
                        downloadGate.allow();
                    } else if (state == STATE_PAUSE) {
                        downloadGate.reset();
                    } else if (state == STATE_IDLE) {
                        if (CartoonHelper.needNetworkPrompt()) {
                            downloadGate.allowed = false;
                            try {
                                Handler handler = APP.getCurrHandler();
                                if (handler != null) {
                                    // The message is posted while the gate lock is held, and
                                    // setDownloadAllowed needs that lock, so its answer can't
                                    // arrive before wait() starts; wait() releases the lock.
                                    handler.sendEmptyMessageDelayed(
                                            910025, 1000);
                                    downloadGate.wait();
                                } else {
                                    // Without a handler no prompt can be shown, so the gate is
                                    // closed instead of waiting.
                                    downloadGate.reset();
                                }
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                        } else {
                            downloadGate.allow();
                        }
                    }
                } else {
                    downloadGate.allow();
                }
            } else {
                downloadGate.reset();
            }
        }
    }

    /**
     * Records the answer in both the gate and the state, so later calls to awaitNetworkGate decide
     * from RESUME or PAUSE without a prompt; notify wakes the waiting worker.
     */
    public final void setDownloadAllowed(boolean allowed) {
        synchronized (downloadGate) {
            downloadGate.allowed = allowed;
            if (allowed) {
                state = STATE_RESUME;
            } else {
                state = STATE_PAUSE;
            }
            downloadGate.notify();
        }
    }

    /**
     * Reads the static flag without taking the gate lock.
     */
    public static final boolean isGateOpen() {
        return downloadGate.allowed;
    }

    /**
     * A length of 0 returns null. WebP data goes through libwebp: the size is read first, an
     * RGB_565 bitmap of that size is filled, and if that fails it is recycled and an RGBA pixel
     * decode builds a new RGB_565 bitmap. Other data goes through BitmapFactory with CartoonUtil's
     * options.
     */
    private final Bitmap decodeBitmap(byte[] buf, int offset, int length,
                                      String resKey) {
        Bitmap bmp = null;
        try {
            if (length == 0) {
                return null;
            }
            if (isWebp(buf)) {
                int[] retw = new int[1];
                int[] reth = new int[1];
                long size = length;
                libwebpJNI.webPGetInfo(buf, size, retw, reth);
                bmp = BitmapFactoryReplace.createBitmap(retw[0], reth[0], Bitmap.Config.RGB_565);
                if (!libwebpJNI.webPDecodeRGB565ToBitmap(buf, size, retw, reth, bmp)) {
                    if (!BitmapUtil.isRecycle(bmp)) {
                        bmp.recycle();
                    }
                    // Fallback path: the int array is built into a new bitmap only when it is
                    // non-null and non-empty.
                    int[] rgb = libwebpJNI.webPDecodeRGBA(buf, size, retw, reth);
                    if (rgb != null && rgb.length > 0) {
                        bmp = Bitmap.createBitmap(rgb, retw[0], reth[0], Bitmap.Config.RGB_565);
                    }
                }
            } else {
                bmp = BitmapFactory.decodeByteArray(buf, offset, length, CartoonUtil.getDecodeOptions());
            }
            boolean enableBitmapEdger = ConfigMgr.getInstance().getReadConfig().mEnableBitmapEdger;
        } catch (OutOfMemoryError e) {
            final Activity activity = APP.getCurrActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        APP.showToast(APP.getResources().getString(R.string.low_memory_tip));
                        activity.finish();
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Decodes only a band of the image using the page's geometry. A failure returns null, and the
     * decoder is recycled in finally whether or not decoding worked.
     */
    private final Bitmap decodeRegion(CartoonDownloadTask task, byte[] buf, int offset, int length,
                                      String resKey) {
        BitmapRegionDecoder decoder = null;
        Bitmap bitmap = null;
        try {
            decoder = BitmapRegionDecoder.newInstance(buf, 0, length, false);

            CartoonPaintHead.Page page = task.page;
            // The region spans the full page width and the band of the tall picture the page stands
            // for (rotation to orientation). For example, 800 and 1600 give an 800-pixel-high band.
            Rect rect = new Rect(0, page.rotation, page.width, page.orientation);
            bitmap = decoder.decodeRegion(rect, null);
        } catch (Exception e) {
            LOG.e(e);
        } catch (Throwable throwable) {
            // out of memory and other errors: free the image loader's memory
            if (VolleyLoader.getInstance().getImageLoader() != null) {
                VolleyLoader.getInstance().getImageLoader().onLowMemory();
            }
        } finally {
            if (decoder != null && !decoder.isRecycled()) {
                decoder.recycle();
            }
        }
        return bitmap;

    }

    // RIFF....WEBP header
    private final boolean isWebp(byte[] data) {
        return (data != null && data.length > 12 && (data[0] == 0x52 && data[1] == 0x49 && data[2] == 0x46 &&
                data[3] == 0x46 && data[8] == 0x57 && data[9] == 0x45 && data[10] == 0x42 && data[11] == 0x50));
    }

    /**
     * Stores only a live bitmap under a non-empty key, holding the cache's lock while it does so.
     */
    private void cacheBitmap(String resKey, Bitmap bmp) {
        synchronized (imageCache) {
            if (!BitmapUtil.isRecycle(bmp) && !StringUtil.isEmptyNull(resKey)) {
                imageCache.putBitmap(resKey, bmp);
            }
        }
    }

    /**
     * Sets the stop flag first so the wake-ups below find it set. An empty task unblocks take(),
     * and notifyAll on the gate releases a worker waiting for a download or a prompt. decodeState
     * is reset and notified the same way, then pending tasks are cleared; exceptions are ignored.
     */
    public void shutdown() {
        stopped = true;
        try {
            // Empty ids and chapter 0 match the check in run that skips this task instead of
            // processing it.
            CartoonDownloadTask task = new CartoonDownloadTask("", "", 0, 0, 0, 0, "");
            enqueue(task);
            synchronized (downloadGate) {
                downloadGate.reset();
                downloadGate.notifyAll();
            }
            synchronized (decodeState) {
                decodeState.reset();
                decodeState.notifyAll();
            }
            synchronized (pendingTasks) {
                pendingTasks.clear();
            }
        } catch (Exception e) {
        }
    }
}
