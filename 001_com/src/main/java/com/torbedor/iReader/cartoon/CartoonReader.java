/*
 * Runs the reading session for one comic book. loadCartoon starts a background load whose listener
 * stores the parsed chapter list, updates the book record and read history, and then sends an app
 * message. openPaint checks a chapter number against the larger of the parsed chapter count and a
 * stored count, then gives head requests to a head loader. Arriving pages feed cachePositions,
 * which queues the next five pages for download and moves into the following chapter when needed.
 * Update-notify and gift-box flags come from HTTP callbacks or shared preferences, a static
 * access-ordered cache keeps at most two open cores, and release stops loaders and downloads and
 * closes that cache.
 */
package com.torbedor.iReader.cartoon;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.SPCartoonStore;
import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.download.CartoonDownloadHelper;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.readhistory.ReadHistoryDbAdapter;

public class CartoonReader {
    /**
     * Limit used by PaintCache.put when it trims, so at most two cores stay open across all
     * readers because the cache is static.
     */
    private static final int MAX_CACHE_SIZE = 2;
    private CartoonHeadLoader headLoader;
    private List<CartoonPaint> paintList;
    public CartoonDownloadManager downloadManager;
    /**
     * Created lazily by openPaint and cleared by reload, so a head path is skipped only while it
     * stays in this set during one load cycle.
     */
    private Set<String> requestedHeadPaths;
    /**
     * Written by the two HTTP callbacks and by loadUpdateNotifyState, and read by
     * isUpdateNotifyOn, isSubscribed and toggleUpdateNotify to choose the set value it sends.
     */
    private boolean updateNotifyEnabled;
    private String bookId;
    private BookItem bookItem;
    /**
     * Only the gift-box callback writes this field, and it writes only true, so a later response
     * without the switch leaves an earlier true in place.
     */
    private boolean giftBoxAvailable = false;
    /**
     * 切换章节记录
     */
    public int readPaintIndex;
    /**
     * Written together with readPaintIndex only by setReadPosition; the book item keeps its own
     * copy of the position through CartoonUtil.
     */
    public int readPageIndex;
    /**
     * Applies the parsed paints before it sends the message, so receivers of 910009 or 910008
     * already see the new list and book fields; events other than 2, 3 and 4 are ignored.
     */
    private CartoonLoadListener loadListener = new CartoonLoadListener() {

        @Override
        public void onLoadFinish(int event, final ParserPaints paints, String msg) {
            switch (event) {
                case 2:
                    applyParsedPaints(paints);
                    APP.sendMessage(910009, paints);
                    break;
                case 3:
                case 4:
                    applyParsedPaints(paints);
                    APP.sendMessage(910008, paints);
                    break;
            }
        }
    };

    /**
     * 预加载的位置缓存
     */
    private ArrayList<String> positionKeys = new ArrayList<String>();

    /**
     * chapIds and bookSrc are passed unchanged to CartoonUtil.insert, and the BookItem it returns
     * is the record every later position, bookmark and history call uses.
     */
    public CartoonReader(String bookId, int chapIds, int bookSrc) {
        this.bookId = bookId;
        headLoader = new CartoonHeadLoader();
        downloadManager = new CartoonDownloadManager();
        int src = bookSrc;
        bookItem = CartoonUtil.insert(bookId, chapIds, src);
    }

    /**
     * A null result is ignored and the old list stays; otherwise the list is replaced, while name
     * and author are overwritten only when the parsed values are non-empty.
     */
    private void applyParsedPaints(ParserPaints pars) {
        if (pars == null)
            return;
        paintList = pars.getPaints();
        if (!StringUtil.isEmpty(pars.mCartoonName)) {
            bookItem.mName = pars.mCartoonName;
        }
        if (!StringUtil.isEmpty(pars.mCartoonAuthor)) {
            bookItem.mAuthor = pars.mCartoonAuthor;
        }
        // Only the exact string "Y" marks the book as finished (1); null or any other value gives
        // 0.
        bookItem.mBookOverStatus = pars.mCartoonStatus != null && pars.mCartoonStatus.equals("Y") ? 1 : 0;
        CartoonUtil.refreshBookSearchInfo(bookItem);
        ReadHistoryDbAdapter.getInstance().saveModel(ReadHistoryModel.create(bookItem));
    }

