package com.torbedor.iReader.batch.model;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.download.logic.DownloadTask;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.List;

/**
 * The chapters of the selection page and what is selected: how many, how many of them must be
 * bought first, and the space they will take. Chapters already on the device (or queued) are
 * fixed (check state 2) and cannot be selected.
 */
public class DownloadDataManager {

    /** Chapters per group of the selection page's tabs (tab 0 holds them all). */
    public static final int PAGE_SIZE = 30;

    private final List<DownloadData> chapters;
    public int mSelectCount;
    private int needBuyCount;
    private long selectStorageSpace;

    @SuppressWarnings("unchecked")
    public DownloadDataManager(List<? extends DownloadData> chapters) {
        // The caller's list is kept, not copied: check states set here show up in the caller's
        // items.
        this.chapters = (List<DownloadData>) chapters;
        // The counts start from the check states the items already carry.
        check();
    }

    public List<DownloadData> getChapterList() {
        return chapters;
    }

    public int getCheckedStatus(int position) {
        // An out-of-range position or a missing list reads as unchecked (0).
        return chapters != null && position >= 0 && position < chapters.size() ? chapters.get(position).getCheckedStatus() : 0;
    }

    /** Counts the selection again. */
    public void check() {
        int count = 0;
        int buy = 0;
        long space = 0;
        if (chapters != null) {
            for (DownloadData chapter : chapters) {
                if (chapter.getCheckedStatus() == 1) {
                    count++;
                    // Only checked chapters count. A checked chapter the user does not own also
                    // counts towards the ones to buy.
                    if (!chapter.isAsset()) {
                        buy++;
                    }
                    space += sizeOf(chapter);
                }
            }
        }
        mSelectCount = count;
        needBuyCount = buy;
        selectStorageSpace = space;
    }

    private static long sizeOf(DownloadData chapter) {
        // Comic paints give mPaintSize. Audio chapters parse mSize as text, and a blank or
        // non-numeric size counts 0. Any other type counts 0.
        if (chapter instanceof CartoonPaint) {
            return ((CartoonPaint) chapter).mPaintSize;
        }
        if (chapter instanceof ChapterBean && !TextUtils.isEmpty(((ChapterBean) chapter).mSize)) {
            try {
                return Long.parseLong(((ChapterBean) chapter).mSize.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** Selects (or clears) the chapters of a tab: 0 all, n the n-th group of PAGE_SIZE. */
    public void checkAll(int page, boolean isCheck) {
        if (chapters == null) {
            return;
        }
        // With 65 chapters, page 2 covers indices 30..59 and page 3 is clipped to 60..64. A page
        // past the end gives from >= to, so nothing changes.
        int from = page <= 0 ? 0 : (page - 1) * PAGE_SIZE;
        int to = page <= 0 ? chapters.size() : Math.min(page * PAGE_SIZE, chapters.size());
        for (int i = from; i < to; i++) {
            DownloadData chapter = chapters.get(i);
            // Fixed chapters keep state 2 whether selecting or clearing.
            if (chapter.getCheckedStatus() != 2) {
                chapter.setCheckStatus(isCheck ? 1 : 0);
            }
        }
        check();
    }

    /** The user owns these chapters. */
    public void updateAsset(List<Integer> chapterIds) {
        if (chapters == null || chapterIds == null) {
            return;
        }
        for (DownloadData chapter : chapters) {
            // The int id is boxed, so contains compares by value.
            if (chapterIds.contains(chapter.getChapterId())) {
                chapter.setAsset(true);
            }
        }
        check();
    }

    /** The chapter was downloaded: it is fixed now. */
    public void updateDownloadStatus(String bookId, int chapterId) {
        setFixed(bookId, chapterId, true);
    }

    /** Fixes the chapters that are on the device, frees the ones that are not any more. */
    public void updateDownloadStatusOnResume() {
        if (chapters == null) {
            return;
        }
        for (DownloadData chapter : chapters) {
            boolean onDevice;
            if (chapter instanceof ChapterBean) {
                ChapterBean bean = (ChapterBean) chapter;
                // Audio chapters are asked of the batch downloader; other entries are on the
                // device when their paint file exists.
                onDevice = BatchDownloaderManager.instance().isDownloaded(bean.mBookId, bean.mChapterId, bean.mType);
            } else {
                onDevice = FILE.isExist(PATH.getPaintPath(chapter.getBookId(), String.valueOf(chapter.getChapterId())));
            }
            if (onDevice) {
                chapter.setCheckStatus(2);
            } else if (chapter.getCheckedStatus() == 2) {
                chapter.setCheckStatus(0);
            }
        }
        check();
    }

    /** Tasks were queued (they become fixed) or cleared (they are free again). */
    public void updateSelectionStatus(List<DownloadTask> tasks, boolean enqueued) {
        if (tasks == null) {
            return;
        }
        for (DownloadTask task : tasks) {
            // The task's numeric book id is turned into a string to match getBookId.
            setFixed(String.valueOf(task.mBookId), task.mChapterId, enqueued);
        }
    }

    /** The chapter's task was cleared: it may be selected again. */
    public void updateSelectionStatus(int bookId, int chapterId) {
        setFixed(String.valueOf(bookId), chapterId, false);
    }

    private void setFixed(String bookId, int chapterId, boolean fixed) {
        if (chapters == null) {
            return;
        }
        for (DownloadData chapter : chapters) {
            if (chapter.checkEquals(bookId, chapterId)) {
                // Every matching entry changes. Unfixing sets 0, so any earlier check is dropped.
                chapter.setCheckStatus(fixed ? 2 : 0);
            }
        }
        check();
    }

    /** A chapter of the comic was downloaded just now. */
    public void updateTimeStamp(String cartoonId) {
        CartoonDownloadedModel.touch(cartoonId);
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    public void setSelectCount(int count) {
        // The setters overwrite the counts only until the next check() computes them again.
        mSelectCount = count;
    }

    public int getNeedBuyCount() {
        return needBuyCount;
    }

    public void setNeedBuyCount(int count) {
        needBuyCount = count;
    }

    public long getSelectStorageSpace() {
        return selectStorageSpace;
    }

    public void setSelectStorageSpace(long space) {
        selectStorageSpace = space;
    }

    /**
     * The same value as getSelectStorageSpace.
     */
    public long getHotFixSelectStorageSpace() {
        return selectStorageSpace;
    }

    /** The selected count and, of those, how many must be bought first. */
    public int[] getHotFixSelectCount() {
        return new int[]{mSelectCount, needBuyCount};
    }
}
