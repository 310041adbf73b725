/*
 * Holds the cloud shelf's state and coordinates three data sources. Local books are synced through
 * CloudSync and read from CloudBookDao. Online albums are fetched page by page over HTTP. Reserve
 * books are fetched over HTTP and split by their isShelf flag. Database reads, filtering and
 * sorting run on a private HandlerThread through workHandler, and results are posted back to
 * mainHandler or to the view's own handler. The helper runnables and callbacks in this package
 * read and update the package-private fields hasMore, pageIndex, albumsFetched, syncDone and
 * canSync.
 */
package cloud.ralrario;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.DB.CommonDbAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean.CloudReserveItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudPresenter;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.cloud.CloudBookDao;
import app.cloud.CloudSync;
import app.cloud.CloudTask;
import app.cloud.db.CloudBookDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云书架数据管理类<br>
 * 负责处理：本地书籍查询/同步/预约书、在线书籍数据管理和排序过滤。
 */
public class CloudBookManager {

    /** 最近一次加载的在线数据是否非空 **/
    boolean                    hasMore;
    /** 在线书籍分页加载分页页码 **/
    int                        pageIndex             = 1;
    /** 在线书籍是否已经拉取 **/
    boolean                    albumsFetched;
    /** 是否已经同步完本地书籍 **/
    boolean                    syncDone;
    /** 是否可发起同步动作 **/
    boolean                    canSync               = true;
    /** 用于向主线程抛执行体 **/
    Handler                    mainHandler;
    /** 在线书籍数据列表 **/
    List<Album>                albums;
    /** 在线书籍过滤后数据，由 {@link #filterAlbums} 保存 **/
    private List<CloudBookInfo>  searchResults;
    /** 工作线程，用于执行过滤/搜索/排序等数据处理 **/
    private HandlerThread      workThread;
    /** 工作线程 Handler **/
    private Handler            workHandler;
    /** 全部预约书 **/
    private CloudReserveBean   reserveAll;
    /** 搜索用的预约书对象 **/
    private CloudReserveBean   reserveSearch;
    /** 已上架预约书，由{@link #reserveAll}筛选得到 **/
    private CloudReserveBean   reserveOnShelf;
    /** 未上架预约书，由{@link #reserveAll}筛选得到 **/
    private CloudReserveBean   reserveNotOnShelf;
    /** 预约书是否加载完毕 **/
    private boolean            reserveLoaded;
    /** 预约书是否准备好了 **/
    private boolean            reserveReady;
    /**本地书籍同步任务 **/
    private CloudTask syncTask;

