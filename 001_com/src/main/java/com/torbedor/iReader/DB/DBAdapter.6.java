package com.torbedor.iReader.DB;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Entrance.WeixinEntranceHandler;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.cartoon.CartoonOpenMode;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.online.History;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookHistory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.task.AddBookShelfTaskReporter;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.idea.ParagraphIdeaDao;

import java.io.File;
import java.util.HashMap;

public class DBAdapter extends SqlDatabase {

    private int dbVersion;

    private IreaderDbHelper dbHelper;

    public static class ColumnDef {

        public String first;
        public String second;

        public ColumnDef(String first, String second) {
            this.first = first;
            this.second = second;
        }

    }

    private static int bookIdColumnIndex = -1;
    private static int cachedIndex13 = -1;
    private static int cachedBookIdIndex = -1;
    private static int cachedIndex8 = -1;
    private static int cachedBookPathIndex = -1;
    private static int authorIndex = -1;
    private static int cachedChapIndex = -1;
    private static int bookExtraColumnIndex = -1;

    public String getShelfItemResourceClassByMagazineId(int resource_id) {
        Cursor cursor = null;
        try {
            // book_ext.book_list_id and shelfitem.shelfItemId both hold the booklist row id
            // written by insertBook. Returns the first match's class, or null on no match or
            // error.
            String sql = "select a.shelfItemClass from shelfitem a,book_ext b where b.book_list_id=a.shelfItemId and b.resource_id=" + resource_id;
            cursor = rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("shelfItemClass"));
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(cursor);
        }
        return null;
    }

    public boolean hasBookIdExist(int bookid) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            String selection = "bookid=" + bookid;
            // This checks the extra table, not booklist. insertBook uses it to decide whether
            // extra info still needs fetching.
            cursor = query("extra", null, selection, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    public boolean hasDeleteRecord() {
        // Requires an account user name, yet the query filters by PluginRely.getUserName().
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            ignorePath("查询是否有未上报的删除记录时，没有账号，无法查询");
            return false;
        }
        boolean result = false;
        beginTransaction();
        Cursor cursor = null;
        try {
            // Looks at no more than 200 delete records (action_type 2). Only one with a bookid of
            // 0 or more counts.
            String sql = "select * from recordlist where user_name=? and action_type=? limit 200";
            cursor = rawQuery(sql, new String[]{PluginRely.getUserName(), String.valueOf(2)});

            if (null != cursor) {
                while (cursor.moveToNext()) {
                    int bookid = cursor.getInt(cursor.getColumnIndex("bookid"));
                    int recordType = cursor.getInt(cursor.getColumnIndex("action_type"));
                    if (bookid >= 0 && recordType == 2) {
                        result = true;
                        break;
                    }
                }
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            ignorePath("查询时Exception: " + e.toString());
        } finally {
            // The read-only transaction is always ended here. An exception returns false.
            endTransaction();
            Util.close(cursor);
        }
        return result;
    }

    public boolean haveUploaded(String username, String book) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = rawQuery("select * from txtupload WHERE bookname = ? AND username = ?", new String[]{book, username});
            if (cursor != null && cursor.moveToNext()) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    @Override
    public void init() {
        if (dbHelper == null) {
            dbHelper = IreaderDbHelper.getInstance();
        }
        // If opening fails, mDB stays null and the next init call tries again.
        if (mDB == null) {
            try {
                mDB = dbHelper.getWritableDatabase();
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        }
    }

    public com.torbedor.iReader.bookshelf.item.BookDownloadInfo initState(
            String downUrl) {
        com.torbedor.iReader.bookshelf.item.BookDownloadInfo downloadInfo =
                new com.torbedor.iReader.bookshelf.item.BookDownloadInfo(
                        downUrl.hashCode());
        // With no download info, a default state keyed by the URL hash is returned.
        DOWNLOAD_INFO downloadinfo = FeeDownloadManager.getInstance()
                .getDownloadInfo(downUrl);
        if (downloadinfo == null) {
            return downloadInfo;
        }

        // Avoids dividing by zero before the total size is known. Otherwise progress is a 0–1
        // fraction, for example 256/1024 = 0.25.
        if (downloadinfo.fileTotalSize == 0) {
            downloadInfo.progress = 0;
        } else {
            downloadInfo.progress = (float) downloadinfo.fileCurrSize
                    / downloadinfo.fileTotalSize;
        }
        downloadInfo.status = downloadinfo.downloadStatus;
        return downloadInfo;
    }

    /**
     * 插入数据，返回新插入行的 rowId
     */
    @Override
    public long insert(String tableName, String nullColumnHack, ContentValues values) {
        long rowId = 0;
        Activity currActivity = null;
        try {
            // If this throws, the Throwable is swallowed and 0 is returned, not -1. This also
            // happens when a booklist row has no bookid value to unbox.
            rowId = super.insert(tableName, nullColumnHack, values);
            if (TextUtils.equals(tableName, "booklist")) {
                int mBookId = values.getAsInteger("bookid");
                // Adding a book from inside the TXT reader or the cartoon screen does not count
                // toward the add-to-shelf task.
                currActivity = APP.getCurrActivity();
                if (!(currActivity instanceof Activity_BookBrowser_TXT)
                        && !(currActivity instanceof ActivityCartoon)) {
                    AddBookShelfTaskReporter.reportAddBookShelfTask();
                }
                addRecord(nullColumnHack, values, rowId);
                if (mBookId > 0) {
                    BookshelfManager.getInstance().onBookChanged(mBookId + "");
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // Runs in finally, so the shelf is marked dirty for these tables even when the insert
            // failed.
            if("booklist".equals(tableName)||
                    "shelfitem".equals(tableName)||
                    "book_ext".equals(tableName)){
                BookshelfSyncManager.getInstance().markShelfDirty();
            }
        }
        return rowId;
    }

    public synchronized long insertBook(BookItem bookItem) {
        if (null == bookItem || TextUtils.isEmpty(bookItem.mFile)) return -1;
        if (null != bookItem.mName) {
            // Strips the 《 》 title brackets so stored names are bare.
            bookItem.mName = bookItem.mName.replace("《", "").replace("》", "");
        }
        // The flag is one-shot: it sets mBookSrc to 5 before the values are built and is then
        // removed for this book id.
        if(SPCartoonStore.getInstance().getBoolean("sp_key_bk_wd_origin_" + bookItem.mBookID, false)){
            bookItem.mBookSrc = 5;
            SPCartoonStore.getInstance().remove("sp_key_bk_wd_origin_" + bookItem.mBookID);
        }
        long mResult = insert("booklist", null, toBookValues(bookItem));

        if (mResult != -1) {
            if (bookItem.mResourceType == 1) {
                insertMagazine(mResult, bookItem.mResourceId, bookItem.mResourceVersion, bookItem.mResourceType, bookItem.mResourceName);
                SPHelper.getInstance().setInt(String.valueOf(bookItem.mResourceId),bookItem.mBookID);
            }
            // A new book goes one slot before the current first item. For example, a first order
            // of 500 gives 499. A returned 100000000 restarts ordering at 999999.
            int index = queryFirstOrder();
            if (index == 100000000)
                index = 1000000;
            index--;
            insertShelfItem(mResult, 1, index, -1, "书架");

            if (FileItem.isOffice(bookItem.mType)) {
                // Office types outside 14–22 are reported as lowercase "doc".
                String ext = "doc";
                switch (bookItem.mType) {
                    case 14:
                        ext = "DOC";
                        break;
                    case 15:
                        ext = "DOCX";
                        break;
                    case 16:
                        ext = "WPS";
                        break;
                    case 17:
                        ext = "XLS";
                        break;
                    case 18:
                        ext = "XLSX";
                        break;
                    case 19:
                        ext = "ET";
                        break;
                    case 20:
                        ext = "PPT";
                        break;
                    case 21:
                        ext = "PPTX";
                        break;
                    case 22:
                        ext = "DPS";
                        break;
                }

                BEvent.event("import_file", ext);

            }
        }

        // Extra info is requested only for server books not yet in the extra table, and only while
        // logged in.
        if (bookItem.mBookID > 0 && !hasBookIdExist(bookItem.mBookID) && Account.getInstance().isLoggedIn()) {//本地已存在bookid,跳过，没登录不做额外处理
            APP.getBooksExtraInfo(bookItem.mBookID + "");
        }

        // Runs even when the booklist insert returned -1.
        deleteDuplicateBooks(mResult, bookItem.mBookID);

        WeixinEntranceHandler.sendShareJoinClick(bookItem.mBookID, bookItem.mName);
        return mResult;
    }

    public long insertBookFirst(BookItem bookItem, int shelfIndex, int shelfType) {
        if (null == bookItem || TextUtils.isEmpty(bookItem.mFile)) return -1;

        if (null != bookItem.mName) {
            bookItem.mName = bookItem.mName.replace("《", "").replace("》", "");
        }
        ContentValues values = new ContentValues();
        values.put("name", bookItem.mName);
        values.put("path", bookItem.mFile);// 文件路径
        values.put("type", bookItem.mType);// 文件类型
        values.put("coverpath", bookItem.mCoverPath);// 封面路径
        values.put("coverusedef",
                bookItem.mIsUserDefCover);
        values.put("charset", bookItem.mCharset);
        values.put("pinyin", bookItem.getPinYin());
        values.put("readposition",
                bookItem.mReadPosition);
        values.put("readpercent",
                bookItem.mReadPercent);
        values.put("readlasttime", bookItem.mReadTime);
        values.put("readtotaltime",
                bookItem.mReadPosition);
        values.put("readsummary", bookItem.mReadSumary);
        values.put("readzoom", bookItem.mReadZoom);
        values.put("readoffsetx", bookItem.mReadOffsetX);
        values.put("readoffsety", bookItem.mReadOffsetY);
        values.put("author", bookItem.mAuthor);
        values.put("bookid", bookItem.mBookID);
        values.put("isbn", bookItem.mISBN);
        values.put("pubisher", bookItem.mPublisher);
        values.put("publishdate", bookItem.mDRMToken);
        values.put("class", bookItem.mClass);
        values.put("tags", bookItem.mTags);
        values.put("downstatus",
                bookItem.mDownStatus);
        values.put("downtotalsize",
                bookItem.mDownTotalSize);
        values.put("downurl", bookItem.mDownUrl);
        values.put("shelfcandel",
                bookItem.mIsDeleteable);
        values.put("shelfweight",
                bookItem.mShelfOrderWeight);
        values.put("shelfhide", bookItem.mShelfHide);
        values.put("newchapcount",
                bookItem.mNewChapCount);
        values.put("autoorder", bookItem.mAutoOrder);
        values.put("bookstatus",
                bookItem.mBookOverStatus);
        values.put("ext_txt3", bookItem.getPinYinALL());
        values.put("ext_int1", bookItem.mBookSrc);
        long mResult = insert("booklist", null, values);

        if (mResult != -1) {
            // Unlike insertBook, the caller chooses the shelf slot and type, and no order is
            // derived from queryFirstOrder.
            if (bookItem.mResourceType == 1) {
                insertMagazine(mResult, bookItem.mResourceId, bookItem.mResourceVersion, bookItem.mResourceType, bookItem.mResourceName);
            }
            insertShelfItem(mResult, shelfType, shelfIndex, -1, "书架");
        }
        deleteDuplicateBooks(mResult, bookItem.mBookID);
        return mResult;
    }

    public synchronized long insertBookMark(BookMark i) {

        ContentValues values = new ContentValues();
        values.put("markbookid", i.mBookID);
        values.put("marksummary", i.mSummary);
        values.put("markposition", i.mPositon);
        values.put("markpercent", i.mPercent);
        values.put("markstyle", i.mStyle);
        values.put("marktime", i.mDate);
        values.put("uniquecheck", i.mBookID + i.mPositon);
        long result = insert("marklist", null, values);
        return result;
    }

    public synchronized long insertBookReadHistory(BookItem bookItem) {
        BookHistory bookHistory = new BookHistory();
        bookHistory.bookName = PluginRely.getUserName();
        bookHistory.bookId = bookItem.mBookID;
        bookHistory.resourceType = bookItem.mResourceType;
        bookHistory.bookName = bookItem.mName;
        bookHistory.filePath = bookItem.mFile;
        bookHistory.chapterName = bookItem.mCurChapName;
        bookHistory.chapterIndex = bookItem.mCurChapIndex;
        bookHistory.lastReadTime = System.currentTimeMillis();
        // Percent is truncated to an int. For example, 0.456 stores 45.
        bookHistory.readPercent = (int) (bookItem.mReadPercent * 100);
        bookHistory.readPosition = bookItem.mReadPosition;
        return DBAdapter.getInstance().insertBookReadHistory(bookHistory);
    }

    public long insertDrama(BookshelfItem drama, int orderId, int type) {
        if (drama == null) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("drama_id", drama.getDramaId());
        values.put("short_play_name", drama.getIxdaTraName());
        values.put("drama_status", drama.getDramaStatus());
        values.put("url", drama.getUrl());
        // Counts of zero or less are stored as 1.
        values.put("total_count", drama.getTotalCount() > 0 ? drama.getTotalCount() : 1);
        values.put("current_count", drama.getCurrentCount() > 0 ? drama.getCurrentCount() : 1);
        values.put("drama_update_time", drama.getUpdateTime());
        values.put("drama_type", drama.getType());
        values.put("shelfItemType", type);
        values.put("shelfItemOrder", orderId);
        // CONFLICT_IGNORE leaves an existing conflicting row unchanged rather than replacing it.
        long mResult = insertWithOnConflict("dramaitem", null, values,SQLiteDatabase.CONFLICT_IGNORE);
        return mResult;
    }

    public long insertDramaFirst(BookshelfItem drama) {
        if (drama == null) {
            return -1;
        }
        int firstOrder;
        long id = -1;

        if (!drama.isDramaItem()) {
            return -1;
        }

        firstOrder = DBAdapter.getInstance().queryDramaFirstOrder();
        LOG.E("DBAdapter", "insertDramaFirst : orderId : " + firstOrder);
        // -1 means there is no first order to go before, so a separate first-order insert is used.
        // Otherwise the drama takes one order below the current first.
        if (firstOrder == -1) {
            id =  insertDramaAtFirstOrder(drama);
        } else {
            firstOrder = firstOrder - 1;
            id = insertDrama(drama,firstOrder, 7);
        }
        // Runs whatever the insert returned, including -1.
        updateDramaOrder2First(drama.getId());
        return id;
    }

    public long insertHighLight(BookHighLight i) {
        // A zero style is replaced by the current time in milliseconds, and a zero color by a
        // fixed default.
        if (i.style == 0) {
            i.style = System.currentTimeMillis();
        }
        if (i.color == 0) {
            i.color = 0xFFFF7200;
        }
        long result;
        // Only the row insert is serialized. The idea insert after it runs outside the lock.
        synchronized (this) {
            result = insert("highlight2", null,
                    highLightToContentValues(i));
        }
        if (result != -1 && i != null) {
            if (null != i.mIdea) {
                // The idea is tied to the highlight through the new highlight row id, so it can
                // only be written after that insert succeeds.
                i.mIdea.notesId = result;
                ParagraphIdeaDao.getInstance().insert(i.mIdea);
            }
        }
        return result;
    }

    public long insertHistory(History item) {
        ContentValues values = new ContentValues();
        putOnlineInfo(values, item);
        long mResult = insert("history", null, values);
        return mResult;
    }

    public void insertMagazine(long magazineId, int resourceId, int resourceVersion, int resourceType, String resourceName) {
        ContentValues values = new ContentValues();
        values.put("book_list_id", magazineId);
        values.put("resource_id", resourceId);
        values.put("resource_version", resourceVersion);
        values.put("resource_type", resourceType);
        values.put("resource_name", resourceName);
        insert("book_ext", null, values);
    }

    public void insertOpenModeAC(CartoonOpenMode openMode) {
        String tableName = "openmode";
        try {
            // Delete then insert keeps at most one row per bookId and screenMode pair. The two
            // steps are not in one transaction.
            delete(tableName, "bookId= ? and screenMode = ?", new String[]{openMode.bookId + "", openMode.screenMode + ""});
            ContentValues values = new ContentValues();
            values.put("bookId", openMode.bookId);
            values.put("initialOpenType", openMode.initialOpenType);
            values.put("customOpenType", openMode.customOpenType);
            values.put("readType", openMode.readType);
            values.put("screenMode", openMode.screenMode);
            insert(tableName, null, values);
        } catch (Exception e) {
            LOG.E("DB", e.toString());
        }
    }

    public void insertShelfItem(long itemId, int itemType, int itemOrder, int itemOrderInFolder, String shelfItemClass) {
        ContentValues values = new ContentValues();
        values.put("shelfItemId", itemId);
        values.put("shelfItemType", itemType);
        values.put("shelfItemOrder", itemOrder);
        values.put("shelfItemOrderInFolder", itemOrderInFolder);
        values.put("shelfItemClass", shelfItemClass);
        insert("shelfitem", null, values);
    }

    public long insertShelfItemFolder(String className, int shelfOrder) {
        ContentValues values = new ContentValues();
        // A folder is a shelf row with type 2, no item id (-1) and no in-folder order (-1). Its
        // name pinyin is stored alongside.
        values.put("shelfItemId", -1);
        values.put("shelfItemType", 2);
        values.put("shelfItemOrder", shelfOrder);
        values.put("shelfItemOrderInFolder", -1);
        values.put("shelfItemClass", className);
        values.put("item_ext_txt1", SearchLocalBookUtil.getPinYin(className));
        long result = insert("shelfitem", null, values);
        return result;
    }

    public void insertTxtUploadTable(String strUrl, String strFile) {
        try {
            ContentValues values = new ContentValues();
            // strFile goes to bookname and strUrl to username, the same columns that haveUploaded
            // matches on.
            values.put("bookname", strFile);
            values.put("username", strUrl);
            insert("txtupload", null, values);
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    public synchronized long insertUpdateBook(BookItem bookItem, int BookId) {
        if (null == bookItem || TextUtils.isEmpty(bookItem.mFile)) return -1;
        long id = -1;
        long tempId = -1;
        String temClass = "";
        String classValue = "";
        HashMap<Long, String> maps = new HashMap<>();
        // A bookid of 0 becomes -1 so the "bookid = BookId" clause cannot match rows stored with
        // bookid 0.
        if (BookId == 0) {
            BookId = -1;
        }
        // Collects every row that holds the new bookid, the old BookId, or the same file path.
        // Rows that survive none of the rules below are deleted by path.
        Cursor c = query("booklist", new String[]{"id", "bookid", "class", "path"}
                , "bookid= " + bookItem.mBookID + " or bookid =" + BookId + " or path=?", new String[]{bookItem.mFile}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                long newId = c.getInt(c.getColumnIndex("id"));
                int newBookId = c.getInt(c.getColumnIndex("bookid"));
                String newClass = c.getString(c.getColumnIndex("class"));
                String oldPath = c.getString(c.getColumnIndex("path"));
                // Row id read as id belongs to the new bookid and tempId to the old one. If
                // several rows share a bookid, the last one read wins.
                if (newBookId == bookItem.mBookID) {
                    id = newId;
                    classValue = newClass;
                } else if (newBookId == BookId) {
                    tempId = newId;
                    temClass = newClass;
                }
                maps.put(newId, oldPath);
            }
        }
        if (c != null) {
            c.close();
        }

        // When both ids have a row, the old-id row is dropped and the new-id row keeps its shelf
        // class. When only the old-id row exists, it is reused in place so it moves to the new
        // bookid.
        if ((tempId != -1 && id != -1 && tempId != id)) {
            deleteBook(tempId);
            bookItem.mClass = classValue;
        } else {
            if (tempId != -1 && id == -1) {
                id = tempId;
                bookItem.mClass = temClass;
            } else if (tempId == -1 && id != -1) {
                bookItem.mClass = classValue;
            }
        }
        // Every matched row except the one being kept is deleted. Removing -1 when no row is kept
        // does nothing.
        maps.remove(id);
        for (String path : maps.values()) {
            deleteBook(path);
        }
        // With no row to keep, a fresh insert is done. Otherwise the kept row is updated, keeping
        // its old cover only when that file is still readable.
        if (id <= 0) {
            id = insertBook(bookItem);
        } else {
            BookItem tempBook = queryBook(id);

            bookItem.mID = id;

            if (tempBook != null && !TextUtils.isEmpty(tempBook.mCoverPath) && new File(tempBook.mCoverPath).canRead()) {
                bookItem.mCoverPath = tempBook.mCoverPath;
            }

            updateBook(bookItem);
        }
        return id;
    }
}
