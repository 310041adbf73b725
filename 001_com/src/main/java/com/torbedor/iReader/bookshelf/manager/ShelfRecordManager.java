/*
 * Keeps the bookshelf for the logged-in account in sync with a backup held on the server, in both
 * directions. Uploads run on a background HandlerThread: init starts a message that re-posts
 * itself every five minutes, and uploadNow posts a one-off message. Each upload posts one batch of
 * pending change records from the database and deletes them when the server replies with code 0.
 * downloadFromServer fetches the server backup page by page into the static currentRecord, then
 * merges it into the booklist and shelfitem tables in one transaction and stores the server's
 * updateTime as the version for the next request. An account-change callback re-queues local
 * books, resets that version, cancels a running download, asks for the server's full id list to
 * compute pendingSyncCount, and triggers an upload.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.repair.UploadSettings;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfRecord;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShelfRecordManager {
    public static final String TAG = "ShelfRecordManager";
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile ShelfRecordManager INSTANCE;
    /**
     * Guards init so the upload thread and handler are created at most once; it is set only after
     * both exist.
     */
    private static volatile boolean initialized = false;

    /**
     * Value that pendingSyncCount holds when no sync prompt should be shown; getPendingSyncCount
     * returns it as is.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * Set to true before an upload request is sent and back to false on channel event 0 or 5.
     * While it is true, uploadRecords returns early, so at most one upload request started by it
     * is in flight.
     */
    private static volatile boolean uploading = false;
    /**
     * Set by downloadFromServer before the first page is requested and cleared only in
     * hideProgress; while true, a second downloadFromServer call returns at once.
     */
    private static volatile boolean downloading = false;

    // 标记当前的数据客户端提示弹窗；服务端有多少本书没同步
    // 等到服务端返回 bookIdList 后，检查本地书架，计算这个值
    private static volatile int pendingSyncCount = INVALID_VALUE;

    /**
     * Owns the Looper that runs every upload; it is quit in onAppExit.
     */
    private HandlerThread uploadThread;
    /**
     * Stays null until init succeeds in the main process; until then scheduleUpload and uploadNow
     * do nothing.
     */
    private Handler uploadHandler;

    //---- upload消息 ---////
    private static final int MSG_UPLOAD = 1;
    /**
     * A message with this arg runs one upload and is not rescheduled.
     */
    private static final int ARG_IMMEDIATE = 1;
    /**
     * A message with this arg re-posts itself after each upload in handleMessage, which keeps the
     * polling chain alive.
     */
    private static final int ARG_POLL = 2;
    /**
     * 300000 ms, that is five minutes between polled uploads.
     */
    private static final int UPLOAD_DELAY_MS = 300000;


    ////---分页拉取---/////
    // 服务端-分页大小固定
    private static final int PAGE_SIZE = 200;

    /**
     * 正在登陆前是否是游客的标志
     */
    private static boolean wasTouristBeforeLogin = false;

    /**
     * Created lazily and reused for every page of a download; cancelDownload cancels the request
     * in flight through it.
     */
    private HttpChannel downloadChannel;
    /**
     * Shared paging state plus the server records gathered across pages, keyed by bookId.
     * resetRecord replaces it at the start of each download, and mergeServerAndLocalShelf removes
     * entries from its map as it consumes them.
     */
    private static ShelfRecord currentRecord;
    /**
     * Preference key holding the server updateTime from the last finished download. It is sent as
     * the updateTime query parameter. While it is 0 (no finished download since the last account
     * change), the merge queues local books for upload. The account callback resets it to 0.
     */
    private static final String TIMESTAMP_VERSION_KEY = "shelf_timestamp_version";

    /**
     * When false, hideProgress still hides the dialog and clears downloading, but posts neither
     * the success nor the failure message.
     */
    private volatile boolean progressNotifyEnabled;
    /**
     * Checked first in every download response so that replies arriving after a cancel are not
     * merged. cancelDownload sets it and downloadFromServer clears it.
     */
    private volatile boolean downloadCancelled;
    /**
     * Created once on first use; each later request cancels the previous one on this channel
     * before sending.
     */
    private HttpChannel bookIdChannel;

    //账户变化
    private final IAccountChangeCallback accountCallback = new IAccountChangeCallback() {

        @Override
        public boolean onAfterAccountChange(String oldUserName, String newUserName) {
            log("登陆后：oldUserName is : " + (TextUtils.isEmpty(oldUserName) ? "oldName 未知" : oldUserName) + "--newUserName is : " + (TextUtils.isEmpty(newUserName) ? "newUserName is 未知" : newUserName));
            // A non-empty old name equal to the new name is treated as no real switch. Only if the
            // user was a tourist before (set in onBeforeAccountChange or checkTouristOnStart) are
            // the local books queued for this account. This branch returns true.
            if (!TextUtils.isEmpty(oldUserName) && oldUserName.equals(newUserName)) {
                if (wasTouristBeforeLogin) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            forceMergeShelfRecords();
                        }
                    }).start();
                }
                return true;
            }
            // After the change no token is available, so there is nothing to sync.
            if (!Account.getInstance().isKenAvailable()) {//未登录
                return true;
            }
            wasTouristBeforeLogin = false;
            // Resetting the version to 0 makes the next download start from scratch and makes the
            // merge queue local-only books for upload.
            SPHelper.getInstance().setLong(TIMESTAMP_VERSION_KEY, 0);

            // Queuing every local book reads the whole booklist table, so it runs on a new thread.
            // Nothing orders it against the requests sent below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                   forceMergeShelfRecords();
                }
            }).start();

            //关掉下载书架书籍提示
            if (isDownloading()) {
                // Stops a download that began before the switch, so its responses are dropped
                // instead of being merged.
                cancelDownload();
            }
            //查询服务端的BookList 检查与本地书架差异，提示同步弹窗
            ShelfRecordManager.getInstance().requestAllBookIds();
            //立即同步一次 本地书架已有的数据
            ShelfRecordManager.getInstance().uploadNow();

            // The full-switch path returns false, while the two early exits above return true; the
            // Account caller gives this value its meaning.
            return false;
        }

        @Override
        public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
            // Remembers the tourist state before the switch so onAfterAccountChange can move the
            // tourist's books to the new account.
            if (MineRely.isTourist()) {
                log("登陆之前是***游客账号*** " + (TextUtils.isEmpty(oldUserName) ? "userName is Null" : oldUserName));
                wasTouristBeforeLogin = true;
            }
            return false;
        }
    };

    /**
     * Registers the account callback; getInstance is the only caller of this private constructor.
     */
    private ShelfRecordManager() {
        Account.getInstance().addCallback(accountCallback);
    }

    /**
     * 合并 服务端 和 客户端 —— 书架部分数据的差异
     */
    private synchronized boolean mergeServerAndLocalShelf() {
        // Returns true when any local book was updated, deleted or inserted; hideProgress uses
        // this to pick the success or failure message. An empty server map leads to the first
        // branch, which queues all local books only while the stored version is 0. Otherwise the
        // method runs three steps in one transaction: match local books against server records,
        // insert server-only books, and queue local-only books. The method is synchronized on the
        // instance.
        boolean bookShelfChanged = false;
        // The map is empty when the server has no backup, or nothing newer than the stored
        // version.
        if (currentRecord == null || Util.isEmpty(currentRecord.shelfMap)) {
            log("服务端没有返回备份书籍：无备份书籍或者已经是最新版本了");
            if (SPHelper.getInstance().getLong(TIMESTAMP_VERSION_KEY, 0) == 0) {
                log("当前设备当前账号登陆后首次下拉书籍，对比发现书架上存在服务端没有书籍，需加入recordList");

                //加入recordList 服务端没有 本地有的数据
                final ArrayList<BookItem> books =
                        DBAdapter.getInstance().queryALLBook();
                DBAdapter.getInstance().afterMergeServerAndLocalBookList(books);
            }
        } else {
            boolean shelfChanged = false;
            try {
                // The finally block marks the transaction successful and ends it whether or not an
                // exception occurred, so changes made before an exception are kept.
                DBAdapter.getInstance().beginTransaction();

                // step1，遍历书架上书籍，处理和服务端交集部分，得到差集
                log("mergeServerAndLocalShelf----step1,遍历书架上书籍，处理和服务端交集部分，得到差集");
                final ArrayList<BookItem> localBookList = new ArrayList<>();
                final ArrayList<BookItem> queryALLBook = DBAdapter.getInstance().queryALLBook();
                if (!Util.isEmpty(queryALLBook)) {
                    for (int i = 0; i < queryALLBook.size(); i++) {
                        final BookItem bookItem = queryALLBook.get(i);
                        // Books whose id is 0 or less are neither matched with the server nor
                        // added to localBookList.
                        if (bookItem.mBookID <= 0) continue;
                        // Removing each match leaves only the server books that are missing
                        // locally in the map, and step 2 relies on that.
                        final ShelfRecord.BookRecord remove = currentRecord.shelfMap.remove(bookItem.mBookID);
                        if (remove == null) {
                            localBookList.add(bookItem);
                        } else {
                            // 服务端和客户端 同时存在书籍，按服务端记录的变化类型处理
                            log("书架和服务端同时有：" + remove.bookName + " -- bookId: " + remove.bookId);
                            // Action 1 is logged as ADD and action 2 as DELETE; the server's
                            // "type" field holds it.
                            int action = remove.action;
                            switch (action) {
                                case 1:
                                    // The server wins only when its time is strictly later. For
                                    // example, server 1500 against local 1200 copies the server's
                                    // progress, chapters, completion state and time into the book,
                                    // while equal times leave the local book unchanged.
                                    if (remove.updateTime > bookItem.mReadTime) {
                                        log("ADD--服务端更新时间 > 本地最近阅读时间：将服务端数据更新到本地--" + remove.bookName + " -- bookId: " + remove.bookId);
                                        //阅读时间，已读章节数量，进度信息
                                        bookItem.mReadTime = remove.updateTime;
                                        // For file type 26 the local position and percent are
                                        // kept, but the chapter fields and read time are still
                                        // overwritten.
                                        if (remove.bookFileType != 26) {
                                            // 文件类型26不同步阅读进度
                                            bookItem.mReadPosition = remove.readPosition;
                                            bookItem.mReadPercent = remove.readPercent;
                                        }
                                        bookItem.mBookOverStatus = remove.isCompleted() ? 1 : 0;
                                        bookItem.mTotalChapCount = remove.chapterCount;
                                        bookItem.mCurChapIndex = remove.readChapter;
                                        bookShelfChanged = true;
                                        DBAdapter.getInstance().updateBookItemByServer(bookItem);
                                    }
                                    break;

                                // A server deletion removes the local book only when it is newer
                                // than the local read time.
                                case 2:
                                    if (remove.updateTime > bookItem.mReadTime) {
                                        log("DELETE--服务端更新时间 > 本地最近阅读时间：删除本地书--" + remove.bookName + " -- bookId: " + remove.bookId);
                                        bookShelfChanged = true;
                                        DBAdapter.getInstance().deleteBookByBookId(remove.bookId, false);
                                    }
                                    break;
                                // Other action values leave the local book untouched and do not
                                // add it to localBookList.
                                default:
                                    break;
                            }
                        }
                    }
                }

                // step2，服务端有、本地没有且变化类型为添加的书籍，插入书架
                log("mergeServerAndLocalShelf----step2,mCurrRecordBean.mShelfMap剩下的书籍是服务端有，但客户端没有的，需要插入书架");
                if (currentRecord.shelfMap.size() > 0) {
                    // Both statements are compiled once and reused for every inserted row; each
                    // insert helper calls clearBindings first. The shelfitem statement has twelve
                    // placeholders, but insertShelfItem binds only the first six, so the rest are
                    // NULL.
                    SQLiteStatement shelfItemStatement = DBAdapter.getInstance().compileStatement("insert into shelfitem values (?,?,?,?,?,?,?,?,?,?,?,?);");
                    SQLiteStatement bookStatement = DBAdapter.getInstance().compileStatement("insert into booklist (bookid,name,path,curChapIndex,readposition,readpercent,type,downtotalsize,tatalChapCount,bookstatus,readlasttime,ext_txt3,class,ext_int1) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
                    String sortName = "书架";
                    String pinYin = SearchLocalBookUtil.getPinYin(sortName);
                    // The starting order value is 1000000, and it is raised before each record, so
                    // the first record gets 1000001. Records that are not inserted still use up a
                    // value, and applyShelfOrder later rewrites all values anyway.
                    Iterator<ShelfRecord.BookRecord> iterator = currentRecord.shelfMap.values().iterator();
                    // 插入书籍的起始顺序值
                    int order = 1000000;
                    while (iterator.hasNext()) {
                        ShelfRecord.BookRecord next = iterator.next();
                        order++;
                        log("服务端-本地书架对比后，在服务端，本地没有的的书：" + next.bookId + "--" + next.bookName);
                        // Only server-only records with action 1 are inserted; server-only
                        // deletions are skipped because no local book matches them.
                        if (next.action == 1) {
                            log("服务端-本地书架对比后，需要将：" + next.bookId + "--" + next.bookName + "  加入书架");
                            // 根据 服务端返回BookRecord 插入书籍表
                            long bookId = insertBookList(bookStatement, next);

                            //插入的书籍归入“书架”分类
                            insertShelfItem(shelfItemStatement, bookId, 1,
                                    order, -1, sortName, pinYin);

                            shelfChanged = true;
                            bookShelfChanged = true;
                        }
                    }

                    // The whole shelf is re-sorted only when at least one book was inserted.
                    if (shelfChanged) {
                        // The query depends on the current sort mode. In time mode, book rows
                        // (type 1) use their readlasttime, and class rows (type 2) use the newest
                        // readlasttime of the books in that class, with pinyin as the tie-breaker.
                        // Otherwise rows are ordered by pinyin alone.
                        String mShelfSQL = BookSHUtil.isTimeSort()
                                ? " select shelfItemId , shelfItemType , shelfItemClass , id ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  time desc , sortpinyin"
                                : " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  sortpinyin ";
                        // Writes consecutive order values from 1000000 in the query's row order.
                        applyShelfOrder(mShelfSQL, 1000000);//变化则排序，不变时不操作
                    }
                }

                // step3，只在本地书架的书籍，加入recordList表
                log("mergeServerAndLocalShelf----step3,将只在书架书籍，加入到recordList表中");
                // Local-only books are queued for upload only on the first download after the
                // version was reset to 0.
                boolean forceUpload = SPHelper.getInstance().getLong(TIMESTAMP_VERSION_KEY, 0) == 0;
                if (forceUpload) {
                    DBAdapter.getInstance().afterMergeServerAndLocalBookList(localBookList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBAdapter.getInstance().setTransactionSuccessful();
                DBAdapter.getInstance().endTransaction();
                // Runs after every merge that takes the transaction branch, whether or not
                // anything changed.
                BookshelfSyncManager.getInstance().markShelfDirty();
            }
        }
        return bookShelfChanged;
    }

    /**
     * 服务端有，客户端本地没有而需要插入的 全新书籍的插入
     */
    private long insertBookList(SQLiteStatement statement, ShelfRecord.BookRecord bookRecord) {
        // Binds fourteen values in the column order of the booklist INSERT and returns the new row
        // id from executeInsert. The caller uses that id as the shelf item's first column. Null or
        // empty strings stay unbound, so after clearBindings they are stored as NULL.
        statement.clearBindings();
            /// 1
        bindInt(statement, 1, bookRecord.bookId);
            /// 2
        bindStringIfNotEmpty(statement, 2, bookRecord.bookName);
            /// 3
        String serialId = UUID.randomUUID().toString();
        // A random UUID fills the path column, so each inserted record has a distinct, non-empty
        // path.
        bindStringIfNotEmpty(statement, 3, serialId);
            /// 4
        bindInt(statement, 4, bookRecord.readChapter);
            /// 5
        bindStringIfNotEmpty(statement, 5, bookRecord.readPosition);
            /// 6
        statement.bindDouble(6, bookRecord.readPercent);
            /// 7
        bindInt(statement, 7, bookRecord.bookFileType);
            /// 8
        if (bookRecord.bookType == 2) {
            // For bookType 2 the downtotalsize column gets the fixed value 4369; every other type
            // gets 0.
            bindInt(statement, 8, 4369);
        } else {
            bindInt(statement, 8, 0);
        }
            /// 9
        bindInt(statement, 9, bookRecord.chapterCount);
            /// 10
        bindInt(statement, 10, bookRecord.isCompleted() ? 1 : 0);
            /// 11
        statement.bindLong(11, bookRecord.updateTime);
            /// 12,排序
        bindStringIfNotEmpty(statement, 12, SearchLocalBookUtil.getPinYin(bookRecord.bookName));
            /// 13 分类
        bindStringIfNotEmpty(statement, 13, "全部图书");
            /// 14 ,服务端下拉书籍指定类型为6
        bindInt(statement, 14, 6);
        // Once the 14 values are bound, the insert is executed and the row id it reports is
        // returned to the merge.
        long ret = statement.executeInsert();
        return ret;
    }

    /**
     * 服务端有，客户端本地没有而需要插入的 全新书籍的 加入书架插入
     *
     * @param bookId 新加入书籍的Id
     */
    private long insertShelfItem(SQLiteStatement shelfItemStatement, long bookId, int type, int order,
                                 int shelfClass, String sortName, String sortPinghYin) {
        // Binds only the six leading columns, so the remaining placeholders are NULL; returns the
        // row id of the new shelfitem row.
        shelfItemStatement.clearBindings();
        shelfItemStatement.bindLong(1, bookId);
        shelfItemStatement.bindLong(2, type);
        shelfItemStatement.bindLong(3, order);
        shelfItemStatement.bindLong(4, shelfClass);
        bindStringIfNotEmpty(shelfItemStatement, 5, sortName);
        bindStringIfNotEmpty(shelfItemStatement, 6, sortPinghYin);
        return shelfItemStatement.executeInsert();
    }

    private void bindInt(SQLiteStatement statement, int index, int value) {
        // Widens the int to long for bindLong.
        statement.bindLong(index, value);
    }

    private void bindStringIfNotEmpty(SQLiteStatement statement, int index, String value) {
        // Skipping null or empty values leaves the parameter unbound, which SQLite stores as NULL
        // once clearBindings has run.
        if (!TextUtils.isEmpty(value)) {
            statement.bindString(index, value);
        }
    }

    /**
     * 取消从服务端下载书籍
     */
    private void cancelDownload() {
        // The flag is set before cancelling so that any response still delivered is discarded.
        // hideProgress(false) then clears downloading and may post the failure message.
        downloadCancelled = true;
        if (downloadChannel != null)
            downloadChannel.cancel();
        hideProgress(false);
    }

    /**
     * Hides the dialog and clears downloading every time. result selects the success or the
     * failure message, and either one is posted only when progress notifications are enabled.
     */
    private void hideProgress(boolean result) {
        APP.hideProgressDialog();
        downloading = false;
        if (result) {
            if (progressNotifyEnabled) {
                APP.sendEmptyMessage(MSG_SYNC_FROM_CLOUD_SUCCESS);
            }
        } else {
            if (progressNotifyEnabled) {
                APP.sendEmptyMessage(MSG_SYNC_FROM_CLOUD_FAIL);
            }
        }
    }

    /*
     * 解析BookId List，检查本地书架，计算需要提示用户同步的书籍数
     */
    private void parseBookIdList(String json) {
        // Expects {code: 0, body: {list: [ids]}}. For example, server {5, 7} against a local shelf
        // of {5}: the sizes differ, so pendingSyncCount becomes 2. With equal sets it stays at -1,
        // the value requestAllBookIds set before the request.
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.optInt("code");
            if (code == 0) {
                JSONObject bodyObj = obj.optJSONObject("body");
                if (bodyObj != null) {
                    JSONArray array = bodyObj.optJSONArray("list");
                    if (array != null) {
                        HashSet<Integer> bookList = new HashSet<>();
                        // 移除服务端备份数据中 id <= 0 的数据
                        for (int i = 0; i < array.length(); i++) {
                            // optInt yields 0 for entries that are not numbers, so they are
                            // dropped together with ids of 0 or less.
                            if (array.optInt(i) > 0) {
                                bookList.add(array.optInt(i));
                            }
                        }
                        // An empty set, including one that held only dropped ids, means no prompt.
                        if (bookList.size() == 0) {
                            // 服务端没有备份数据，没有需要同步的弹窗
                            pendingSyncCount = INVALID_VALUE;
                            log("解析务端备份的全部书籍list: 服务端返回为空");
                            return;
                        }

                        HashSet<Integer> localBookList;
                        localBookList = DBAdapter.getInstance().getBookShelfIdSet();
                        log("书架上存在的书籍：\n" + localBookList.toString());

                        boolean needShowDownDialog = isBookIdSetChanged(bookList, localBookList);
                        if (needShowDownDialog) {
                            // The count is the size of the whole server set, not the number of ids
                            // missing locally.
                            pendingSyncCount = bookList.size();
                        }
                        log("解析务端备份的全部书籍list，需要提示同步弹窗：" + pendingSyncCount + " 本书待同步");
                        return;
                    }
                }
            }
            // Reached when the code is not 0 or when body or list is absent; pendingSyncCount
            // keeps its reset value.
            log("从服务端获取BookId list，请求成功，但接口中没有有效数据:" + json);
        } catch (Exception e) {
            log("解析BookId list exception " + e.toString());
        }
    }


    /**
     * 比较服务端-本地的Bookid list
     * if不同，提示下载弹窗；否则不弹
     */
    private boolean isBookIdSetChanged(HashSet<Integer> serverBookList, HashSet<Integer> localBookList) {
        // 1、服务端没有数据
        if (serverBookList == null) return false;
        //2、本地为空
        if (localBookList == null || serverBookList == null) return true;

        //3、长度不同
        if (serverBookList.size() != localBookList.size()) return true;
        //4、同样大小，比较具体元素每一条Id是否不同
        for (Integer id : serverBookList) {
            // Equal sizes plus every server id found locally means the two sets are equal. For
            // example, server {1, 2} against local {2, 1} is unchanged, while {1, 2} against {1,
            // 3} stops at id 2 and returns true.
            if (!localBookList.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the count first, so getPendingSyncCount returns -1 until a response has been parsed.
     * An error event (0) is only logged, so the count stays -1. The listener is attached once,
     * when the channel is created.
     */
    private void requestAllBookIds() {
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            log("用户名为空，不请求服务端备份的全部BookId list");
            return;
        }
        //请求之前，初始化 同步弹窗提示的值
        resetPendingSyncCount();
        if (bookIdChannel == null) {
            bookIdChannel = new HttpChannel();
            bookIdChannel.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel channel, int what, Object objMsg) {
                    switch (what) {
                        case 0:
                            log("请求服务端备份的全部BookId list EVENT_ON_ERROR");
                            break;
                        case 5:
                            String responseJson = (String) objMsg;
                            log("请求服务端备份的全部BookId list: \n" + responseJson);
                            parseBookIdList(responseJson);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            bookIdChannel.cancel();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usr", Account.getInstance().getUserName());
        // The map goes through signParams before it is serialized as sorted parameters, so
        // whatever signParams adds becomes part of the URL.
        BaseAccountHandler.signParams(map);
        log("请求服务端备份的全部BookId list URL: " + URL.appendURLParam(URL.URL_GET_ALL_SHELF_BOOKS + Util.getSortedParamStr(map)));

        bookIdChannel.getUrlString(URL.appendURLParam(URL.URL_GET_ALL_SHELF_BOOKS + Util.getSortedParamStr(map)));
    }

    /**
     * 解析服务端下拉回来的一页备份数据
     *
     * @param oResult
     */
    private void parseDownloadPage(JSONObject oResult) {
        // The paging fields are overwritten on every page, so the updateTime from the last page is
        // the one that gets stored after the merge.
        currentRecord.page = oResult.optInt("page");
        currentRecord.totalPages = oResult.optInt("totalPages");
        currentRecord.total = oResult.optInt("total");
        /// 应用更新时间版本号
        currentRecord.updateTime = oResult.optLong("updateTime");

        JSONArray array = oResult.optJSONArray("list");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                ShelfRecord.BookRecord record = new ShelfRecord.BookRecord();
                record.bookId = obj.optInt("bookId");
                record.bookName = obj.optString("bookName");
                record.readChapter = obj.optInt("readChapter");
                record.readPosition = obj.optString("readPosition");
                // optDouble yields NaN when the field is missing, and the cast to float keeps NaN.
                record.readPercent = (float) obj.optDouble("readPercent");
                record.updateTime = obj.optLong("updateTime");
                record.bookFileType = obj.optInt("bookFileType");
                record.bookType = obj.optInt("bookType");
                record.action = obj.optInt("type");
                record.chapterCount = obj.optInt("chapterCnt");
                record.completeState = obj.optString("completeState");
                record.pic = obj.optString("pic");

                log("服务端返回书籍：bookID= " + record.bookId + " -- " + record.bookName + " -- action is " + record.action);
                // Keyed by bookId, so a later page carrying the same id replaces the earlier
                // record.
                currentRecord.shelfMap.put(record.bookId, record);
            }
        }
    }

    /**
     * 重置当前的分页拉取记录
     */
    private void resetRecord() {
        // A fresh record makes sure no records from an earlier download reach the next merge.
        currentRecord = new ShelfRecord();
        currentRecord.shelfMap = new HashMap<>();
    }


    /**
     * Posts a delayed poll message. Because poll messages reschedule themselves, calling this once
     * starts a chain that runs while the thread lives.
     */
    private void scheduleUpload() {
        if (uploadHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_UPLOAD;
            msg.arg1 = ARG_POLL;
             log("发送-轮询上传-消息");
            uploadHandler.sendMessageDelayed(msg, UPLOAD_DELAY_MS);
        }
    }

    /**
     * 根据排序SQL 更新排序值
     *
     * @param shelfSQL
     * @param dividerValue
     */
    private void applyShelfOrder(String shelfSQL, int dividerValue) {
        // Column indexes are looked up on the first row of each type and then reused. Each row
        // gets the next value, whether it is a book (type 1, updated by id) or a class (type 2,
        // updated by class name). For example, three rows receive 1000000, 1000001 and 1000002.
        int colShelfType = -1;
        int colShefId = -1;
        int colShelfClass = -1;
        Cursor cursor = DBAdapter.getInstance().execRawQuery(shelfSQL);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                if (colShelfType == -1) {
                    colShelfType = cursor.getColumnIndex("shelfItemType");
                }
                int type = cursor.getInt(colShelfType);
                if (type == 1) {
                    if (colShefId == -1) {
                        colShefId = cursor.getColumnIndex("shelfItemId");
                    }

                    int id = cursor.getInt(colShefId);
                    DBAdapter.getInstance().updateShelfOrderById(id, dividerValue);
                } else if (type == 2) {
                    if (colShelfClass == -1) {
                        colShelfClass = cursor.getColumnIndex("shelfItemClass");
                    }

                    final String shelfClass = cursor.getString(colShelfClass);
                    DBAdapter.getInstance().updateShelfOrderByClass(shelfClass, dividerValue);
                }

                dividerValue++;
            }
        }

        Util.close(cursor);
    }

    /**
     * 上传待同步的书架记录
     */
    private void uploadRecords() {
        //已经上传中的，暂时不需要重复执行
        if (uploading) {
            // Runs on the upload thread. Each call posts the one batch that queryNeedUploadRecord
            // returns; primary_keyId names the records to delete once the upload succeeds.
            log("正在上传中...,本次触发上传不执行");
            return;
        }
        if (!canUploadNow()) {
            return;
        }
        final JSONObject pending = DBAdapter.getInstance().queryNeedUploadRecord();
        final String primaryKeyId = pending.optString("primary_keyId");

        /** 没有需要上传的数据 */
        if (pending == null || pending.length() <= 0 || TextUtils.isEmpty(primaryKeyId)) {
            log("没有可以上传的数据");
            return;
        }
        ////*****pending 有需要上传的数据，做异步请求
        uploading = true;
        // A new channel for each upload, so each response is tied to the pending batch captured
        // here.
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object objMsg) {
                switch (what) {
                    case 0:
                        uploading = false;
                        log("上传失败了");
                        break;
                    case 5:
                        uploading = false;
                        try {
                            JSONObject resultInfo = new JSONObject((String) objMsg);
                            int code = resultInfo.optInt("code");
                            if (code == 0) {
                                // 上传成功，删除本地已上传的记录
                                log("上传成功了：\n" + pending.toString());
                                // Records are deleted only when the server reports code 0; on any
                                // failure they stay and are sent again on a later upload.
                                DBAdapter.getInstance().patchDeleteRecord(primaryKeyId);
                            } else {
                                log("上传异常；" + resultInfo.toString());
                            }

                        } catch (Exception e) {
                            log("上传解析异常：" + e.toString());
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        map.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(map);
        // The data parameter is added after signParams has processed the map, then everything is
        // sent as a UTF-8 body of sorted parameters.
        map.put("data", pending.optJSONArray("post_data").toString());
        byte[] postData = null;
        try {
            String temp = Util.getSortedParamStr(map);
            log("上传URL：" + URL.appendURLParam(URL.URL_RECORD_UPLOAD_SHELF_BOOKS) + "\n postData: " + temp);
            postData = temp.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpChannel.getUrlString(URL.appendURLParam(URL.URL_RECORD_UPLOAD_SHELF_BOOKS),
                postData, 2, 1);
    }

    /**
     * 分页请求服务端备份的书籍，全部拉取完成后与本地书架合并
     */
    private void requestDownloadPage() {
        // Sends one page request; the response handler calls this again until page reaches
        // totalPages. The page parameter is the last parsed page plus 1. The updateTime parameter
        // is the stored version, which stays the same for every page because it is saved only
        // after the merge.
        if (downloadChannel == null) {
            downloadChannel = new HttpChannel();
            downloadChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel, int what, Object objMsg) {
                    if (downloadCancelled) {
                        log("用户取消了loading.....");
                        hideProgress(false);
                        return;
                    }
                    if (what == 0) {
                        hideProgress(false);
                        downloading = false;
                        log("从服务端download书籍：EVENT_ON_ERROR");
                    } else if (what == 5) {
                        try {
                            JSONObject resultInfo = new JSONObject((String) objMsg);
                            if (resultInfo.optInt("code") == 0) {
                                JSONObject bodyObj = resultInfo.optJSONObject("body");
                                if (bodyObj != null) {
                                    parseDownloadPage(bodyObj);
                                    // For example, with totalPages 3, the responses for pages 1
                                    // and 2 each request the next page, and the response for page
                                    // 3 starts the merge.
                                    if (currentRecord.page < currentRecord.totalPages) {
                                        requestDownloadPage();
                                    } else {
                                        log("从服务端download书籍--Finish ：请求结束，开始合并书籍--");
                                        boolean changed = mergeServerAndLocalShelf();
                                        // Saving the version only after the merge means a download
                                        // that fails partway keeps the old version, so the next
                                        // download fetches the same range again.
                                        SPHelper.getInstance().setLong(TIMESTAMP_VERSION_KEY, currentRecord.updateTime);
                                        log("从服务端download书籍--Finish ：更新时间版本为--" + currentRecord.updateTime);
                                        hideProgress(changed);
                                    }
                                    // A successful page returns here; every other path falls
                                    // through to hideProgress(false) below.
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            hideProgress(false);
                            log("从服务端download书籍exception：" + e.toString());
                        }
                        hideProgress(false);
                        log("从服务端download书籍：异常--" + (String) objMsg);
                    }
                }
            });
        }
        // Cancels any page still in flight before a new request goes out on the shared channel.
        downloadChannel.cancel();
        StringBuilder builder = new StringBuilder();
        builder.append(URL.appendURLParam(URL.URL_RECORD_DOWNLOAD_SHELF_BOOKS));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(map);
        builder.append("&");
        builder.append(Util.getSortedParamStr(map));
        builder.append("&updateTime=");
        builder.append(SPHelper.getInstance().getLong(TIMESTAMP_VERSION_KEY, 0));
        builder.append("&page=");
        builder.append(currentRecord.page + 1);
        builder.append("&size=");
        builder.append(PAGE_SIZE);
        log("从服务端download书籍的时间版本是：" + SPHelper.getInstance().getLong(TIMESTAMP_VERSION_KEY, 0) + " page is : " + (currentRecord.page + 1));
        log("从服务端download书籍URL: " + builder.toString());
        downloadChannel.getUrlString(builder.toString());
    }

    //单例
    public static ShelfRecordManager getInstance() {
        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside the lock stops two threads from both building one.
        if (INSTANCE == null) {
            synchronized (BookshelfSyncManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ShelfRecordManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化上传线程，只在主进程执行
     */
    public synchronized void init(Context context) {
        // Does nothing in a process whose name differs from the package name. If the process
        // lookup throws, init continues. The first polled upload runs five minutes after init,
        // because scheduleUpload delays even the first message.
        log("init context：" + context + " init: " + initialized);
        if (context != null && !initialized) {
            try {
                ActivityManager am = (ActivityManager) IreaderApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
                String mainProcessName = IreaderApplication.getInstance().getPackageName();
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                    if (info.pid == myPid && !info.processName.equals(mainProcessName)) {
                        log("not UI process...");
                        return;
                    }
                }
            } catch (Throwable e) {
                log(" get process info::" + e.toString());
            }
            log("真实的执行了 ShelfRecordManager init...");

            //----------上传线程---//
            uploadThread = new HandlerThread("ShelfRecordManager_upload", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The thread is wrapped with CrashHandler only when the debug flag is off.
            if (!UploadSettings.isDebug) {
                CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
            }
            uploadThread.start();
            uploadHandler = new Handler(uploadThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_UPLOAD) {
                        log("do upload message ...");
                        uploadRecords();
                        // Only poll messages reschedule, so uploadNow never starts a second chain.
                        if (msg.arg1 == ARG_POLL) {
                            scheduleUpload();//轮询上传
                        }
                    }
                }
            };
            initialized = true;
            scheduleUpload();
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Lets later download results finish without posting a success or failure message.
     */
    public void disableProgressNotify() {
        progressNotifyEnabled = false;
    }


    /**
     * Turns on the success and failure messages that hideProgress posts.
     */
    public void enableProgressNotify() {
        progressNotifyEnabled = true;
    }

    /**
     * 每次请求服务端书籍列表之前重置，服务端返回后重新计算同步弹窗的值
     */
    public void resetPendingSyncCount() {
        // Called before each id-list request and each download, so a stale count is never reported
        // while a new answer is pending.
        pendingSyncCount = INVALID_VALUE;
    }

    /**
     * 启动时记录当前是否为游客
     */
    public void checkTouristOnStart() {
        // Gives the account callback the tourist state at startup, for the case where no
        // onBeforeAccountChange runs first.
        wasTouristBeforeLogin = MineRely.isTourist();
        log("启动时当前是否游客状态；" + wasTouristBeforeLogin);
    }

    // 上传一次
    public void uploadNow() {
        // The same tourist and network checks run again inside uploadRecords, since conditions can
        // change before the message is handled. Before init has created the handler, this does
        // nothing.
        if (!canUploadNow()) {
            return;
        }
        if (uploadHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_UPLOAD;
            msg.arg1 = ARG_IMMEDIATE;
            log("发送-立刻上传-消息");
            uploadHandler.sendMessage(msg);
        }
    }

    /**
     * 从服务端下载备份的书籍并与本地书架合并
     *
     * @param showProgress 是否显示可取消的进度框
     */
    public void downloadFromServer(boolean showProgress) {
        // Every early exit calls hideProgress(false): it hides any dialog, clears downloading and
        // may post the failure message.
        if (downloading) {
            log("正在从服务端download书籍，不再次发起请求");
            return;
        }
        if (NetUtil2.isNetworkInvalid()) {
            hideProgress(false);
            log("网络不可用，不执行从服务端download书籍");
            return;
        }
        if (MineRely.isTourist()) {
            hideProgress(false);
            log("游客账号，不执行从服务端download书籍--因为游客账号不上传，服务端必然没有备份");
            return;
        }
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            hideProgress(false);
            log("用户名为空，不执行从服务端download书籍");
            return;
        }
        if (showProgress) {
            // With a dialog, cancelling it calls cancelDownload.
            APP.showProgressDialog("", new APP.OnProgressCancelListener() {
                @Override
                public void onCancel(Object o) {
                    cancelDownload();
                }
            });
        } else if (DBAdapter.getInstance().hasDeleteRecord()) {
            // Without a dialog, a download does not start while unsent delete records exist.
            hideProgress(false);
            log("当前有未上报的删除记录，不执行从服务端download书籍");
            return;
        }
        // Set before the first page request so a repeated call is rejected, and the record is
        // reset so earlier pages cannot mix in.
        downloading = true;
        downloadCancelled = false;
        resetRecord();
        resetPendingSyncCount();
        requestDownloadPage();
    }

    /**
     * 是否可以去上传
     */
    private boolean canUploadNow() {
        // Tourist accounts are never uploaded, which is also why downloadFromServer skips them.
        if (MineRely.isTourist()) {
            log("游客账号，不上传");
            return false;
        }
        // Uploads also need a connection that NetUtil2.isWifiOr4G accepts.
        if (!NetUtil2.isWifiOr4G()) {
            log("不是Wi-Fi或者4G--不上传");
            return false;
        }

        return true;
    }

    /**
     * Message ids posted through APP.sendEmptyMessage by hideProgress.
     */
    private static final int MSG_SYNC_FROM_CLOUD_SUCCESS = 10113;
    private static final int MSG_SYNC_FROM_CLOUD_FAIL = 10114;

    private static void log(String data) {
	}

    /**
     * Quits the upload thread on the handler from PluginRely; if that handler is null, the thread
     * is left running. On API 18 and later, quitSafely lets messages that are already due finish
     * and drops delayed ones, such as the next poll; quit drops all pending messages.
     */
    public void onAppExit() {
        log("exit app, quit HandlerThread ...");
        if (PluginRely.getIreaderHander() != null) {
            PluginRely.getIreaderHander().post(new Runnable() {
                @Override
                public void run() {
                    if (uploadThread != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            try {
                                uploadThread.quitSafely();
                            } catch (Throwable e) {
                                log("quitSafely：" + e.toString());
                            }
                        } else {
                            uploadThread.quit();
                        }
                    }
                }
            });
        }
    }

    public void forceMergeShelfRecords() {
        log("强制将书架书籍加入到当前账号的recordList表");
        //加入recordList 服务端没有 本地有的数据
        final ArrayList<BookItem> books =
                DBAdapter.getInstance().queryALLBook();
        // Queues every local book for the current account without the version check the merge
        // applies.
        DBAdapter.getInstance().afterMergeServerAndLocalBookList(books);
    }

    /**
     * 服务端有而需要提示同步的书籍数，无需提示时为-1
     * @return
     */
    public int getPendingSyncCount() {
        // Returns -1 while a request is pending, after an error, when the server list is empty, or
        // when the server and local id sets match.
        return pendingSyncCount;
    }

}
