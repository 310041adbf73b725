/*
 * Builds the end-of-chapter items that the layout engine requests through the JNI patch callback,
 * and manages per-book chapter patch data through a lazily created ChapterPatchHelper. The
 * fragment and layout core must be supplied through setBrowserFragment and setLayoutCore before
 * most methods do anything, and release drops them again. For each chapter,
 * loadChapterFooterAdItem assembles an ordered list. Outside vertical layout it can hold a patch
 * footer item, then at most one task card (the 30-day task is tried before the read-time task) or
 * else a red-envelope item, then a 1017 ad unless a task or envelope was posted, and possibly a
 * 1018 center ad on the last chapter. The class also empties the chapter directory when, at most
 * once a week, it finds too many files there.
 */
package com.torbedor.iReader.read.util;

import android.graphics.RectF;
import android.view.View;

import com.dorvadex.ddRead.aditem.ReadTimeTaskAdItem;
import ad.RedEnvelopeAdItem;
import ad.ThirtyTaskAdItem;
import com.dorvadex.ddRead.patch.ChapterPatchData;
import com.dorvadex.ddRead.patch.ChapterPatchHelper;
import com.dorvadex.ddRead.task.ReadTimeTaskInfo;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.util.ScanTool;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.RedEnvelopesTaskUtil;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.torbedor.iReader.ui.view.ChapterPatchView;
public class ChapterAdLoader implements JNIChapterPatchLoadCallback {
    /**
     * File-count threshold for cleanStaleChapterDir; above it, every file in the chapter directory
     * is deleted.
     */
    private  static final int MAX_CHAP_FILE_COUNT = 15000;
    private BookBrowserFragment mBrowserFragment;
    /**
     * Created once by initPatchHelper and kept until the object is discarded; getPatchCount,
     * updatePatchText, setPatchEnabled and setPatchView silently do nothing while it is still
     * null.
     */
    private ChapterPatchHelper mPatchHelper;
    private final ConcurrentHashMap<Integer, View> mViewCache = new ConcurrentHashMap<>();
    private LayoutCore mLayoutCore;

