/*
 * Holds the parsed header of one cartoon chapter: its pages, the book and chapter identity, the
 * read mode and per-page danmu counts. Access to the page list is synchronized on mPages, and
 * addPage ignores a page whose index is already present. Each Page keeps a back-reference to its
 * head and a lazily created DanmuManager. Its danmu methods read and bump counts in the head's
 * mChapteDanmuCounts map through the private helpers at the end, where -1 means the counts are
 * unknown.
 */
package com.torbedor.iReader.cartoon;

import app.danmu.DanmuManager;
import ui.media.ImageLoadHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 漫画头信息
 */

public class CartoonPaintHead implements Serializable {

    public List<Page> mPages = new ArrayList<Page>();
    /**
     * Danmu count per page index. While this is null, counts read as -1 and increments are
     * ignored.
     */
    public ConcurrentHashMap<Integer, Integer> mChapteDanmuCounts;
    public int mSize;
    public int mChapID;
    public String mBookId;
    public String mBookName;
    public String mChapName;
    public String mEpubURL; //漫画头部信息 epub file
    /**
     * A value of 2 selects line reading, as set by changeReaderTypeToLine and tested by
     * isCartoonLine.
     */
    public int mReadType;
    public int mOpenType;
    //弹幕
    public long mFetchChapterDanmuInfoTime = 0L;

    /**
     * The linear scan keeps the first page added for an index; a later page with the same index is
     * dropped.
     */
    public void addPage(Page page) {
        synchronized (mPages) {
            int size = mPages.size();
            for (int i = 0; i < size; i++) {
                if (mPages.get(i).pageIndex == page.pageIndex)
                    return;
            }
            mPages.add(page);
        }
    }

    public void changeReaderTypeToLine() {
        mReadType = 2;
    }

    public boolean isCartoonLine() {
        return mReadType == 2;
    }

    public Page getPage(int mImageOffset) {
        synchronized (mPages) {
            // Offsets outside 0 to size-1 return null instead of throwing.
            if (mImageOffset < mPages.size() && mImageOffset >= 0) {
                return mPages.get(mImageOffset);
            }
            return null;
        }
    }

    public List<Page> getPages() {
        synchronized (mPages) {
            // Returns the same list object that addPage appends to, not a copy.
            return mPages;
        }
    }

    public int getPageSize() {
        synchronized (mPages) {
            return mPages.size();
        }
    }

    public static class Page {

        public int pageIndex;

        public String pageUrl;

        public String pageTitle;

        public int width;
        public int height;
        public int orientation;
        public int rotation;
        public int leftMargin;
        public int topMargin;
        private DanmuManager danmuInfo;
        public CartoonPaintHead paintHead;

        public long danmuFetchTime = 0;

        public Page(CartoonPaintHead cartoonPaintHead) {
            this.paintHead = cartoonPaintHead;
        }

        private void ensureDanmuInfo() {
            if (this.danmuInfo == null) {
                this.danmuInfo = new DanmuManager();
            }
            if (this.paintHead != null) {
                danmuInfo.loadChapterDanmuCounts(this);
            }
        }

        public void resetDanmu() {
            // Zeroes the fetch time and adds one to this page's count, so 4 becomes 5. A page with
            // no entry becomes 1.
            danmuFetchTime = 0;
            paintHead.addPageDanmuCount(pageIndex);
        }

        public void clearDanmuInfo() {
            if (this.danmuInfo != null) {
                this.danmuInfo.cancelRequest();
            }
        }

        public synchronized DanmuManager refreshDanmuInfo(boolean load) {
            if (danmuInfo == null) {
                this.danmuInfo = new DanmuManager();
            }
            if (this.paintHead == null) {
                return danmuInfo;
            }
            // reload the chapter counts when unknown or older than five minutes
            if (this.paintHead.getPageDanmuCount(this.pageIndex) == -1 || ImageLoadHelper.isExpired(this.paintHead.mFetchChapterDanmuInfoTime, 300000L)) {
                ensureDanmuInfo();
            }
            // A count of -1 is also non-zero, so with load true danmu are requested even when the
            // chapter counts are unknown. Only a known count of 0 skips loading.
            if (this.paintHead.getPageDanmuCount(this.pageIndex) != 0 && load) {
                danmuInfo.loadDanmu(this);
            }
            return danmuInfo;
        }

        public int getDanmuLimit() {
            return 1000;
        }

        public DanmuManager getDanmuInfo() {
            if (this.danmuInfo == null) {
                this.danmuInfo = new DanmuManager();
            }
            return this.danmuInfo;
        }

        public int getDanmuCount() {
            return paintHead != null ? paintHead.getPageDanmuCount(this.pageIndex) : -1;
        }

        public boolean isTall() {
            // A height of 2000 or more counts as tall; 1999 does not.
            return this.height >= 2000;
        }

        public void setDanmuText(String text) {
            if (danmuInfo == null) {
                danmuInfo = new DanmuManager();
            }

            // Without a head, the manager is created but no text is sent.
            if (paintHead != null) {
                danmuInfo.sendDanmu(text, this);
            }
        }

        public synchronized void recycleDanmuInfo() {
            if (this.danmuInfo != null) {
                this.danmuInfo.show();
                // Dropping the reference makes the next accessor build a fresh DanmuManager.
                this.danmuInfo = null;
            }
        }
    }

    private void addPageDanmuCount(int pageIndex) {
        if (this.mChapteDanmuCounts != null) {
            int locolCount = 1;
            if (this.mChapteDanmuCounts.get(pageIndex) != null) {
                locolCount = this.mChapteDanmuCounts.get(pageIndex) + 1;
            }
            this.mChapteDanmuCounts.put(pageIndex, locolCount);
        }
    }

    private int getPageDanmuCount(int pageIndex) {
        try {
            if (this.mChapteDanmuCounts != null) {
                // A missing entry reads as 0, while a null map or any thrown error reads as -1.
                return this.mChapteDanmuCounts.get(pageIndex) == null ? 0 : this.mChapteDanmuCounts.get(pageIndex);
            }
        } catch (Throwable e) {
            return -1;
        }

        return -1;
    }
}