    /**
     * With no network (net type -1) it falls back to the local preference list; otherwise the flag
     * changes only on state 5 with code 0 and a body, so any other response keeps the current
     * value.
     */
    private void fetchUpdateNotifyState() {
        if (StringUtil.isEmpty(bookId)) {
            return;
        }
        if (Device.getNetType() == -1)
            loadUpdateNotifyState();
        else {
            String url = URL.URL_GET_UPDATE_NOTIFY + "&bookId=" + bookId;
            PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int state, Object resultMsg, Object... extra) {
                    final String msg = String.valueOf(resultMsg);
                    if (state == 5) {
                        if (msg != null) {
                            try {
                                JSONObject o = new JSONObject(msg);
                                int code = o.optInt("code");
                                if (code == 0) {
                                    JSONObject body = o.optJSONObject("body");
                                    if (body != null) {
                                        updateNotifyEnabled = body.optBoolean("state");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            PluginRely.getUrlString(false, PluginRely.appendURLParam(url), pluginHttpListener, null);
        }
    }

    public boolean hasGiftBox() {
        return giftBoxAvailable;
    }

    /**
     * 给定位置是否在当前阅读位置之后（位置为空时返回 true）
     */
    public boolean isAheadOfCurrent(String position) {
        if (StringUtil.isEmpty(position))
            return true;
        int[] destRead = CartoonUtil.parseReadPosition(position);
        int[] currRead = CartoonUtil.parseReadPosition(getReadPosition());
        // isAhead is true when dest is at or before current; for current [3,5], dest [3,6] fails
        // the page test, so the method returns true, while dest [2,9] passes the chapter test, so
        // it returns false.
        boolean isAhead = destRead[0] <= currRead[0] && (destRead[0] != currRead[0] || destRead[1] <= currRead[1]);
        return !isAhead;
    }

    /**
     * 阅读位置是否超出限制
     */
    public boolean isBeyondPaintCount() {
        int paintsCount = getMaxPaintCount();
        // A count of 0 means unknown and never counts as beyond; with a count of 10 and current
        // chapter 11 this returns true.
        return paintsCount != 0 && getCurrentChapterIndex() > paintsCount;
    }

    public boolean isUpdateNotifyOn() {
        return updateNotifyEnabled;
    }

    public boolean isBookOver() {
        return bookItem != null && bookItem.mBookOverStatus == 1;
    }

    public void loadCartoon() {
        // The third flag is true only when the book item records new chapters; the load runs
        // asynchronously and reports through loadListener.
        CartoonLoadTask.LoadParams params = new CartoonLoadTask.LoadParams(true, true, bookItem.mNewChapCount > 0, bookId);
        CartoonLoadTask loadTask = new CartoonLoadTask(params);
        loadTask.setListener(loadListener);
        loadTask.start();

        // Both requests are started without waiting, so their flags may still hold old values
        // right after this returns.
        fetchUpdateNotifyState();
        requestGiftBox();
    }

    public void clearDownloadQueues() {
        if (downloadManager != null) {
            downloadManager.clearQueues();
        }
    }

    /**
     * 打开一个章节
     */
    public void openPaint(String paintPos, int paintIndex, int posIndex, int fromType) {
        // Chapter numbers start at 1, so 0 or less is rejected; for special fromType values a
        // message carrying the finished flag is sent first.
        if (paintIndex < 1) {
            if (CartoonUtil.isSpecialType(fromType)) {
                APP.sendMessage(910020,
                        isBookOver());
            }
            return;
        }
        LOG.I("GZGZ_Cartoon", "openPaint paintId pageId feeType=" + paintIndex + "____" + posIndex + "_____" + fromType);
        int paintsCount = getMaxPaintCount();
        // 0 表示章节数未知，不做上限检查
        if (paintsCount != 0 && paintIndex > paintsCount) {
            if (CartoonUtil.isSpecialType(fromType)) {
                APP.sendMessage(910019,
                        isBookOver());
            }
            return;
        }

        String paintHeadPath = PATH.getCartoonPaintHeadPath(bookId, String.valueOf(paintIndex));
        final boolean canLoadPaint = canLoadPaint(paintPos, paintIndex);
        // The duplicate check applies only when canLoadPaint is true; in any other case the head
        // task is added on every call, including repeats.
        if (canLoadPaint) { // 去重(对于已请求过的章节头，跳过)
            if (this.requestedHeadPaths == null)
                this.requestedHeadPaths = new HashSet<String>();
            if (requestedHeadPaths.contains(paintHeadPath))
                return;
            this.requestedHeadPaths.add(paintHeadPath);
        }
        headLoader.addHeadTask(paintPos, PATH.getCartoonPaintHeadPath(bookId, String.valueOf(paintIndex)), bookId, paintIndex, posIndex, fromType);
    }

    private boolean canLoadPaint(String paintPos, int paintIndex) {
        // True only when a file exists at paintPos and the head manager has no pending id for this
        // chapter index.
        boolean isDownloaded = FILE.isExist(paintPos);
        boolean pendingTask = CartoonHeadManager.getInstance().pendingIds.contains(paintIndex);
        return isDownloaded && !pendingTask;
    }

    private int getMaxPaintCount() {
        // Uses whichever is larger, the parsed list size or the stored per-book count; for example
        // a list of 12 and a stored 15 give 15, and both missing give 0.
        return Math.max(paintList == null ? 0 : paintList.size(), SPCartoonStore.getInstance().getInt("bookKey" + bookId, 0));
    }

    public void loadUpdateNotifyState() {
        String nofityString = SPHelperTemp.getInstance().getString("serialNotify", "");
        // An empty preference, or one that splits into nothing such as a string of only commas,
        // turns the flag off.
        if (StringUtil.isEmpty(nofityString)) {
            updateNotifyEnabled = false;
            return;
        }
        String[] items = nofityString.split(",");
        if (items.length == 0) {
            updateNotifyEnabled = false;
            return;
        }

        String userName = Account.getInstance().getUserName();
        if (StringUtil.isEmpty(userName)) {
            // With no user name the method returns without touching the flag, so the previous
            // value stays.
            return;
        }
        // Entries are the String.valueOf of the hash of bookId followed by the user name, matching
        // what updateSerialNotify stores, so the same book under another account does not match.
        int intBookId = (bookId + userName).hashCode();
        for (String item : items) {
            if (item.equals(String.valueOf(intBookId))) {
                updateNotifyEnabled = true;
                return;
            }
        }
        updateNotifyEnabled = false;
    }

    public void refreshBookInfo() {
        // The new-chapter count is reset, so the next loadCartoon passes false as its third load
        // flag.
        bookItem.mNewChapCount = 0;
        int[] pos = CartoonUtil.parseReadPosition(bookItem.mReadPosition);

        bookItem.mCurChapIndex = pos[0];
        bookItem.mTotalChapCount = paintList == null ? 0 : paintList.size();
        // Read positions count chapters from 1 and the list is 0-based; chapter 4 reads list index
        // 3, and chapter 0 or below is clamped to index 0.
        int index = pos[0] - 1;
        if (index < 0) {
            index = 0;
        }
        bookItem.mCurChapName = getPaintName(index);
        ReadHistoryDbAdapter.getInstance().updateModel(ReadHistoryModel.create(bookItem, 28));

        CartoonUtil.refreshBookSearchInfo(bookItem);
    }

    /**
     * 按访问顺序缓存已打开的 cartcore，最多保留 MAX_CACHE_SIZE 个
     */
    public static class PaintCache {
        /**
         * Capacity 0, load factor 1 and accessOrder true make iteration run from least to most
         * recently accessed, which trim relies on when it removes entries from the head.
         */
        private static Map<String, cartcore> cache = new LinkedHashMap<String, cartcore>(0, 1f, true);

        private static void trim(Map<String, cartcore> cache, int maxSize) {
            if (cache == null || maxSize < 0)
                return;
            while (true) {
                // Locks the static map even when it is called from put, which already holds the
                // same monitor; Java monitors are reentrant, so this does not block.
                synchronized (PaintCache.cache) {
                    if (cache.size() <= maxSize)
                        break;
                    // This takes the head of the access-ordered map, the least recently touched
                    // core, drops it from the map and closes it.
                    Map.Entry<String, cartcore> entry = cache.entrySet().iterator().next();
                    if (entry == null)
                        break;
                    cache.remove(entry.getKey()).closeCart();
                }
            }
        }

        /**
         * A null core is ignored; putting an existing key replaces its value in the map without
         * closing the old core, then trim brings the size back to two.
         */
        public static final void put(String k, cartcore core) {
            synchronized (cache) {
                if (core != null) {
                    cache.put(k, core);
                    trim(cache, MAX_CACHE_SIZE);
                }
            }
        }

        public static final cartcore get(String k) {
            if (TextUtils.isEmpty(k))
                return null;
            synchronized (cache) {
                // In an access-ordered LinkedHashMap a get moves the entry to the tail and changes
                // the structure, which is why even reads take the lock.
                return cache.get(k);
            }
        }

        /**
         * Closes every cached core, not only this book's, because the cache is shared by all
         * instances; the map is emptied afterwards.
         */
        public static void closeAll() {
            synchronized (cache) {
                for (cartcore core : cache.values()) {
                    if (core != null)
                        core.closeCart();
                }
                cache.clear();
            }
        }

        public static final String buildKey(String bookId, int paint, boolean hd) {
            return CartoonUtil.buildCoreKey(bookId, paint, hd);
        }
    }

    /**
     * 将页面加入下载队列
     */
    public void enqueuePage(CartoonPaintHead.Page page, int downloadType) {
        // Pages without a head are skipped, since the download task is built from the page and its
        // head.
        if (downloadManager != null) {
            if (page != null && page.paintHead != null) {
                downloadManager.createTask(page, bookId, downloadType);
            }
        }
    }


    /**
     * Keeps a window of up to five pages after pageIndex; keys already in positionKeys are not
     * queued again, and keys that fall out of the window are dropped so they can be queued later.
     */
    public void cachePositions(CartoonPaintHead paintHead, String paintHeadPath, int paintIndex, int pageIndex) {
        LOG.I("LOG",
                "PostionCache:" + paintIndex + "  " + pageIndex);

        if (paintHead == null)
            return;
        // For example, pageIndex 3 gives 9, so pages 4 to 8 are wanted when the chapter is long
        // enough.
        int pageCountToCache = pageIndex + 1 + 5;
        // 用一个新的列表，以清理多退的页对应的预下载
        final int paintSize = paintHead.getPageSize();
        int i = pageIndex + 1;
        int nextPaintIndex = paintIndex + 1;
        ArrayList<String> newPositionKeys = new ArrayList<String>();
        // 预缓存分为两种情况：
        // 1. 要缓存的页都在当前章节内
        // 2. 超出当前章节，剩余的页从下一章节取
        for (; i < pageCountToCache && i < paintSize; i++) {
            CartoonPaintHead.Page page = paintHead.getPage(i);
            // The key uses the page's own pageIndex field, not the loop counter i.
            String key = CartoonUtil.buildPageCacheKey(paintHeadPath, paintIndex, page.pageIndex);
            newPositionKeys.add(key);
            if (!positionKeys.contains(key)) {
                positionKeys.add(key);
                enqueuePage(page, 10);
            }
        }

        // Pages still missing after the current chapter; with pageIndex 3 and a page size of 6,
        // the loop stops at i = 6, leaving 3, so pages 1 to 3 of the next chapter are wanted.
        int last = pageCountToCache - i;
        if (last > 0) {
            int indexPage = 1;
            String nextPaintPath = PATH.getPaintPath(bookId, String.valueOf(nextPaintIndex));
            for (; indexPage <= last; indexPage++) {
                // Next-chapter keys are built with the current chapter's head path and the next
                // chapter index.
                String key = CartoonUtil.buildPageCacheKey(paintHeadPath, nextPaintIndex, indexPage);
                newPositionKeys.add(key);
                if (!positionKeys.contains(key)) {
                    positionKeys.add(key);

                    // 解析下一个章节
                    String nextPaintHeadPath = PATH.getCartoonPaintHeadPath(bookId, String.valueOf(nextPaintIndex));
                    CartoonPaintHead paintHead1 = CartoonHeadManager.getInstance().getCachedHead(nextPaintHeadPath);
                    // When the next head is not cached and may be downloaded, openPaint requests
                    // it; the loop breaks, so the later next-chapter pages are not added to the
                    // new key list and are tried again when the next page arrives.
                    if (paintHead1 == null) {
                        boolean canDownload = CartoonHeadManager.getInstance().canDownload(paintHeadPath, nextPaintIndex);
                        if (canDownload) {
                            openPaint(nextPaintPath, nextPaintIndex, indexPage, 10);
                            LOG.I("LOG",
                                    "PostionCache nextPaint:" + nextPaintIndex + "  PageIndex:" + indexPage);
                            break;
                        }
                    } else {
                        CartoonPaintHead.Page page = paintHead1.getPage(indexPage);
                        if (page != null && page.paintHead != null) {
                            enqueuePage(page, 10);
                        } else {
                            // Returning here leaves positionKeys as it was, including keys already
                            // added in this call, and discards the new list.
                            return;
                        }
                    }
                }
            }

        }

        // Replacing rather than merging is what drops pages from an earlier, larger window, for
        // example after the reader moves back.
        positionKeys = newPositionKeys;
    }

    public void setReadPosition(int paintIndex, int pageIndex) {
        readPaintIndex = paintIndex;
        readPageIndex = pageIndex;

        // CartoonUtil writes the position into the book item, and getReadPosition and the bookmark
        // methods read it from there.
        CartoonUtil.setReadPosition(bookItem, paintIndex, pageIndex);
    }

    /**
     * The bookmark takes the book item's current read position; insertBookMark returning -1 is
     * treated as failure.
     */
    public boolean addBookMark(String sumary) {
        BookMark bm = new BookMark();
        bm.mPositon = bookItem.mReadPosition;
        bm.mBookID = bookItem.mID;
        bm.mSummary = sumary;
        bm.mDate = System.currentTimeMillis();

        long addVaue = DBAdapter.getInstance().insertBookMark(bm);
        return addVaue != -1;
    }

    public boolean hasBookMark() {
        BookMark bm = new BookMark();
        bm.mPositon = bookItem.mReadPosition;
        bm.mBookID = bookItem.mID;
        // Existence is checked by book id and read position, so a bookmark matches only the exact
        // current position string.
        return DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bm.mBookID, bm.mPositon);
    }

    public void toggleUpdateNotify() {
        if (StringUtil.isEmpty(bookId)) {
            return;
        }
        // Sends set=0 when notices are on and 1 when off, asking the server to flip the state; the
        // flag changes only after the reply.
        String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=" + (updateNotifyEnabled ? 0 : 1);
        PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int state, Object resultMsg, Object... extra) {
                final String msg = String.valueOf(resultMsg);
                switch (state) {
                    case 5:
                        if (msg != null) {
                            try {
                                JSONObject o = new JSONObject(msg);
                                int code = o.optInt("code");
                                if (code == 0) {
                                    JSONObject body = o.optJSONObject("body");
                                    if (body != null) {
                                        // The server's state is kept, then written to the local
                                        // preference list and reported as a click event, so
                                        // offline reads in loadUpdateNotifyState agree with it.
                                        updateNotifyEnabled = body.optBoolean("state");
                                        updateSerialNotify(bookId, updateNotifyEnabled);
                                        reportUpdateNoticeClick(bookId, bookItem.mName, updateNotifyEnabled);
                                    }
                                    // Toasts go through the application's main handler so they
                                    // appear on the main thread; this success toast also shows
                                    // when the body is missing, and then uses the flag as it was.
                                    IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(updateNotifyEnabled ? R.string.toast_update_notify_on : R.string.toast_update_notify_off);
                                        }
                                    });
                                } else {
                                    IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(R.string.toast_update_notify_failed);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            }
                        }
                        break;
                    // State 0 shows the open_book_drm_no_net message; other states do nothing.
                    case 0:
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(R.string.open_book_drm_no_net);
                            }
                        });
                        break;
                }

            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), pluginHttpListener, null);
    }

    /**
     * Keeps a comma list, newest first, of hashes of bookId plus user name; with no user name
     * nothing is written.
     */
    public static void updateSerialNotify(String bookId, boolean state) {
        String serialNotifyIds = SPHelperTemp.getInstance().getString("serialNotify", "");
        String userName = Account.getInstance().getUserName();
        if (StringUtil.isEmpty(userName)) {
            return;
        }
        int intBookId = (bookId + userName).hashCode();
        List<String> ids = new ArrayList<String>();
        if (!StringUtil.isEmpty(serialNotifyIds) && !StringUtil.isEmpty(serialNotifyIds.trim()))
            ids.addAll(Arrays.asList(serialNotifyIds.split(",")));

        // Removing first makes turning on again move the entry to the front rather than add a
        // second copy, and turning off just deletes it.
        boolean removed = ids.remove(String.valueOf(intBookId));
        if (state) {
            // 新加入的记录，最多保留 20 条
            if (!removed) {
                // Only a new entry can grow the list, so when 20 entries are already stored the
                // last and oldest one (index 19) is dropped before the new one is put at the
                // front, keeping at most 20.
                if (ids.size() >= 20)
                    ids.remove(19);
            }
            ids.add(0, String.valueOf(intBookId));
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i != 0)
                builder.append(",");
            builder.append(ids.get(i));
        }
        SPHelperTemp.getInstance().setString("serialNotify", builder.toString());
    }

    public static void reportUpdateNoticeClick(String bookId, String bookName, boolean state) {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "reading";
        mapData.page_name = bookName;
        mapData.page_key = bookId;

        mapData.cli_res_type = "update_notice";
        // The ext map holds only "type", which is "open" or "close" from the new state.
        SimpleArrayMap ext = new ArrayMap<String, String>();
        ext.put("type", state ? "open" : "close");
        mapData.ext = ext;
        Util.clickEvent(mapData);
    }


    /**
     * Stops the head loader and download manager, cancels this book's helper tasks and all head
     * tasks, then closes the shared core cache.
     */
    public void release() {
        if (headLoader != null)
            headLoader.quit();
        if (downloadManager != null)
            downloadManager.shutdown();

        // The reader's page tasks live in downloadManager (shut down above) and its head tasks in
        // CartoonHeadManager (cancelled below).
        CartoonDownloadHelper.getInstance().cancelBook(bookId);

        CartoonHeadManager.getInstance().cancelAll();
        // Because PaintCache is static, this closes cores cached for any book.
        PaintCache.closeAll();
    }

    public boolean deleteBookMark() {
        return DBAdapter.getInstance().deleteBookMark(bookItem.mID, bookItem.mReadPosition);
    }

    public void deleteBook() {
        // bookId must be numeric here: Integer.parseInt throws NumberFormatException otherwise,
        // and the book file is then not deleted.
        DBAdapter.getInstance().deleteBookByBookId(Integer.parseInt(bookId));
        BaseBook.deleteBook2(bookItem);
    }

    public String getBookId() {
        return bookId;
    }

    public BookItem getBookItem() {
        return bookItem;
    }

    public int getBookSource() {
        // Returns -1 when there is no book item, the same convention getId uses.
        return bookItem == null ? -1 : bookItem.mBookSrc;
    }

    public void requestGiftBox() {
        // Offline calls make no request, so the gift-box flag keeps its current value.
        if (Device.getNetType() == -1)
            return;
        String url = URL.URL_CHAP_GIFT + "&bookId=" + bookId;
        PluginRely.IPluginHttpListener pluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int state, Object resultMsg, Object... extra) {
                final String msg = String.valueOf(resultMsg);
                switch (state) {
                    case 5:
                        if (msg != null) {
                            try {
                                JSONObject o = new JSONObject(msg);
                                int code = o.optInt("code");
                                if (code == 0) {
                                    JSONObject body = o.optJSONObject("body");
                                    if (body != null) {
                                        JSONObject giftBox = body.optJSONObject("giftBox");
                                        // Only giftSwitch equal to 1 turns the flag on; no branch
                                        // turns it off.
                                        if (giftBox != null && giftBox.optInt("giftSwitch") == 1) {
                                            giftBoxAvailable = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), pluginHttpListener, null);
    }

    public long getId() {
        return bookItem == null ? -1 : bookItem.mID;
    }

    /**
     * Despite its name this returns the second field of the read position, which getReadPosition
     * describes as the page index, the same as parsePageIndex; an empty position gives -1.
     */
    public int getTotalChapters() {
        return parseTotalChapters(getReadPosition());
    }

    public int parseTotalChapters(String pos) {
        if (StringUtil.isEmpty(pos)) {
            return -1;
        }
        return CartoonUtil.parseReadPosition(pos)[1];
    }

    public CartoonPaint getPaint(int paintIndex) {
        final int size = paintList == null ? 0 : paintList.size();
        // Takes a 0-based list index; a negative index, an index past the end or a missing list
        // all give null.
        if (paintIndex < 0 || paintIndex >= size) {
            return null;
        }
        return paintList.get(paintIndex);
    }

    public int getCurrentChapterIndex() {
        return parseChapterIndex(getReadPosition());
    }

    /**
     * Returns the first field (the 1-based chapter) of a position string, or -1 when the string is
     * empty.
     */
    public int parseChapterIndex(String pos) {
        if (StringUtil.isEmpty(pos)) {
            return -1;
        }
        return CartoonUtil.parseReadPosition(pos)[0];
    }

    public String getPaintName(int paintIndex) {
        CartoonPaint p = getPaint(paintIndex);
        // A missing chapter gives an empty name, which refreshBookInfo then stores as the current
        // chapter name.
        return p == null ? "" : p.mPaintName;
    }

    /**
     * @return 阅读位置字符串，解析后为 [paintIndex, pageIndex]
     */
    public String getReadPosition() {
        return bookItem == null ? "" : bookItem.mReadPosition;
    }


    // ---- members the reader screen (ActivityCartoon) calls ----

    /** Loads the chapter list and the book's notify/gift state. */
    public void open() {
        loadCartoon();
    }

    /** Loads again for the same book (after a purchase or a login). */
    public void reload() {
        // Clearing the set lets openPaint request the same chapter heads again after the new load.
        if (requestedHeadPaths != null) {
            requestedHeadPaths.clear();
        }
        loadCartoon();
    }

    /** A serialized comic is one that is not marked finished. */
    public boolean isSerialized() {
        return !isBookOver();
    }

    /** The current chapter is known and is not a free one. */
    public boolean isPaid() {
        // The current chapter is 1-based, so it reads list index chapter minus 1; an unknown
        // chapter counts as not paid.
        CartoonPaint p = getPaint(getCurrentChapterIndex() - 1);
        return p != null && !p.isFree;
    }

    /** Subscribed to update notices. */
    public boolean isSubscribed() {
        return isUpdateNotifyOn();
    }

    public String getFilePath() {
        return bookItem == null ? "" : bookItem.mFile;
    }

    /** The chapter list has been parsed. */
    public boolean isBookReady() {
        // Set only by applyParsedPaints, so this stays false until a load event with non-null
        // paints.
        return paintList != null;
    }

    public boolean isBookMatch(String id) {
        return bookId != null && bookId.equals(id);
    }

    public boolean isLastChapter() {
        int count = getMaxPaintCount();
        // With a count of 10, chapter 10 or later counts as last; an unknown count of 0 never
        // does.
        return count != 0 && getCurrentChapterIndex() >= count;
    }

    public boolean isValidPosition(String pos) {
        // An empty position parses to -1, so it is invalid, as is chapter 0.
        return parseChapterIndex(pos) > 0;
    }

    public int parsePageIndex(String pos) {
        if (StringUtil.isEmpty(pos)) {
            return -1;
        }
        return CartoonUtil.parseReadPosition(pos)[1];
    }

    public long getSavedTime() {
        // Returns 0 with no book item, unlike getId and getBookSource, which return -1.
        return bookItem == null ? 0 : bookItem.mReadTime;
    }

    /** Writes the chapter/position fields of the book and its history record. */
    public void saveProgress() {
        if (bookItem != null) {
            refreshBookInfo();
        }
    }

    /** A page of paintId arrived: pre-fetch the pages that follow it. */
    public void applyDownloadedPage(CartoonPaintHead paintHead, String cartoonId, int paintId, int pageId) {
        // Pages for another book id or without a head are ignored, so only this reader's pages
        // drive pre-fetching.
        if (paintHead == null || !isBookMatch(cartoonId)) {
            return;
        }
        cachePositions(paintHead, PATH.getCartoonPaintHeadPath(cartoonId, String.valueOf(paintId)), paintId, pageId);
    }

    /** Deletes the record inserted only for this reading when the user declines adding it to the shelf. */
    public void cancelAddToShelf() {
        // Deletes the record only when the database reports it as a temporary insert by book id or
        // file path, so books already on the shelf are kept.
        if (bookItem != null && DBAdapter.getInstance().isTmpInsertBookIdOrPath(bookItem.mBookID, bookItem.mFile)) {
            DBAdapter.getInstance().deleteBook(bookItem.mID);
        }
    }

    /** Screen paused: keep the position (downloads follow the network gate, not the screen). */
    public void pause() {
        // Only saves progress; downloads and cached cores keep running until release.
        saveProgress();
    }

    /** Screen back: the account may have changed, so the local notify state is read again. */
    public void resume() {
        // Re-reads only the local preference list, so no network request is made here.
        loadUpdateNotifyState();
    }
}
