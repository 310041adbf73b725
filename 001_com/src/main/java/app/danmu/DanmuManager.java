/*
 * Loads, routes and draws Danmu items over a comic page across six DanmuController tracks.
 * loadChapterDanmuCounts fills the page head's per-chapter count map. loadDanmu fetches one page's
 * items and hands them to dispatchDanmu, which files each item under the track named by its arc
 * field. sendDanmu publishes a new item and appends it to a track. layout gives tracks their
 * bounds and drops any that do not fit. danmuCount gates start and stop, and the shown flag makes
 * show clear the tracks once after each hide or stop.
 */
package app.danmu;

import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.danmu.model.Danmu;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeableOverlay;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;

import app.danmu2.DanmuApi;
import ui.media.ImageLoadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DanmuManager {
    private HttpChannel requestChannel;
    private DanmuApi dataSource;
    /**
     * Holds the top edge passed to layout, not a height; it is Integer.MAX_VALUE until the first
     * layout call.
     */
    private int height = Integer.MAX_VALUE;
    private int width;
    private View view;
    /**
     * False after construction, hide and stop; show clears every track only while this is false,
     * then sets it.
     */
    private boolean shown;
    private List<DanmuController> danmuTracks;
    private int[] trackSpeeds;
    /**
     * Size of the last list given to dispatchDanmu, including items filtered out there, plus one
     * per published item; start and stop do nothing while it is zero.
     */
    private int danmuCount;

    public DanmuManager() {
        this(null);
    }

    public DanmuManager(View view) {
        this.view = view;
        dataSource = new DanmuApi();
        danmuTracks = new ArrayList<>();

        // Six tracks are built here, matching the arc range 0 to 5 that dispatchDanmu accepts;
        // layout may later remove some of them.
        int trackCount = 6;
        trackSpeeds = ImageLoadHelper.shuffledIndices(trackCount);
        for (int i = 0; i < trackCount; i++) {
            int speedLevel = trackSpeeds[i];
            // Each track gets getDuration(i) and 500 times the value shuffledIndices returned at
            // index i, so a value of 3 gives 1500.
            danmuTracks.add(new DanmuController(view, getDuration(i), 500L * speedLevel));
        }
    }

    /**
     * Alternates by index: tracks 0, 2 and 4 get 4000, and tracks 1, 3 and 5 get 6000.
     */
    private long getDuration(int i) {
        if (i % 2 == 0) {
            return 4000;
        }
        return 6000;
    }

    private boolean hasDanmu() {
        return danmuCount > 0;
    }

    /**
     * Adds only items whose bookId, chapterId and bookPage equal the requested book, chapter and
     * page compared as strings, and whose arc is 0 to 5.
     */
    private void dispatchDanmu(ArrayList<Danmu> danmuPath, String bookID, int chapID, int pageIndex, boolean isLocalCACHE) {
        // The count uses the whole list size, so a list of five items, none of which match, still
        // gives 5 and takes the stop branch below.
        danmuCount = danmuPath == null ? 0 : danmuPath.size();
        for (int i = 0; i < danmuCount; i++) {
            Danmu inflateDanmu = danmuPath.get(i);
            if (inflateDanmu != null && bookID.equals(inflateDanmu.bookId) && String.valueOf(chapID).equals(inflateDanmu.chapterId) && String.valueOf(pageIndex).equals(inflateDanmu.bookPage)) {
                if (inflateDanmu.arc >= 0 && inflateDanmu.arc < 6) {
                    inflateDanmu.formatContent();
                    int trackID = inflateDanmu.arc;
                    if (danmuTracks.size() != 0) {
                        // There can be fewer than six tracks after layout, so an out-of-range arc
                        // wraps: arc 5 with 4 tracks goes to track 1.
                        if (trackID >= danmuTracks.size()) {
                            trackID = inflateDanmu.arc % danmuTracks.size();
                        }
                        if (danmuTracks.get(trackID) != null) {
                            danmuTracks.get(trackID).addDanmu(inflateDanmu);
                        }
                    } else {
                        LOG.E("mDanmuPath", " mdanmuPath size = 0");
                    }
                }
            }
        }
        // With any items, message 920015 is sent and the tracks get postCheck through stop; with
        // none, show clears the tracks if they were not already shown.
        if (danmuCount > 0) {
            APP.sendEmptyMessage(920015);
            stop();
            return;
        }
        show();
    }

    public void setView(View view) {
        if (this.view != view) {
            this.view = view;
            for (int i = 0; i < danmuTracks.size(); i++) {
                danmuTracks.get(i).setView(this.view);
            }
        }
    }

    /**
     * Only the publish request stored by sendDanmu can be cancelled; the fetch requests are not
     * kept.
     */
    public void cancelRequest() {
        if (requestChannel != null) {
            requestChannel.cancel();
        }
    }

    /**
     * Ignores a null page or page head. It reads only the cache while the last chapter fetch is
     * inside the 300000 window checked by ImageLoadHelper.isExpired, and otherwise reads the cache
     * and then the network.
     */
    public void loadChapterDanmuCounts( CartoonPaintHead.Page page) {
        if (!(page == null || page.paintHead == null)) {
            boolean isTimeOut = ImageLoadHelper.isExpired(page.paintHead.mFetchChapterDanmuInfoTime, 300000);
            HttpChannel.CacheMode mode = HttpChannel.CacheMode.CACHE_ONLE;
            if (isTimeOut) {
                mode = HttpChannel.CacheMode.CACHE_THEN_NET;
            }
            dataSource.fetchDanmuCount(page.paintHead.mBookId, page.paintHead.mChapID, mode.getRequstType(), new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel, int msgId, Object arg) {
                    // Only event id 5 is handled. The page head's map is replaced rather than
                    // cleared, keeping only this chapter's inner map, and the fetch time is
                    // stamped so the next window stays cache-only.
                    if (msgId == 5) {
                        HashMap<Integer, HashMap<Integer, Integer>> danmuCounts = dataSource.parseChapterCounts(String.valueOf(arg));
                        if (danmuCounts != null) {
                            page.paintHead.mChapteDanmuCounts = new ConcurrentHashMap<>();
                            if (danmuCounts.get(page.paintHead.mChapID) != null) {
                                page.paintHead.mChapteDanmuCounts.putAll(danmuCounts.get(page.paintHead.mChapID));
                            }
                            page.paintHead.mFetchChapterDanmuInfoTime = System.currentTimeMillis();
                            APP.sendEmptyMessage(920015);
                        }
                    }
                }
            }, new OnHttpCacheAvailableListener() {
                @Override
                public boolean isCacheAvailable(String cacheStr) {
                    HashMap<Integer, HashMap<Integer, Integer>> danmuCounts = dataSource.parseChapterCounts(String.valueOf(cacheStr));
                    // Cached counts are applied only if a network fetch has stamped the time or
                    // the overlay prefers the cache. The method still reports the cache usable
                    // whenever it parses, and it never stamps the fetch time.
                    if (danmuCounts != null && (page.paintHead.mFetchChapterDanmuInfoTime != 0 || ThemeableOverlay.preferCache())) {
                        page.paintHead.mChapteDanmuCounts = new ConcurrentHashMap<>();
                        if (danmuCounts.get(page.paintHead.mChapID) != null) {
                            page.paintHead.mChapteDanmuCounts.putAll(danmuCounts.get(page.paintHead.mChapID));
                        }
                        APP.sendEmptyMessage(920015);
                    }
                    if (danmuCounts != null) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void loadDanmu( CartoonPaintHead.Page page) {
        if (page != null && page.paintHead != null) {
            boolean isTimeOut = ImageLoadHelper.isExpired(page.danmuFetchTime, 300000);
            HttpChannel.CacheMode mode = HttpChannel.CacheMode.CACHE_ONLE;
            if (isTimeOut) {
                mode = HttpChannel.CacheMode.CACHE_THEN_NET;
            }
            final CartoonPaintHead.Page page2 = page;
            dataSource.fetchDanmuPage(page.paintHead.mBookId, page.paintHead.mChapID, page.pageIndex, mode.getRequstType(), new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel, int msgId, Object arg) {
                    if (msgId == 5) {
                        ArrayList<Danmu> danmuPath = dataSource.parseDanmuList(String.valueOf(arg));
                        dispatchDanmu(danmuPath, page2.paintHead.mBookId, page2.paintHead.mChapID, page2.pageIndex, false);
                        // Stamped after dispatch, so a network result restarts the cache-only
                        // window for this page.
                        page2.danmuFetchTime = System.currentTimeMillis();
                    }
                }
            }, new OnHttpCacheAvailableListener() {
                @Override
                public boolean isCacheAvailable(String cacheStr) {
                    // A page never fetched from the network ignores the cache unless the overlay
                    // prefers it. Otherwise the cached list is dispatched, and the cache counts as
                    // usable only if it held at least one item.
                    if (page2.danmuFetchTime == 0 && !ThemeableOverlay.preferCache()) {
                        return false;
                    }
                    ArrayList<Danmu> danmuPath = dataSource.parseDanmuList(String.valueOf(cacheStr));
                    dispatchDanmu(danmuPath, page2.paintHead.mBookId, page2.paintHead.mChapID, page2.pageIndex, true);
                    return danmuPath != null && danmuPath.size() > 0;
                }
            });
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Does nothing for a null page or page head, or for an empty string. Event id 0 hides the
     * progress dialog. Event id 5 appends the parsed item to the track for its arc (wrapping as
     * dispatchDanmu does, skipping a negative arc), resets the page's danmu, increments danmuCount
     * so start and stop act, and sends message 920014.
     */
    public void sendDanmu(String danmuStr,  final CartoonPaintHead.Page page) {
        if (page != null && page.paintHead != null && !TextUtils.isEmpty(danmuStr)) {
            APP.showProgressDialog(APP.getString(R.string.launch_danmu));
            requestChannel = dataSource.publishDanmu(danmuStr, page.paintHead.mBookId, page.paintHead.mChapID, page.pageIndex, new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel, int msgId, Object arg) {
                    if (msgId != 0) {
                        if (msgId == 5) {
                            Danmu danmu = dataSource.parseDanmu(String.valueOf(arg));
                            if (danmu != null) {
                                int trackID = danmu.arc;
                                if (trackID >= 0 && danmuTracks.size() != 0) {
                                    if (trackID >= danmuTracks.size()) {
                                        trackID = danmu.arc % danmuTracks.size();
                                    }
                                    if (danmuTracks.get(trackID) != null) {
                                        danmuTracks.get(trackID).appendDanmu(danmu);
                                    }
                                }
                                page.resetDanmu();
                                danmuCount++;
                                APP.sendEmptyMessage(920014);
                            }
                        }
                    } else {
                        APP.hideProgressDialog();
                    }
                }
            });
            // The click event is logged as soon as the request starts, whatever its outcome.
            EventMapData mapData = new EventMapData();
            mapData.page_type = "reading";
            mapData.page_name = page.paintHead.mBookName;
            mapData.page_key = page.paintHead.mBookId;
            mapData.cli_res_type = "danmaku_launch";
            Util.clickEvent(mapData);
        }
    }

    public void draw(Canvas canvas) {
        int size = danmuTracks == null ? 0 : danmuTracks.size();
        for (int i = 0; i < size; i++) {
            danmuTracks.get(i).draw(canvas);
        }
    }

    /**
     * Tracks stack downward from top, each ICON_SIZE tall and spaced ICON_PADDING + ICON_SIZE
     * apart, below a TEXT_SIZE gap when the area holds TEXT_SIZE + ICON_SIZE.
     */
    public void layout(int left, int top, int right, int bottom) {
        height = top;
        width = right - left;
        int size = danmuTracks == null ? 0 : danmuTracks.size();
        if (size > 0) {
            int paddingHeight = 0;
            int contentHeight = ImageLoadHelper.TEXT_SIZE + ImageLoadHelper.ICON_SIZE;
            if (bottom - top >= contentHeight) {
                paddingHeight = ImageLoadHelper.TEXT_SIZE;
            }
            // Walks from the last track, so removing index i leaves the indices still to visit
            // unchanged. With ICON_SIZE 40, ICON_PADDING 10, no gap, top 0 and bottom 200, track 3
            // spans 150 to 190 and stays, while track 4 ends at 240 and is removed for good.
            for (int i = size - 1; i >= 0; i--) {
                int trackTop = top + paddingHeight + (ImageLoadHelper.ICON_PADDING + ImageLoadHelper.ICON_SIZE) * i;
                int trackBottom = ImageLoadHelper.ICON_SIZE + trackTop;
                if (trackBottom > bottom) {
                    if (danmuTracks.get(i).getItems() != null) {
                        danmuTracks.get(i).getItems().size();
                    }
                    danmuTracks.remove(i);
                } else {
                    danmuTracks.get(i).setBounds(left, trackTop, right, trackBottom);
                }
            }
        }
        // When only one track is left, it is started here without the danmuCount check that start
        // uses.
        if (danmuTracks == null ? false : danmuTracks.size() == 1) {
            danmuTracks.get(0).postStart();
        }
    }

    /**
     * Stops every track unconditionally and clears shown, unlike stop, which needs danmu and uses
     * postCheck.
     */
    public void hide() {
        int size = danmuTracks == null ? 0 : danmuTracks.size();
        for (int i = 0; i < size; i++) {
            danmuTracks.get(i).postStop();
        }
        shown = false;
    }

    /**
     * Clears the tracks once per hidden period; calls while already shown do nothing.
     */
    public void show() {
        if (!shown) {
            int size = danmuTracks == null ? 0 : danmuTracks.size();
            for (int i = 0; i < size; i++) {
                danmuTracks.get(i).clearDanmus();
            }
            shown = true;
        }
    }

    public void start() {
        if (hasDanmu()) {
            int size = danmuTracks == null ? 0 : danmuTracks.size();
            for (int i = 0; i < size; i++) {
                danmuTracks.get(i).postStart();
            }
        }
    }

    public void stop() {
        if (hasDanmu()) {
            int size = danmuTracks == null ? 0 : danmuTracks.size();
            for (int i = 0; i < size; i++) {
                danmuTracks.get(i).postCheck();
            }
            shown = false;
        }
    }

    public void setOffset(int offset) {
        int size = danmuTracks == null ? 0 : danmuTracks.size();
        for (int i = 0; i < size; i++) {
            danmuTracks.get(i).applyToAll(offset);
        }
    }
}