    /**
     * Adds a read-time task card only if no task card was posted yet, the AB switch is on and the
     * page supports patch ads. It passes makeViewShowed=false, so building the card does not mark
     * configs as shown. It returns the updated posted flag.
     */
    private boolean appendReadTimeTaskAd(int chapIndex, ArrayList<JNIAdItem> items, boolean postedThirtyAd) {
        if (!postedThirtyAd && ABTestUtil.isReadTimeTaskChapterEndOpen() && mBrowserFragment != null) {
            if (mBrowserFragment.noSupportPatchPageAd()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("gold_recon_chapterEnd", "noSupportPatchPageAd 不显示 章尾阅读时长任务");
                }
                return false;
            }
            long currTime = mBrowserFragment.getTotalReadDuration();
            ReadTimeTaskInfo info = findReadTimeTaskInfo(currTime, false);
            if (info != null) {
                ReadTimeTaskAdItem adItem = new ReadTimeTaskAdItem(getBookId(), info);
                items.add(adItem);
                postedThirtyAd = true;
                if (PluginRely.isDebuggable()) {
                    LOG.D("gold_recon_chapterEnd", "有已经完成的阅读时长任务：" + info.toString() + "--chapterIndex：" + chapIndex + "---getCurrChapIndex()：" + getCurrentChapterIndex());
                }
            }
        }
        return postedThirtyAd;
    }

    /**
     * Reads mBrowserFragment.book without null checks, so it needs a fragment with a loaded book.
     * The helper keeps the book id it was first created with, because it is never recreated.
     */
    private void initPatchHelper() {
        if (mPatchHelper == null) {
            mPatchHelper = new ChapterPatchHelper(String.valueOf(mBrowserFragment.book.mBookProperty.getBookId()));
        }
    }

    /**
     * Returns 0 when the fragment, book or property is missing, and callers such as
     * refreshPatchCache treat 0 as having no book.
     */
    private int getBookId() {
        int bookId = 0;
        if (mBrowserFragment != null && mBrowserFragment.book != null && mBrowserFragment.book.mBookProperty != null) {
            bookId = mBrowserFragment.book.mBookProperty.getBookId();
        }
        return bookId;
    }

    /**
     * A null book property counts as not fine; the fragment and its book must be non-null.
     */
    private boolean isFineBook() {
        return mBrowserFragment.book.mBookProperty != null && mBrowserFragment.book.mBookProperty.isFineBookNotFromEbk;
    }

    /**
     * Uses whichever count is larger, spine or catalog: with 10 spine chapters and 12 catalog
     * entries only index 11 is last.
     */
    private boolean isLastChapterIndex(int chapIndex) {
        int spineChapCount = mBrowserFragment.book.getChapterCount();
        int defChapCount = mLayoutCore.getCatalogCount();
        boolean isLast;
        if (defChapCount > spineChapCount) {
            isLast = (chapIndex == defChapCount - 1);
        } else {
            isLast = (chapIndex == spineChapCount - 1);
        }
        return isLast;
    }

    /**
     * Returns the incoming flag untouched if a card was already posted, and false when patch ads
     * are unsupported. Otherwise it asks ReadTaskManager for a 30-day task matching the total read
     * duration and reports whether one was added.
     */
    private boolean appendThirtyTaskAd(ArrayList<JNIAdItem> items, boolean postedThirtyAd) {
        if (postedThirtyAd || mBrowserFragment == null) {
            return postedThirtyAd;
        }

        if (mBrowserFragment.noSupportPatchPageAd()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_jni", "noSupportPatchPageAd 不显示 30日任务章尾");
            }
            return false;
        }
        long currentTimeMills = mBrowserFragment.getTotalReadDuration();
        ThirtyTaskData thirtyTaskData = ReadTaskManager.getInstance().getChapterEndThirtyTask(currentTimeMills);
        if (thirtyTaskData != null) {
            ThirtyTaskAdItem adItem = new ThirtyTaskAdItem(thirtyTaskData);
            items.add(adItem);
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_jni", "注入了30日任务章尾");
            }
            postedThirtyAd = true;
        }
        return postedThirtyAd;
    }


    public void clearViewCache() {
        mViewCache.clear();
    }

    /**
     * 清理超过规定个数的章节文件夹
     * 每周扫描一次
     */
    public void cleanStaleChapterDir() {
        // The default of 0 makes the very first call always scan.
        long lastClearTime = SPHelper.getInstance().getLong("chap_dir_checked_time", 0);
        long currTimeMills = System.currentTimeMillis();
        long deltaMills = currTimeMills - lastClearTime;
        // 604800000 ms is seven days. The timestamp is saved before scanning, so the next scan
        // waits a week whatever the scan finds.
        if (deltaMills > 604800000L) {
            SPHelper.getInstance().setLong("chap_dir_checked_time", currTimeMills);
            int fileCount = ScanTool.getFileCountInDir(PATH.getChapDir());
            // The directory is emptied entirely, not trimmed down to the limit.
            if (fileCount > MAX_CHAP_FILE_COUNT) {
                ScanTool.delFilesInDir(PATH.getChapDir());
            }
        }
    }

    /**
     * Returns null before the patch helper exists or after release.
     */
    public com.torbedor.iReader.ui.view.ChapterPatchView getPatchView(int chapIndex) {
        if (mPatchHelper == null || mBrowserFragment == null) {
            return null;
        }
        return mPatchHelper.createPatchView(chapIndex, mBrowserFragment.getActivity());
    }

    public int getPatchCount(int chapIndex) {
        int count = 0;
        if (mPatchHelper != null) {
            count = mPatchHelper.getPatchCount(chapIndex);
        }
        return count;
    }

    /**
     * For book types 5 and 24 (epub and zyepub in ReadUtil.getBookTypeName), the layout's chapter
     * index is mapped to a catalog index, and a negative result is clamped to 0. It returns 0 when
     * no layout core is set.
     */
    public int getCurrentChapterIndex() {
        if (mLayoutCore == null) return 0;
        int chapIndex = mLayoutCore.getChapIndexCur();
        if (mLayoutCore.getBookInfo() != null
                && (mLayoutCore.getBookInfo().mBookType == 5 || mLayoutCore.getBookInfo().mBookType == 24)) {
            chapIndex = mLayoutCore.getChapterCatalogIndex(chapIndex);
            if (chapIndex < 0) {
                chapIndex = 0;
            }
        }
        return chapIndex;
    }

    /**
     * @param makeViewShowed 为true时把统计到的已完成任务标记为已展示
     */
    public ReadTimeTaskInfo findReadTimeTaskInfo(long currTime, boolean makeViewShowed) {
        ReadTimeTaskInfo info = null;
        ReadGoldTask readGoldTask = ReadTaskManager.getInstance().getTaskByKey("reading_task");
        if (readGoldTask != null && !Util.isEmpty(readGoldTask.getConfigs())) {
            int maxTaskDiamond = 0;
            ConfigItem maxDiamondTask = null;
            ConfigItem minUnCompleteTask = null;
            for (ConfigItem item : readGoldTask.getConfigs()) {
                if (item == null) continue;
                if (item.getNoAdTime() > 0) continue;
                if (item.getCoin2Cash() == 1) {
                    continue;
                }
                if (item.isHasShow()) continue;
                if (item.getStatus() == 1) continue;
                // The 1000L literal makes the product a long, so large times cannot overflow int.
                if (item.getStatus() == 2 || item.getTime() * 1000L <= currTime) {
                    if (makeViewShowed) {
                        item.setHasShow(true);
                    }
                    maxTaskDiamond += item.getCoin();
                    // The >= picks the later of two configs whose times are equal.
                    if (maxDiamondTask == null || item.getTime() >= maxDiamondTask.getTime()) {
                        maxDiamondTask = item;
                    }
                } else {
                    if (minUnCompleteTask == null || item.getTime() <= minUnCompleteTask.getTime()) {
                        minUnCompleteTask = item;
                    }
                }
            }
            if (maxDiamondTask != null && maxTaskDiamond > 0) {
                info = new ReadTimeTaskInfo();
                info.totalCoin = maxTaskDiamond;
                info.completedTime = maxDiamondTask.getTime();
                info.nextCoin = minUnCompleteTask == null ? 0 : minUnCompleteTask.getCoin();
                info.nextTime = minUnCompleteTask == null ? 0 : minUnCompleteTask.getTime();
            }
        }
        return info;
    }

    @Override
    public List<JNIChapterPatchItem> loadChapterFooter(int chapIndex) {
        return null;
    }

    /**
     * Does nothing for book id 0 or fine books. The start and end chapter passed are equal, so
     * only the chapter after the current one is refreshed, using the same +1 offset that
     * createFooterAdItem receives.
     */
    public void refreshPatchCache() {
        int bid = getBookId();
        if (bid == 0) {
            return;
        }
        if (isFineBook()) {
            return;
        }
        initPatchHelper();
        mPatchHelper.refreshPatchCache(getCurrentChapterIndex() + 1, getCurrentChapterIndex() + 1);
        mPatchHelper.refreshPatchAdCache(getCurrentChapterIndex() + 1, getCurrentChapterIndex() + 1);
    }

    public void updatePatchText(int chapIndex, String text) {
        if (mPatchHelper != null) {
            mPatchHelper.updatePatchText(chapIndex, text);
        }
    }

    /**
     * Unlike the other setters, this one creates the helper, so it fails without a browser
     * fragment.
     */
    public void setPatchData(int chapIndex, ChapterPatchData data) {
        initPatchHelper();
        if (mPatchHelper != null) {
            mPatchHelper.setPatchData(chapIndex, data);
        }
    }

    public void setPatchEnabled(int chapIndex, boolean enabled) {
        if (mPatchHelper != null) {
            mPatchHelper.setPatchEnabled(chapIndex, enabled);
        }
    }

    private void logTask(String tag, String msg) {
    }

    @Override
    public JNIAdItem[] loadChapterFooterAdItem(int chapIndex) {
        if (mBrowserFragment == null) {
            return null;
        }
        boolean fineBook = isFineBook();
        // Fine books get no footer items for chapter 0, and other books get them for any
        // non-negative index.
        if ((fineBook == false && chapIndex >= 0) || (fineBook && chapIndex >= 1)) {

        } else {
            return null;
        }

        if (mBrowserFragment.isFooterAdForbidden()) {
            return null;
        }

        ArrayList<JNIAdItem> items = new ArrayList<>();

        // Vertical layout skips the patch footer, all task and red-envelope items, and the 1017
        // ad.
        if (!ReadUtil.isVerticalLayout()) {
            initPatchHelper();
            JNIAdItemLifeCycle adItem = mPatchHelper.createFooterAdItem(chapIndex + 1, getCurrentChapterIndex() + 1, mBrowserFragment.getChapterPatchParam());
            if (adItem != null) {
                items.add(adItem);
            }
        }

        // 已注入章尾任务或红包时不再添加1017广告
        boolean skipAd = false;
        boolean postedThirtyAd = false;
        //检查30日阅读任务
        if (!ReadUtil.isVerticalLayout()) {
            postedThirtyAd = appendThirtyTaskAd(items, postedThirtyAd);
            postedThirtyAd = appendReadTimeTaskAd(chapIndex, items, postedThirtyAd);
            // The membership and seven-day checks only block the red envelope: skipAd stays false,
            // so the 1017 ad can still be added.
            if (!postedThirtyAd && AdUtil.isPreventAd()) {
                logTask("RedEnvelopesTask", "会员或者免广告特权，不展示章尾红包");
            } else if (!postedThirtyAd && AdUtil.needForbiddenAdInSevenDays()) {
                logTask("RedEnvelopesTask", "新用户7日内去阅读任务插页内容实验，不展示章尾红包");
            } else if (!postedThirtyAd && mBrowserFragment != null) {
                RedEnvelopesTask redPackageTask = mBrowserFragment.getRedEnvelopeTask(chapIndex);
                if (!RedEnvelopesTaskUtil.shouldHide(redPackageTask) && redPackageTask != null) {
                    logTask("RedEnvelopesTask", "向引擎添加了章尾红包配置");
                    RedEnvelopeAdItem redEnvelopeAdItem = new RedEnvelopeAdItem(redPackageTask, chapIndex);
                    items.add(redEnvelopeAdItem);
                    skipAd = true;
                }
            } else {
                // Reached when a task card was posted, so the 1017 ad is skipped.
                skipAd = postedThirtyAd;
            }
        }


        if (!skipAd && mBrowserFragment.noSupportPatchPageAd() == false && !ReadUtil.isVerticalLayout() && mBrowserFragment.canShowChapterEndAd()) {
            JNIAdItem topAdItem = new JNIAdItem();
            topAdItem.adId = 1017;
            // Full display width at origin 0,0, with the height supplied by the fragment.
            topAdItem.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(), mBrowserFragment.getChapterEndAdHeight());
            items.add(topAdItem);
        }


        if (!mBrowserFragment.noSupportPatchPageAd() && ((ABTestUtil.Strategy) null).isEnabled() && isLastChapterIndex(chapIndex)
                && mBrowserFragment.canShowCenterAd() && ABTestUtil.isChapterEndCenterAdOpen()) {
            // Center ad 1018 is offered only on the last chapter, and adForbidSelfPage is set to
            // false.
            JNIAdItem centerAdItem = new JNIAdItem();
            centerAdItem.adId = 1018;
            centerAdItem.adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(),
                    mBrowserFragment.getCenterAdHeight());
            centerAdItem.adForbidSelfPage = false;
            items.add(centerAdItem);
        }

        JNIAdItem[] resultArray = null;
        int adCount = items.size();
        // An empty list yields null rather than a zero-length array.
        if (adCount > 0) {
            resultArray = new JNIAdItem[adCount];
            for (int i = 0; i < adCount; i++) {
                resultArray[i] = items.get(i);
            }
        }
        return resultArray;
    }

    public void updateFooterLayout() {
        int bid = getBookId();
        if (bid == 0) {
            return;
        }
        if (isFineBook()) {
            return;
        }
    }

    /**
     * After this, methods that dereference mBrowserFragment directly, such as setPatchData, must
     * not be called until setBrowserFragment runs again.
     */
    public void release() {
        clearViewCache();
        mBrowserFragment = null;
        mLayoutCore = null;
    }

    public void setPatchView(int chapIndex, com.torbedor.iReader.ui.view.ChapterPatchView view) {
        if (mPatchHelper != null) {
            mPatchHelper.setPatchView(chapIndex, view);
        }
    }

    public void setLayoutCore(LayoutCore layoutCore) {
        mLayoutCore = layoutCore;
    }

    public void setBrowserFragment(BookBrowserFragment browserFragment) {
        mBrowserFragment = browserFragment;
    }
}
