/*
 * Supplies the native reader with chapter-end items and keeps the book's chapter comment cache.
 * Through JNIChapterPatchLoadCallback, loadChapterFooterAdItem gathers items for server books in
 * horizontal layout. These are a comment block from ChapterCommentManager, a reading-time gold
 * item built by buildGoldTask, and a TopBannerAd when a chapter-end task is valid and video is
 * allowed. The reading page attaches the fragment and LayoutCore through several alias methods,
 * and release clears both again. patchCache is created on first use from the current book id, and
 * release leaves it in place.
 */
package com.torbedor.iReader.read.util;

import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.util.ScanTool;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ChapterEndTask;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.ChapterPatchView;

import reader.chapter.ChapterCommentManager;
import reader.chapter.TopicInfo;

import ad.TopBannerAd;
import ad.ChapterEndTaskAd;
import ad.ThirtyTaskAdItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.gold.GoldChapterEndBean;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.SpecialPageView;
public class ChapterEndAdProvider implements JNIChapterPatchLoadCallback {
    private BookBrowserFragment fragment;
    private LayoutCore layoutCore;
    /**
     * Created once for the book id current at first use; ensurePatchCache never replaces it and
     * release does not clear it.
     */
    private ChapterCommentManager patchCache;
    /**
     * Once the weekly check finds more files than this in the chapter directory, the whole
     * directory is emptied.
     */
    private static final int MAX_CACHED_CHAPTER_FILES = 15000;
    private final ConcurrentHashMap<Integer, View> viewCache = new ConcurrentHashMap<>();