    /**
     * The work thread must be started before getLooper is called, because getLooper returns null
     * for a thread that is not running. The Handler built here then runs every workHandler post on
     * that thread.
     */
    public CloudBookManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        workThread = new HandlerThread("CloudBookWorkThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * 判断是否应展示“已恢复同步”提示<br>
     * <li>特殊渠道：5分钟内未展示过</li>
     * <li>其余渠道：当天未展示过</li>
     */
    final boolean shouldShowResumeTip() {
        // One channel id uses a rolling time window and all other channels use countEventsToday.
        // Both count the "cloud_resume_tip" events that SyncSuccessRunnable inserts after showing
        // the tip.
        if ("124002".equals(Device.channelId)) {
            // 5 * 60 * 1000 = 300000 ms, so the cutoff is five minutes before the server or phone
            // time.
            long datelineT = Util.getServerTimeOrPhoneTime() - 5 * 60 * 1000;
            return CommonDbAdapter.getInstance().countEventsSince("cloud_resume_tip", datelineT) == 0;
        }
        else {
            return CommonDbAdapter.getInstance().countEventsToday("cloud_resume_tip") == 0;
        }
    }

    /**
     * 按类型查询本地云书籍数据
     * 
     * @param type 0：全部，1：已上架，2：未上架，3：不在书单中的书籍；其余返回 null
     */
    final List<CloudBook> getBooksByType(int type) {
        // The DAO query runs on the calling thread. loadBooksByType and filterBooks reach this
        // method through workHandler, so their queries stay off the main thread.
        switch (type) {
            case 0:
                return CloudBookDao.getInstance().getAllBooks();
            case 1:
                return CloudBookDao.getInstance().queryBooks(true);
            case 2:
                return CloudBookDao.getInstance().queryBooks(false);
            case 3:
                return CloudBookDao.getInstance().getBooksNotInBookList();
            default:
                break;
        }
        return null;
    }

    /**
     * Builds a reserve bean from the response JSON and never returns null. Any exception is
     * swallowed, and the caller gets whatever was filled before it. For example, a response
     * without "body" makes optJSONObject return null, the next call throws, and the bean comes
     * back with no tip message and a null book list.
     */
    private CloudReserveBean parseReserve(String string) {
        CloudReserveBean reserve = new CloudReserveBean();
        try {
            JSONObject json = new JSONObject(string);
            JSONObject body = json.optJSONObject("body");
            reserve.mTipMessage = body.optString("tipMessage");
            JSONArray bookList = body.optJSONArray("bookList");
            if (bookList != null) {
                reserve.mBookList = new ArrayList<CloudReserveItem>();
                // A non-object entry gives a null bookObj and throws. That ends the loop, and the
                // items read so far stay in the list.
                for (int i = 0; i < bookList.length(); i++) {
                    JSONObject bookObj = bookList.optJSONObject(i);
                    CloudReserveItem item = new CloudReserveItem();
                    item.id = bookObj.optString("id");
                    item.name = bookObj.optString("name");
                    item.author = bookObj.optString("author");
                    item.picUrl = bookObj.optString("picUrl");
                    item.createTime = bookObj.optString("createTime");
                    item.isbn = bookObj.optString("isbn");
                    item.bookUrl = bookObj.optString("bookUrl");
                    item.buyUrl = bookObj.optString("buyUrl");
                    item.bottom = bookObj.optString("bottom");
                    item.isShelf = bookObj.optBoolean("isShelf");
                    reserve.mBookList.add(item);
                }
            }
        } catch (Exception e) {
        }
        return reserve;
    }

    /**
     * 检查书籍在云端是否存在，存在时向 {@link CloudFragment} 的 Handler 发送消息
     */
    public void checkAssetBookExist(final CloudPresenter presenter, final CloudBookInfo bookInfo) {
        // Only CloudBook and CloudReserveItem supply an id. For any other type, bookId keeps its
        // initial value and is still put into the URL.
        String bookId = "";
        if (bookInfo instanceof CloudBook) {
            bookId = String.valueOf(((CloudBook) bookInfo).mBookId);
        }
        else if (bookInfo instanceof CloudReserveItem) {
            bookId = ((CloudReserveItem) bookInfo).id;
        }
        String url = URL.URL_EXIST_ASSET_BOOK + "&bookId=" + bookId;
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                // Event 5 falls through into case 0, which only breaks. Other events are ignored,
                // and a parse error or a false "mes" sends nothing.
                switch (event) {
                    case 5:
                        if (obj != null && obj instanceof String) {
                            try {
                                JSONObject json = new JSONObject((String) obj);
                                boolean existsInCloud = json.optBoolean("mes");
                                // 云端存在时通知界面
                                if (existsInCloud) {
                                    // The view's handler receives message 920016 with the same
                                    // bookInfo that was passed in as its obj.
                                    Message msg = Message.obtain();
                                    msg.what = 920016;
                                    msg.obj = bookInfo;
                                    presenter.getView().getHandler().sendMessage(msg);
                                }
                            } catch (Exception e) {
                            }
                        }
                    case 0:
                        break;
                }
            }
        });
        ch.getUrlString(URL.appendURLParam(url));
    }

    public boolean isAlbumsFetched() {
        return albumsFetched;
    }

    public boolean isSyncDone() {
        return syncDone;
    }

    public boolean isReserveReady() {
        return reserveReady;
    }

    /**
     * reserveLoaded is false from each loadReserve call until that call's success runnable runs on
     * the main thread; event 0 leaves it false.
     */
    public boolean isReserveLoaded() {
        return reserveLoaded;
    }

    /**
     * 请求在线书数据（异步网络请求，数据结果保存在 {@link #albums} 中，请求完成后通过{@link AlbumListCallback}回调）。
     * 
     * @param isMore 是否是分页加载请求
     */
    public void loadAlbums(final CloudPresenter presenter, final AlbumListCallback callback, final boolean isMore) {
        PluginRely.IPluginHttpListener listener = new AlbumHttpListener(this, presenter, isMore, callback);
        // This is cleared before each request and set again by AlbumListApplyRunnable once a code
        // 0 page is applied. Until then, an empty albums list makes sortAlbumsAsync report
        // onEmpty.
        albumsFetched = false;
        // A paged request asks for the page after pageIndex, the last one applied; any other
        // request starts again at page 1. isMore also decides whether the result replaces or is
        // appended to albums.
        int page = isMore ? pageIndex + 1 : 1;
        // Example: with pageIndex 3, a paged request asks for page=4, and a successful append then
        // raises pageIndex to 4.
        PluginRely.getUrlString(HttpChannel.CacheMode.NET_ONLY.getRequstType(), URL.appendURLParam(URL.URL_VOICE_ASSET_LIST + "&page=" + page + "&reqType=0"), listener, null);
    }

    /**
     * 同步本地书籍数据（异步操作，结果通过{@link CloudBookCallback}在主线程回调）
     */
    public void syncCloudBooks(final CloudPresenter presenter, final CloudBookCallback callback) {
        // The DAO is reopened on every call, even when the guard below returns early.
        CloudBookDao.getInstance().reopen();
        // canSync blocks overlapping syncs. It is cleared just before the task is created and set
        // back to true only in CloudBookSyncCallback's onSuccess or onError. Calls in between do
        // nothing and report nothing to their callback.
        if (!canSync) {
            return;
        }
        long lastSyncTime = 0l;
        // CloudBookSyncCallback writes this path after a sync that returned books. When it differs
        // from the current book dir, lastSyncTime stays 0.
        String lastSyncPath = SPHelper.getInstance().getString("key_last_sync_cloud_path", "");
        // 存书路径未变时只做增量同步
        if (lastSyncPath.equals(PATH.getBookDir())) {
            lastSyncTime = CloudBookDatabase.getInstance().getLatestUpdateTime();
        }
        canSync = false;
        // The returned task is kept so release can cancel its channel.
        syncTask = CloudSync.getInstance().createBookListSync(new CloudBookSyncCallback(this, presenter, callback), lastSyncTime);
    }

    /**
     * 请求预约书籍数据（异步网络请求，数据结果保存在 {@link #reserveAll} 中）。<br>
     * 搜索中时回调{@link CloudFragment#onReserveDataLoaded}，其余情况回调{@link CloudFragment#onReserveLoaded}
     */
    public void loadReserve(final CloudPresenter presenter) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                switch (event) {
                    case 5:
                        // A null or non-string obj ends the case without posting anything, so
                        // reserveLoaded stays false.
                        if (obj != null && obj instanceof String) {
                            // parseReserve never returns null, so the split below depends only on
                            // whether a non-empty book list was parsed. When it was not, the
                            // on-shelf, not-on-shelf and search beans keep their previous
                            // contents.
                            reserveAll = parseReserve((String) obj);
                            if (reserveAll != null && reserveAll.mBookList != null && reserveAll.mBookList.size() > 0) {
                                reserveOnShelf = new CloudReserveBean();
                                reserveNotOnShelf = new CloudReserveBean();
                                // reserveSearch starts with only the tip message; filterReserve
                                // fills its book list later.
                                reserveSearch = new CloudReserveBean();
                                List<CloudReserveItem> shelfItems = new ArrayList<CloudReserveItem>();
                                List<CloudReserveItem> notShelfItems = new ArrayList<CloudReserveItem>();
                                // Each item goes to exactly one of the two lists by isShelf, so
                                // their sizes add up to the full list's size.
                                for (int i = 0; i < reserveAll.mBookList.size(); i++) {
                                    CloudReserveItem item = reserveAll.mBookList.get(i);
                                    if (item.isShelf) {
                                        shelfItems.add(item);
                                    }
                                    else {
                                        notShelfItems.add(item);
                                    }
                                }
                                reserveOnShelf.mBookList = shelfItems;
                                reserveNotOnShelf.mBookList = notShelfItems;
                                reserveOnShelf.mTipMessage = reserveAll.mTipMessage;
                                reserveNotOnShelf.mTipMessage = reserveAll.mTipMessage;
                                reserveSearch.mTipMessage = reserveAll.mTipMessage;
                            }
                            // State changes and view calls move to the main thread, where the view
                            // is read again and skipped when null.
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    reserveLoaded = true;
                                    if (presenter.getView() != null) {
                                        if (presenter.getView().isSearchShown()) {
                                            // While searching, the reserve list is refiltered with
                                            // the current keyword, request id and shelf filter.
                                            // The result arrives through onReserveDataLoaded
                                            // instead of onReserveLoaded.
                                            filterReserve(CloudPresenter.keyword, presenter, presenter.getView().reserveRequestId,
                                                    presenter.getView().getShelfFilterType());
                                        }
                                        else {
                                            CloudReserveBean reserve = reserveAll;
                                            int state = presenter.getView().mShelfFilterType;
                                            // Filter 1 picks the on-shelf bean and filter 2 the
                                            // not-on-shelf bean. Filter 0 and any other value keep
                                            // reserveAll.
                                            switch (state) {
                                                case 0:
                                                    reserve = reserveAll;
                                                    break;
                                                case 1:
                                                    reserve = reserveOnShelf;
                                                    break;
                                                case 2:
                                                    reserve = reserveNotOnShelf;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            presenter.getView().onReserveLoaded(reserve, true);
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    case 0:
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (presenter.getView() != null) {
                                    // Event 0 reports a null bean with false and does not touch
                                    // reserveLoaded, which stays false.
                                    presenter.getView().onReserveLoaded(null, false);
                                }
                            }
                        });
                        break;
                }
            }
        });
        // This is cleared before the request is sent, so isReserveLoaded reads false until the new
        // response is applied.
        reserveLoaded = false;
        channel.getUrlString(URL.appendURLParam(URL.URL_CLOUD_RESERVE));
    }

    /**
     * 释放资源
     */
    public void release() {
        // After quit, the work looper runs no further messages. Later filter, sort and load calls
        // on this manager post to a handler that no longer runs them.
        workThread.quit();
        if (syncTask != null) {
            // syncTask is set only by syncCloudBooks, so this step is skipped if no sync was ever
            // started.
            syncTask.cancelChannel();
        }
    }

    /**
     * 删除预约书，包括在所有{@link CloudReserveBean}中
     * @param item
     */
    public void removeReserveBook(CloudReserveItem item) {
        // The same item is removed from every bean. List.remove matches by equals and drops only
        // the first match in each list.
        if (reserveAll != null && reserveAll.mBookList != null && reserveAll.mBookList.size() > 0) {
            reserveAll.mBookList.remove(item);
        }
        if (reserveOnShelf != null && reserveOnShelf.mBookList != null && reserveOnShelf.mBookList.size() > 0) {
            reserveOnShelf.mBookList.remove(item);
        }
        if (reserveNotOnShelf != null && reserveNotOnShelf.mBookList != null && reserveNotOnShelf.mBookList.size() > 0) {
            reserveNotOnShelf.mBookList.remove(item);
        }
        if (reserveSearch != null && reserveSearch.mBookList != null && reserveSearch.mBookList.size() > 0) {
            reserveSearch.mBookList.remove(item);
        }
    }

    /**
     * 搜索并过滤在线书籍，会更新{@link #searchResults}数据列表（异步搜索，筛选名称和作者）<br>
     * 回调{@link CloudFragment#onShelfDataLoaded}
     * 
     * @param keyword 当前关键词
     * @param presenter
     * @param index 请求号 {@link CloudFragment#albumRequestId}
     * @param sortMode 排序方式，0 为按时间倒序，其余按拼音；2 时排除已在书架中的书籍
     */
    public void filterAlbums(final String keyword, final CloudPresenter presenter, final int index, final int sortMode) {
        // The search runs on the work thread. The first check drops the request when there is no
        // view or view handler to deliver to.
        workHandler.post(new Runnable() {

            @Override
            public void run() {
                if (presenter == null || presenter.getView() == null || presenter.getView().getHandler() == null) {
                    return;
                }
                // A new list replaces searchResults on every run, so a null or empty albums list
                // delivers an empty result rather than earlier matches.
                searchResults = new ArrayList<CloudBookInfo>();
                if (albums != null && albums.size() > 0) {
                    // 关键词搜索
                    if (!TextUtils.isEmpty(keyword)) {
                        for (int i = 0; i < albums.size(); i++) {
                            Album album = albums.get(i);
                            // Matching uses String.contains, so it is case-sensitive. A keyword
                            // search ignores sortMode 2 and keeps albums that are already on the
                            // shelf.
                            if (album.name.contains(keyword) || album.author.contains(keyword)) {
                                searchResults.add(album);
                            }
                        }
                    }
                    // 非搜索时
                    else {
                        if (sortMode == 2) {
                            // 排除已在书架中的书籍
                            for (int i = 0; i < albums.size(); i++) {
                                Album album = albums.get(i);
                                if (DBAdapter.getInstance().queryBookID(album.id, album.type) == null) {
                                    searchResults.add(album);
                                }
                            }
                        }
                        else {
                            searchResults.addAll(albums);
                        }
                    }
                    // Both paths use the same rule: sortMode 0 sorts newest first, and any other
                    // value sorts by ascending pinyin.
                    Collections.sort(searchResults, new Comparator<CloudBookInfo>() {

                        @Override
                        public int compare(CloudBookInfo lhs, CloudBookInfo rhs) {
                            // The time order is descending and returns 0 for equal times.
                            return sortMode == 0 ? Long.compare(rhs.getTime(), lhs.getTime()) : lhs.getPinYin()
                                                                                                 .compareTo(rhs
                                                                                                         .getPinYin());
                        }
                    });
                }
                if (presenter != null && presenter.getView() != null && presenter.getView().getHandler() != null) {
                    // The result goes to the view's own handler, and the request id index is
                    // passed back unchanged.
                    presenter.getView().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (presenter != null && presenter.getView() != null) {
                                // searchResults is read when this runnable runs, so it delivers
                                // whatever list the field holds at that moment.
                                presenter.getView().onShelfDataLoaded(searchResults, true, false, index);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 按关键词或类型筛选本地书籍数据，回调{@link CloudFragment#onBookListLoaded}
     * 
     * @param keyword 搜索关键词
     * @param presenter
     * @param index 请求号 {@link CloudFragment#bookRequestId}
     * @param filterState 无关键词时使用的类型，见 {@link #getBooksByType(int)}
     */
    public void filterBooks(final String keyword, final CloudPresenter presenter, final int index, final int filterState) {
        // Runs on the work thread. An empty keyword loads books by filterState through
        // getBooksByType; any other keyword goes to the DAO search and ignores filterState.
        workHandler.post(new Runnable() {

            @Override
            public void run() {
                if (presenter == null || presenter.getView() == null || presenter.getView().getHandler() == null) {
                    return;
                }
                final List<CloudBook> books = TextUtils.isEmpty(keyword) ? CloudBookManager.this.getBooksByType(filterState) : CloudBookDao
                        .getInstance().searchBooks(keyword);
                if (presenter != null && presenter.getView() != null && presenter.getView().getHandler() != null) {
                    presenter.getView().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (presenter != null && presenter.getView() != null) {
                                // The first argument is null in this call, and the request id
                                // index is returned unchanged.
                                presenter.getView().onBookListLoaded(null, books, true, index);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 按关键词或类型筛选过滤预约书数据<br>
     * 回调{@link CloudFragment#onReserveDataLoaded}
     * 
     * @param keyword 筛选关键词
     * @param presenter
     * @param index 请求号 {@link CloudFragment#reserveRequestId}
     * @param type 无关键词时使用的类型，见 {@link #getReserveByType(int)}
     */
    public void filterReserve(final String keyword, final CloudPresenter presenter, final int index, final int type) {
        // Runs on the work thread. It rebuilds reserveSearch's book list from reserveAll, then
        // posts reserveSearch to the view's handler.
        workHandler.post(new Runnable() {

            @Override
            public void run() {
                if (presenter == null || presenter.getView() == null || presenter.getView().getHandler() == null) {
                    return;
                }
                // With no loaded reserve books nothing is rebuilt, and reserveSearch is posted as
                // it was. It is null until a loadReserve response with at least one book has been
                // parsed.
                if (reserveAll != null && reserveAll.mBookList != null && reserveAll.mBookList.size() > 0) {
                    reserveSearch.mBookList = new ArrayList<CloudReserveItem>();
                    // 关键词搜索
                    if (!TextUtils.isEmpty(keyword)) {
                        // Keyword matching is case-sensitive through contains on name or author,
                        // over all reserve books regardless of type.
                        for (int i = 0; i < reserveAll.mBookList.size(); i++) {
                            CloudReserveItem item = reserveAll.mBookList.get(i);
                            if (item.name.contains(keyword) || item.author.contains(keyword)) {
                                reserveSearch.mBookList.add(item);
                            }
                        }
                    }
                    // 非搜索时按类型取数据
                    else {
                        // Without a keyword, type selects the source bean as in getReserveByType,
                        // and its items are copied into a fresh list.
                        reserveSearch.mBookList.addAll(getReserveByType(type).mBookList);
                    }
                }
                if (presenter != null && presenter.getView() != null && presenter.getView().getHandler() != null) {
                    presenter.getView().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (presenter != null && presenter.getView() != null) {
                                presenter.getView().onReserveDataLoaded(reserveSearch, true, index);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 在工作线程中按指定方式排序{@link #albums}，结果在主线程通过{@link AlbumListCallback#onAlbums(List, boolean)}回调，时间排序倒序，拼音排序正序<br>
     * 无在线数据时，已拉取过则回调 onAlbums(null, false)，否则回调 onEmpty()
     * 
     * @param sort_type 排序方式，0 为按时间，其余按拼音；2 时排除已在书架中的书籍
     * @param callback
     */
    public void sortAlbumsAsync(final int sort_type, final AlbumListCallback callback) {
        // Empty or missing albums skip the work thread. The answer is still posted, so in both
        // paths the callback runs on the main thread.
        if (albums == null || albums.size() == 0) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (albumsFetched) {
                        callback.onAlbums(null, false);
                    }
                    else {
                        callback.onEmpty();
                    }
                }
            });
            return;
        }
        // The sorted copy comes back through AlbumSortRunnable and AlbumSortResultRunnable, with
        // hasMore read from this manager at delivery time.
        workHandler.post(new AlbumSortRunnable(this, sort_type, callback));
    }

    /**
     * 获取本地书籍数据，在工作线程中执行，回调发生在主线程 回调状态 :onFail/onSuccess(books.size=0)/onSuccess(books.size>0)
     * 
     * @param type 见 {@link #getBooksByType(int)}
     */
    public void loadBooksByType(final int type, final CloudBookCallback callback) {
        // BookLoadResultRunnable then chooses onSuccess or onFail on the main thread, from
        // syncDone and whether the list is empty.
        workHandler.post(new BookLoadRunnable(this, type, callback));

    }

    /**
     * 根据指定的方式(全部/已上架/未上架)，获取预约书列表
     * @param type 0：全部，1：已上架，2：未上架；其余返回 null
     */
    public CloudReserveBean getReserveByType(int type) {
        // These are the beans that loadReserve fills. reserveAll is null until a string response
        // arrives; the other two stay null until a response with at least one book is parsed.
        switch (type) {
            case 0:
                return reserveAll;
            case 1:
                return reserveOnShelf;
            case 2:
                return reserveNotOnShelf;
            default:
                return null;
        }
    }

    /**
     * onAlbums gets null and false when fetched data is empty. onEmpty is used for event 0,
     * unparsable or error-code responses, and an empty list whose fetch has not been applied yet.
     */
    public interface AlbumListCallback {
        public void onAlbums(List<CloudBookInfo> albums, boolean hasMore);

        public void onEmpty();
    }

    /**
     * onLocalResult is called with two nulls after a successful sync with an unsynced count of 0.
     * onFail comes from an empty load before sync is done, or from a sync error with a count below
     * 1.
     */
    public interface CloudBookCallback {
        public void onSuccess(List<CloudBook> result);

        public void onLocalResult(Cursor cursor, List<String> idList);

        public void onFail();
    }

    public interface ResultCallback {
        void onResult(String message, boolean success);
    }

}
