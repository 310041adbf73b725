/*
 * Downloads one cartoon header file to the path given by its HeadTask's cacheKey and reports the
 * outcome to a listener and to an optional DownloadGate waiter. With an asset URL, start only
 * opens a subscription session, and the download begins when resume(true) arrives after setUrl;
 * without one, start downloads from the URL already set. Data is written to a ".th" temporary path
 * and renamed into place once complete. An existing target file counts as success unless the
 * chapter id is in the manager's pendingIds.
 */
package com.torbedor.iReader.cartoon.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonHeadLoader;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;

public class HeadDownloadTask {

    private static final String TEMP_EXT = ".th";
    protected CartoonHeadLoader.HeadTask item;
    private String url, assetUrl;
    private HttpChannel channel;
    private HeadCallback listener;
    private CartoonDownloadTask.DownloadGate waitState;

    public HeadDownloadTask(String assetUrl, CartoonHeadLoader.HeadTask item) {
        this.assetUrl = assetUrl;
        this.item = item;
    }

    /**
     * 判断文件是否存在
     */
    private boolean checkExistingFile() {
        // Returns false after reporting success when the file already exists, so true means a
        // download is still needed.
        if (FILE.isExist(item.cacheKey)) {
            notifySuccess(item.cacheKey);
            return false;
        }

        return true;
    }

    private void notifyFailed() {
        notifyWaiter(false);
        listener.onEvent(2, item);
    }

    private void notifySuccess(String path) {
        notifyWaiter(true);
        listener.onEvent(1, item);
    }

    /**
     * Marks the gate finished with the given result and wakes every thread waiting on it; does
     * nothing without a gate.
     */
    public void notifyWaiter(boolean result) {
        if (waitState != null) {
            synchronized (waitState) {
                waitState.finished = true;
                waitState.allowed = result;
                waitState.notifyAll();
            }
        }
    }

    /**
     * true starts the HTTP download with the URL just set; false reports failure.
     */
    protected void resume(boolean error) {
        if (error) {
            startHttpDownload();
        } else {
            notifyFailed();
        }
    }

    protected void setListener(HeadCallback listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWaitState(CartoonDownloadTask.DownloadGate state) {
        this.waitState = state;
    }

    /**
     * The partial ".th" file is deleted; the listener must already be set, which addTask does.
     */
    protected void cancel() {
        if (channel != null) {
            channel.cancel();
        }

        FILE.deleteFileSafe(new File(getTargetPath() + TEMP_EXT));

        notifyWaiter(false);

        listener.onEvent(3, item);
    }

    public String getTargetPath() {
        return item.cacheKey;
    }

    protected void start() {
        boolean contains = CartoonHeadManager.getInstance().pendingIds.contains(item.chapId);

        if (!contains && !checkExistingFile()) {
            return;
        }

        if (!TextUtils.isEmpty(assetUrl)) {
            if (CartoonUtil.isSpecialType(item.priority)) {
                CartoonUtil.showOpeningDialogForFee(getTargetPath());
            }

            // An unparsable book id leaves 0, which selects save_assets=0.
            int bookId = 0;

            try {
                bookId = Integer.parseInt(item.bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bookId != 0 && SubscribeManager.isAutoOrder(bookId)) {
                assetUrl = URL.replaceUrlParam(assetUrl, "save_assets", "1");

            } else {
                assetUrl = URL.replaceUrlParam(assetUrl, "save_assets", "0");
            }

            SubscribeManager.getInstance().openSession(assetUrl, getTargetPath(), item.priority);

        } else {
            startHttpDownload();
        }
    }

    private void startHttpDownload() {

        boolean contains = CartoonHeadManager.getInstance().pendingIds.contains(item.chapId);

        // Repeated here because resume reaches this method without going through start.
        if (!contains && !checkExistingFile()) return;

        if (TextUtils.isEmpty(url)) {
            notifyFailed();
            return;
        }

        // Removing the id means later starts for this chapter honour an existing file again.
        CartoonHeadManager.getInstance().pendingIds.remove(item.chapId);

        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event,
                                    Object obj) {

                switch (event) {
                    // error
                    case 0:
                        notifyFailed();
                        break;

                    // file download finished
                    case 7:
                        // If the temporary file is absent, neither the listener nor the waiter is
                        // notified.
                        if (FILE.isExist(getTargetPath() + TEMP_EXT)) {
                            if (FILE.rename(getTargetPath() + TEMP_EXT, getTargetPath())) {
                                notifySuccess(getTargetPath());
                            } else {
                                notifyFailed();
                            }
                        }
                        break;
                }
            }
        });
        channel.getUrlFile(url, getTargetPath() + TEMP_EXT);
    }
}