    /**
     * Needs fragment.book and its mBookProperty to be set, because the book id is read from them.
     */
    private void ensurePatchCache() {
        if (patchCache == null) {
            patchCache = new ChapterCommentManager(String.valueOf(fragment.book.mBookProperty.getBookId()));
        }
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    // Checked at most once a week; the chapter directory is wiped when it holds too many files.
    public void cleanChapDirIfStale() {
        // The default 0 makes the first call always check. The new time is saved before counting,
        // so after a check with 100 files the next check waits another full week (604,800,000 ms).
        long lastCheck = SPHelper.getInstance().getLong("chap_dir_checked_time", 0);
        long now = System.currentTimeMillis();
        long diff = now - lastCheck;
        if (diff > 7 * 24 * 60 * 60 * 1000) {
            SPHelper.getInstance().setLong("chap_dir_checked_time", now);
            int fileCount = ScanTool.getFileCountInDir(PATH.getChapDir());
            if (fileCount > MAX_CACHED_CHAPTER_FILES) {
                ScanTool.delFilesInDir(PATH.getChapDir());
            }
        }
    }

    public int getPatchHeight(int patchIndex) {
        // Without a cache yet, the count is 0; getCommentNum relies on this.
        if (patchCache != null) {
            return patchCache.getTotal(patchIndex);
        }
        return 0;
    }

    public ChapterPatchView getPatchView(int patchIndex) {
        if (patchCache != null && fragment != null) {
            return patchCache.obtainView(patchIndex, fragment.getActivity());
        }
        return null;
    }

    public void bindPatchAd(int position, TopicInfo item) {
        // The cache is created on demand here, so adding a topic works even before any footer was
        // loaded.
        ensurePatchCache();
        if (patchCache != null) {
            patchCache.increaseTotal(position, item);
        }
    }

    public void updatePatchText(int patchIndex, String text) {
        // Unlike bindPatchAd, this does not create the cache, so a removal before any cache exists
        // is dropped.
        if (patchCache != null) {
            patchCache.decreaseTotal(patchIndex, text);
        }
    }

    public void setPatchVisible(int patchIndex, boolean visible) {
        if (patchCache != null) {
            patchCache.toggleLike(patchIndex, visible);
        }
    }

    public void setPatchView(int position, ChapterPatchView view) {
        if (patchCache != null) {
            patchCache.bindView(position, view);
        }
    }

    public void release() {
        // Only the views and references are dropped; patchCache keeps its data.
        clearViewCache();
        fragment = null;
        layoutCore = null;
    }

    public void attachLayoutCore(LayoutCore core) {
        this.layoutCore = core;
    }

    public void attachFragment(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    // Book types 5 and 24 map the current chapter to its catalog index.
    public int getChapterIndex() {

        if (layoutCore == null) {
            return 0;
        }
        int chapterIndex = layoutCore.getChapIndexCur();
        // A negative catalog index becomes 0.
        if (layoutCore.getBookInfo() != null && (layoutCore.getBookInfo().mBookType == 5 || layoutCore.getBookInfo().mBookType == 24)) {
            chapterIndex = layoutCore.getChapterCatalogIndex(chapterIndex);
            if (chapterIndex < 0) {
                return 0;
            }
        }
        return chapterIndex;
    }

    public void validatePatch() {
        if (currentBookId() == 0) {
            return;
        }
        if (isFineBook()) {
            return;
        }

    }

    public void refreshPatchPages() {
        if (currentBookId() == 0) {
            return;
        }
        if (isFineBook()) {
            return;
        }
        ensurePatchCache();
        // Start and end are both the one-based current chapter, so only that chapter is
        // prefetched: chapter index 4 prefetches 5 to 5.
        patchCache.prefetchTotals(getChapterIndex() + 1, getChapterIndex() + 1);
        patchCache.prefetchLikes(getChapterIndex() + 1, getChapterIndex() + 1);
    }

    private boolean isFineBook() {
        // Dereferences fragment.book without null checks, so callers must have a book attached.
        // refreshPatchPages checks currentBookId first for that reason.
        return fragment.book.mBookProperty != null && fragment.book.mBookProperty.isFineBookNotFromEbk;
    }

    private int currentBookId() {
        return (fragment == null || fragment.book == null || fragment.book.mBookProperty == null) ? 0 : fragment.book.mBookProperty.getBookId();
    }

    private boolean isLastPatchPage(int patchIndex) {
        // Uses the larger of the book's chapter count and the catalog count. With 10 chapters and
        // 12 catalog entries, only patch index 11 counts as last.
        int chapterCount = fragment.book.getChapterCount();
        int allChapterCount = fragment.layoutCore.getCatalogCount();
        if (allChapterCount > chapterCount) {
            return patchIndex == allChapterCount - 1;
        }
        return patchIndex == chapterCount - 1;
    }

    @Override
    public JNIAdItem[] loadChapterFooterAdItem(int patchIndex) {
        if (fragment == null) {
            return null;
        }
        boolean isFine = isFineBook();
        // Ordinary books get footers from patch index 0 and fine books from index 1, so a fine
        // book's first patch gets none.
        if ((!isFine && patchIndex >= 0) || (isFine && patchIndex >= 1)) {
            // Chapter comments belong to server books only (the fragment's isHideChapterComment).
            if (!this.fragment.isServerBook()) {
                return null;
            }
            ArrayList<JNIAdItem> adItems = new ArrayList<>();
            if (!ReadUtil.isVerticalLayout()) {
                ensurePatchCache();
                // Patch and chapter indices are passed one-based. The comment block is drawn only
                // while the circle config is on.
                JNIAdItemLifeCycle commentAd = patchCache.createAdItem(patchIndex + 1, getChapterIndex() + 1, APP.closeCircleConfig);
                if (commentAd != null) {
                    adItems.add(commentAd);
                }
            }
            // Gold and video items need horizontal layout and a fragment that supports patch-page
            // ads.
            if (!ReadUtil.isVerticalLayout() && this.fragment != null && !this.fragment.noSupportPatchPageAd()) {
                boolean addRedPacket = addGoldTaskItem(patchIndex, adItems, false);
                // These branches only record why no gold item was added; adItems is not changed.
                if (!addRedPacket && AdUtil.isPreventAd()) {
                    logPatch("RedEnvelopesTask", "会员或者免广告特权，不展示章尾红包");
                } else if (!addRedPacket && AdUtil.needForbiddenAdInSevenDays()) {
                    logPatch("RedEnvelopesTask", "新用户7日内去阅读任务插页内容实验，不展示章尾红包");
                }

                ChapterEndTask chapterEndData = ReadTaskManager.getInstance().getChapterEndTask(true);
                if (chapterEndData != null && chapterEndData.isValid()) {
                    // The video item is offered only when a valid chapter-end task exists and
                    // VideoAdHelper allows the video.
                    final boolean canShowVideo = VideoAdHelper.isShowVideo("VIDEOFREE", "VIDEO_READENDREWARD", 100);
                    LOG.APM_D("coin_chapter_end", "可以看视频VIDEO_READENDREWARD：" + canShowVideo);
                    if (canShowVideo) {
                        adItems.add(new TopBannerAd());
                    }
                } else {
                    LOG.APM_D("coin_chapter_end", "没有有效任务信息。章尾红包不显示");
                }
            }
            // An empty list yields null rather than an empty array.
            int count = adItems.size();
            JNIAdItem[] result = null;
            if (count > 0) {
                result = new JNIAdItem[count];
                for (int i = 0; i < count; i++) {
                    result[i] = adItems.get(i);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * With forcePatch true it returns true without adding an item. Otherwise it adds a
     * ChapterEndTaskAd only when the A/B flag is on and buildGoldTask finds reached rewards.
     * markShown is false here, so the configs are not marked.
     */
    private boolean addGoldTaskItem(int patchIndex, ArrayList<JNIAdItem> items, boolean forcePatch) {
        boolean shouldShow = forcePatch;
        if (!shouldShow) {
            if (ABTestUtil.isChapterEndGoldEnabled()) {
                GoldChapterEndBean goldBean = buildGoldTask(fragment.getReadDuration(), false);
                if (goldBean != null) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("gold_recon_chapterEnd", "有已经完成的阅读时长任务：" + goldBean.toString()
                                + "--chapterIndex：" + patchIndex + "---getCurrChapIndex()：" + getChapterIndex());
                    }
                    shouldShow = true;
                    items.add(new ChapterEndTaskAd(currentBookId(), goldBean));
                }
            }
        }

        return shouldShow;
    }

    private void logPatch(String tag, String message) {
    }

    @Override
    public List<JNIChapterPatchItem> loadChapterFooter(int i) {
        return null;
    }

    private boolean addThirtyTaskItem(ArrayList<JNIAdItem> items, boolean forcePatch) {
        // Returns false when no fragment is attached or the fragment refuses patch-page ads;
        // otherwise it adds the 30-day task item when ReadTaskManager has one for today's reading
        // time.
        boolean shouldShow = forcePatch;
        if (!shouldShow) {
            if (fragment != null) {
                if (fragment.noSupportPatchPageAd()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("UserThirtyTask_jni", "noSupportPatchPageAd 不显示 30日任务章尾");
                    }
                    shouldShow = false;
                } else {
                    long todayRead = fragment.getTotalReadDuration();
                    ThirtyTaskData thirtyTaskData = ReadTaskManager.getInstance().getChapterEndThirtyTask(todayRead);
                    if (thirtyTaskData != null) {
                        shouldShow = true;
                        items.add(new ThirtyTaskAdItem(thirtyTaskData));

                        if (PluginRely.isDebuggable()) {
                            LOG.D("UserThirtyTask_jni", "注入了30日任务章尾");
                        }

                    }
                }
            }
        }

        return shouldShow;
    }

    // Sums the coins of reached reading-time rewards and records the next reward still pending.
    public GoldChapterEndBean buildGoldTask(long todayRead, boolean markShown) {
        GoldChapterEndBean bean = null;
        ReadGoldTask task = ReadTaskManager.getInstance().getTaskByKey("reading_task");
        if (task != null && !Util.isEmpty(task.getConfigs())) {
            int coin = 0;
            ConfigItem nextReward = null;
            ConfigItem readyReward = null;
            StringBuilder id = null;
            for (ConfigItem config : task.getConfigs()) {
                // A config is skipped when it has no-ad time, has coin2Cash set to 1, was already
                // shown, or has status 1.
                if (!(config.getNoAdTime() > 0 || config.getCoin2Cash() == 1) && config != null && !config.isHasShow()
                        && config.getStatus() != 1) {
                    // Config time is in seconds and todayRead in milliseconds. For configs of 60,
                    // 300 and 600 s worth 10, 20 and 30 coins, a todayRead of 400,000 ms reaches
                    // the first two: 30 coins, ids "a,b", readyReward the 300 s config, and
                    // nextReward the 600 s one.
                    if ((config.getStatus() == 2 || config.getTime() * 1000L <= todayRead)) {
                        if (markShown) {
                            // With markShown, every reached config is flagged, so the next call
                            // leaves them out.
                            config.setHasShow(true);
                        }
                        if (id == null) {
                            id = new StringBuilder(config.getId());
                        } else {
                            id.append(",");
                            id.append(config.getId());
                        }
                        coin = coin + config.getCoin();
                        // readyReward keeps the longest reached time, and nextReward the shortest
                        // unreached time; on a tie the later config wins.
                        if (readyReward == null || config.getTime() >= readyReward.getTime()) {
                            readyReward = config;
                        }
                    } else if (nextReward == null || config.getTime() <= nextReward.getTime()) {
                        nextReward = config;
                    }
                }
            }
            // Reached configs that total zero coins give null, the same as having nothing reached.
            if (readyReward != null && coin > 0) {
                bean = new GoldChapterEndBean();
                // The bean's title, URL and button-text fields carry the task's getInCrId,
                // getTaskVersion and type; the subtitle holds the comma-joined ids.
                bean.setTitle(task.getInCrId());
                bean.setUrl(task.getTaskVersion());
                bean.setButtonText(String.valueOf(task.getType()));
                bean.setSubtitle(id.toString());
                bean.finishGoldCount = coin;
                bean.finishReadTime = readyReward.getTime();
                // With no pending reward, both next values are 0.
                bean.nextGoldCount = nextReward == null ? 0 : nextReward.getCoin();
                bean.nextReadDuration = nextReward != null ? nextReward.getTime() : 0;
            }
        }

        return bean;
    }


    // ---- Names the reading page uses (its pieces were written against these) ----

    public void setListener(BookBrowserFragment fragment) {
        // Each of these aliases only stores the fragment or the core; nothing else is reset.
        attachFragment(fragment);
    }

    public void setDrawListener(BookBrowserFragment fragment) {
        attachFragment(fragment);
    }

    public void bindCore(LayoutCore core) {
        attachLayoutCore(core);
    }

    public void bindLayout(LayoutCore core) {
        attachLayoutCore(core);
    }

    public void bindLayoutCore(LayoutCore core) {
        attachLayoutCore(core);
    }

    /** A new chapter is being laid out: the cached patch views are dropped. */
    public void reset() {
        clearViewCache();
    }

    /** Starts serving a freshly opened book: stale chapter files are cleaned up. */
    public void start() {
        cleanChapDirIfStale();
    }

    /** The reader leaves the book. */
    public void cancel() {
        release();
    }

    /** The shown page changed: the patch of the current chapter is checked again. */
    public void onPageChanged() {
        validatePatch();
    }

    /** Number of comments (topics) of the chapter's end patch. */
    public int getCommentNum(int chapterId) {
        return getPatchHeight(chapterId);
    }

    /** A comment was published for the chapter. */
    public void addTopic(int chapterId, TopicInfo topic) {
        bindPatchAd(chapterId, topic);
    }

    /** A comment of the chapter was deleted. */
    public void removeTopic(int chapterId, String topicId) {
        updatePatchText(chapterId, topicId);
    }

    /** The comment block of the chapter (one-based number), filled with its known comments. */
    public SpecialPageView createChapterView(int chapterId) {
        // Needs an attached fragment with a book, since both the cache and the view's Activity
        // come from it.
        ensurePatchCache();
        SpecialPageView view = new SpecialPageView(fragment.getActivity(), chapterId);
        view.setTopics(patchCache.getTopics(chapterId));
        return view;
    }

    /** The chapter's comments changed: the shown block lists them again. */
    public void updateCommentView(int chapterId, SpecialPageView view) {
        // Does nothing until the cache exists or when no view is given.
        if (patchCache != null && view != null) {
            view.setTopics(patchCache.getTopics(chapterId));
        }
    }

    /** Reading-time gold of the chapter end (see buildGoldTask). */
    public GoldChapterEndBean getChapterGold(long todayRead, boolean markShown) {
        return buildGoldTask(todayRead, markShown);
    }
}
