package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;

/**
 * One comic page the reader wants: which comic, chapter and page, how many bytes its picture
 * takes, its picture type, and the fee type of the request. Requests the reader waits for (fee
 * types 11 and 9) are taken before preloads. When the chapter is not on the device, the page's
 * picture is fetched on its own from the page's url into a page file.
 */
public class CartoonDownloadTask implements Comparable<CartoonDownloadTask> {

    private static final String PAGE_EXT = ".pg";
    /**
     * The picture is fetched into the temp file and renamed only when complete, so getData never
     * reads half a page.
     */
    private static final String TEMP_EXT = ".tp";

    public String bookId;
    public String volume;
    public int chapterId;
    public int pageIndex;
    /** Bytes of the page's picture, 0 when unknown. */
    public int bufferSize;
    public int feeType;
    /** The picture type (e.g. webp), passed to the decoder. */
    public String resName;
    public CartoonPaintHead.Page page;
    /** 1 for requests the reader waits for, 0 for preloads. */
    public int priority;

    private DownloadGate gate;
    private HttpChannel channel;

    /**
     * Waits for a page download, and doubles as the gate that says whether downloading over the
     * current network is allowed.
     */
    public static class DownloadGate {
        public boolean finished;
        public boolean allowed;

        public void allow() {
            finished = true;
            allowed = true;
        }

        public void reset() {
            finished = false;
            allowed = false;
        }
    }

    public CartoonDownloadTask(String bookId, String volume, int chapterId, int pageIndex, int bufferSize,
                               int feeType, String resName) {
        this.bookId = bookId;
        this.volume = volume;
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
        this.bufferSize = bufferSize;
        this.feeType = feeType;
        this.resName = resName;
        // priority follows the fee type only when worked out. After setFeeType, updatePriority
        // must be called again.
        updatePriority();
    }

    public String getKey() {
        return CartoonUtil.buildPageCacheKey(bookId, chapterId, pageIndex);
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public void updatePriority() {
        priority = CartoonUtil.isSpecialType(feeType) ? 1 : 0;
    }

    /** Where the page's picture is kept when it was fetched on its own. */
    public String getFilePath() {
        // For example, chapter 12, page 3 gives the comic's folder + "12_3.pg".
        return PATH.getCartoonDir(bookId) + chapterId + "_" + pageIndex + PAGE_EXT;
    }

    public void setGate(DownloadGate gate) {
        this.gate = gate;
    }

    /** Fetches the page's picture; the gate is released when it is on the device or failed. */
    public void startDownload() {
        // The page's url is held in pageTitle. A missing page or url releases the gate as failed.
        String url = page == null ? null : page.pageTitle;
        if (StringUtil.isEmpty(url)) {
            finish(false);
            return;
        }
        final String temp = getFilePath() + TEMP_EXT;
        FILE.createDirWithFile(temp);
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                switch (event) {
                    // Event 0 removes the temp file so a retry starts afresh. Event 7 succeeds
                    // only if the file is there and the rename works. Other events are ignored.
                    case 0:
                        FILE.deleteFileSafe(new File(temp));
                        finish(false);
                        break;
                    case 7:
                        finish(FILE.isExist(temp) && FILE.rename(temp, getFilePath()));
                        break;
                }
            }
        });
        channel.getUrlFile(url, temp);
    }

    private void finish(boolean success) {
        // With no gate nobody waits, and the outcome is only the page file.
        if (gate == null) {
            return;
        }
        // Under the gate's own lock, so a thread waiting on it sees finished and allowed together.
        // Here allowed carries the result.
        synchronized (gate) {
            gate.finished = true;
            gate.allowed = success;
            gate.notifyAll();
        }
    }

    /** The page's picture fetched by startDownload, or null. */
    public byte[] getData() {
        // null when the page's picture is not on the device.
        return FILE.isExist(getFilePath()) ? FILE.readToByte(getFilePath()) : null;
    }

    /** Requests the reader waits for come first. */
    @Override
    public int compareTo(CartoonDownloadTask another) {
        // Higher priority sorts first. Equal priorities compare as 0, and their order is left to
        // the collection.
        return Integer.compare(another.priority, priority);
    }
}
