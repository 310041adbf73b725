package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.read.Book.BookHistory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import java.util.ArrayList;
import java.util.LinkedList;

public class DBAdapter extends SqlDatabase {
    // Cached values, -1 until they are first looked up.
    private static int sFirstCachedIndex = -1;
    private static int sSecondCachedIndex = -1;
    private static int sThirdCachedIndex = -1;
    private static int sFourthCachedIndex = -1;
    private static int sFifthCachedIndex = -1;
    private static int sSixthCachedIndex = -1;
    private static int sSeventhCachedIndex = -1;

    public static class ColumnDef {
        public String first;
        public String second;

        public ColumnDef(String snd, String ther) {
            this.first = snd;
            this.second = ther;
        }
    }

    private int dbVersion;
    private String tmpInsertBookPath;

    public void insertUpdateMagazine(long bookId, int resId, int resVersion, int type, String name) {
        ContentValues values = new ContentValues();
        values.put("book_list_id", bookId);
        values.put("resource_id", resId);
        values.put("resource_version", resVersion);
        values.put("resource_type", type);
        values.put("resource_name", name);
        String whereClause = "book_list_id=?";
        String[] whereArgs = new String[]{String.valueOf(bookId)};
        // The row is updated first. An insert happens only when no existing row for this id
        // changed.
        if (update("book_ext", values, whereClause, whereArgs) <= 0) {
            insert("book_ext", null, values);
        }
    }

    public void insertUpdateShelfItem(long bookId, int type, int order, int folderOrder, String clazz) {
        ContentValues values = new ContentValues();
        values.put("shelfItemId", bookId);
        values.put("shelfItemType", type);
        values.put("shelfItemOrder", order);
        values.put("shelfItemOrderInFolder", folderOrder);
        values.put("shelfItemClass", clazz);
        String whereClause = "shelfItemId=?";
        String[] whereArgs = new String[]{String.valueOf(bookId)};
        if (update("shelfitem", values, whereClause, whereArgs) <= 0) {
            insert("shelfitem", null, values);
        }
    }

    @Override
    public boolean isTBExist(String tbName) {
        boolean z = true;
        Cursor cursor = null;
        int i = -1;
        try {
            // Any query error leaves i at -1, so an error reports the table as missing.
            cursor = rawQuery("select count(*) from sqlite_master where type == ? and name == ?", new String[]{"table", tbName});
            if (cursor.moveToNext() == true) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(cursor);
        }
        if (i <= 0) {
            z = false;
        }
        return z;
    }

    public boolean isTmpInsertBookIdOrPath(int bookId, String path) {
        // This is true when bookId equals the dbVersion field, or when path equals a non-empty
        // tmpInsertBookPath. An empty or null tmpInsertBookPath never matches.
        if (dbVersion == bookId) {
            return true;
        }
        if (TextUtils.isEmpty(tmpInsertBookPath) || !tmpInsertBookPath.equals(path)) {
            return false;
        }
        return true;
    }

    public long localInsertBook(BookItem bookItem, int i) {
        if (bookItem == null || TextUtils.isEmpty(bookItem.mFile)) {
            return -1;
        }
        // mClass must be non-null here. It is cut to 10 characters before it is stored and used as
        // the shelf folder name, so the folder lookup below sees the same value as the row.
        if (bookItem.mClass.length() > 10) {
            bookItem.mClass = bookItem.mClass.substring(0, 10);
        }
        if (bookItem.mName != null) {
            // The CJK title brackets are stripped so the stored name is the bare title.
            bookItem.mName = bookItem.mName.replace("《", "").replace("》", "");
        }
        ContentValues values = new ContentValues();
        values.put("name", bookItem.mName);
        values.put("path", bookItem.mFile);
        values.put("type", bookItem.mType);
        values.put("coverpath", bookItem.mCoverPath);
        values.put("coverusedef", bookItem.mIsUserDefCover);
        values.put("charset", bookItem.mCharset);
        values.put("pinyin", bookItem.getPinYin());
        values.put("readposition", bookItem.mReadPosition);
        values.put("readpercent", bookItem.mReadPercent);
        values.put("readlasttime", bookItem.mReadTime);
        values.put("readtotaltime", bookItem.mReadPosition);
        values.put("readsummary", bookItem.mReadSumary);
        values.put("readzoom", bookItem.mReadZoom);
        values.put("readoffsetx", bookItem.mReadOffsetX);
        values.put("readoffsety", bookItem.mReadOffsetY);
        values.put("author", bookItem.mAuthor);
        values.put("bookid", Integer.valueOf(bookItem.mBookID));
        values.put("isbn", bookItem.mISBN);
        values.put("pubisher", bookItem.mPublisher);
        values.put("publishdate", bookItem.mDRMToken);
        values.put("class", bookItem.mClass);
        values.put("tags", bookItem.mTags);
        values.put("downstatus", bookItem.mDownStatus);
        values.put("downtotalsize", bookItem.mDownTotalSize);
        values.put("downurl", bookItem.mDownUrl);
        values.put("shelfcandel", bookItem.mIsDeleteable);
        values.put("shelfweight", bookItem.mShelfOrderWeight);
        values.put("shelfhide", bookItem.mShelfHide);
        values.put("newchapcount", bookItem.mNewChapCount);
        values.put("autoorder", bookItem.mAutoOrder);
        values.put("bookstatus", bookItem.mBookOverStatus);
        values.put("ext_txt3", bookItem.getPinYinALL());
        values.put("ext_int1", bookItem.mBookSrc);
        long insert = insert("booklist", null, values);
        // A book_ext row is written only after a successful insert, and only for resource type 1.
        if (!(insert == -1 || bookItem.mResourceType != 1)) {
            insertMagazine(insert, bookItem.mResourceId, bookItem.mResourceVersion, bookItem.mResourceType, bookItem.mResourceName);
        }
        // Shelf rows are written only when the booklist insert did not return -1.
        if (!(insert == -1)) {
            // Smaller order values sort first. Joining an existing folder puts the book one ahead
            // of that folder's current first entry: if the first in-folder order is 5, the book
            // gets 4.
            if (queryIfExisClassNameFolder(bookItem.mClass)) {
                insertShelfItem(insert, i, -1, queryFirstInFolderOrder(bookItem.mClass) - 1, bookItem.mClass);
            } else {
                // With no folder for this class yet, a new folder is created one ahead of the
                // current first shelf item. The book gets in-folder order 1000000 as the only
                // entry.
                int firstOrder = queryFirstOrder() - 1;
                insertShelfItemFolder(bookItem.mClass, firstOrder);
                insertShelfItem(insert, i, -1, 1000000, bookItem.mClass);
            }
        }
        return insert;
    }

    @Override
    public synchronized void open() {
        if (!isOpen()) {
            init();
        }
    }

    /**
     * Every comma-separated part must parse as a long, so only digits reach the IN list; " 3, 7"
     * becomes "3,7". One bad or empty part, as in "3,,7", aborts the whole delete before the
     * transaction starts.
     */
    public void patchDeleteRecord(String bodyIds) {
        if (TextUtils.isEmpty(bodyIds)) {
            ignorePath("批量删除时，没有对应keyId,无法执行删除动作");
            return;
        }
        StringBuilder ids = new StringBuilder();
        try {
            for (String part : bodyIds.split(",")) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(Long.parseLong(part.trim()));
            }
        } catch (NumberFormatException e) {
            ignorePath("批量删除时Exception: " + e.toString());
            return;
        }
        String sql = "delete from  recordlist where id IN (" + ids + ")";
        beginTransaction();
        try {
            execSQL(sql);
            setTransactionSuccessful();
        } catch (Exception e) {
            ignorePath("批量删除时Exception: " + e.toString());
        } finally {
            endTransaction();
        }
    }

    public synchronized void patchDeleteRecordByBookId(int bookId) {
        // bookId is an int, so the concatenated literal can only hold digits and a sign.
        String sql = "delete from  recordlist where bookid = '" + bookId + "'";
        beginTransaction();
        try {
            execSQL(sql);
            setTransactionSuccessful();
        } catch (Exception e) {
            ignorePath("批零删除时Exception: " + e.toString());
        } finally {
            endTransaction();
        }
    }

    /**
     * A book of type 1 sits directly on the shelf. A book of type 3 sits inside a folder, so it
     * moves to the front of the folder and the folder moves to the front of the shelf. Other types
     * are left as they are.
     */
    public void pushBookToFirstOrder(long bookId) {
        int firstOrder = queryFirstOrder();
        String queryString = "select * from shelfitem where shelfItemId = " + bookId + " order by shelfItemOrder";
        Cursor cursor = null;
        try {
            cursor = getInstance().execRawQuery(queryString);
            if (cursor != null && cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndex("shelfItemType"));
                int oldOrder = cursor.getInt(cursor.getColumnIndex("shelfItemOrder"));
                int oldOrder_IN = cursor.getInt(cursor.getColumnIndex("shelfItemOrderInFolder"));
                String className = cursor.getString(cursor.getColumnIndex("shelfItemClass"));
                if (type == 1) {
                    // Writing is skipped when the item is already first, so repeated calls do not
                    // keep lowering the order. If first is 0, the new order is -1.
                    if (!(oldOrder == firstOrder)) {
                        updateShelfOrderById(bookId, firstOrder - 1);
                    }
                } else if (type == 3) {
                    int firstInFolderOrder = queryFirstInFolderOrder(className);
                    int classElementOrder = queryShelfOrderByClass(className);
                    if (!(firstInFolderOrder == oldOrder_IN)) {
                        updateShelfOrderInFolder(bookId, firstInFolderOrder - 1);
                    }
                    if (classElementOrder != firstOrder) {
                        updateShelfOrderByClass(className, firstOrder - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
    }

    public void pushFolderToFirstOrder(String className) {
        int classElementOrder = queryShelfOrderByClass(className);
        int firstOrder = queryFirstOrder();
        if (classElementOrder != firstOrder) {
            updateShelfOrderByClass(className, firstOrder - 1);
        }
    }

    /**
     * On error the books read so far are returned. The list is never null.
     */
    public ArrayList<BookItem> queryALLBook() {
        ArrayList<BookItem> allBook = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getInstance().execRawQuery("select * from booklist");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookItem book = new BookItem("");
                    fillBookItemFromCursor(book, cursor);
                    allBook.add(book);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allBook;
    }

    public ArrayList<Integer> queryALLShelfBookId() {
        ArrayList<Integer> bookIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getInstance().execRawQuery("select bookid from booklist");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    bookIds.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("bookid"))));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookIds;
    }

    public Cursor queryAllBookWithoutCategory() {
        // The six arguments bind to the query's placeholders in order, so their count and order
        // must match.
        return rawQuery(QUERY_ALL_BOOK_WITHOUT_CATEGORY, new String[]{"全部图书", "书架", "全部分类", "", "-1", "0"});
    }

    public Cursor queryAllBooks(String selection, String orderBy, String[] selectionArgs) {
        if (orderBy == null) {
            orderBy = "readlasttime desc";
        }
        // The "_id" alias is the column name CursorAdapter requires. When no order is given, the
        // most recently read books come first.
        return query("booklist", new String[]{"id AS _id", "name", "bookid", "path", "coverpath", "type", "coverusedef", "readposition", "readpercent"}, selection, selectionArgs, null, null, orderBy);
    }

    public LinkedList<String> queryAllClassfy() {
        LinkedList<String> folders = new LinkedList<>();
        // Folder rows are the shelfitem rows with type 2.
        Cursor query = rawQuery("select shelfItemClass from shelfitem where shelfItemType == 2", null);
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    folders.add(query.getString(0));
                }
            } catch (Exception e) {
                // keep the folders read before the error
            } catch (Throwable th) {
                Util.close(query);
                throw th;
            }
        }
        Util.close(query);
        return folders;
    }

    /**
     * The caller owns the returned cursor and must close it. It is null if the query throws.
     */
    public Cursor queryAllShelfFolder() {
        Cursor cursor = null;
        try {
            cursor = rawQuery("select  * from shelfitem where shelfItemType == 2", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public BookItem queryBook(long bookId) {
        BookItem retItem = null;
        // Every lookup first deletes booklist rows with a null path, so reading also changes the
        // table.
        getInstance().execSQL("delete from booklist where path is null");
        Cursor c = null;
        try {
            // bookId is a long, so only digits reach the selection string.
            c = query("booklist", null, "id=" + bookId, null, null, null, null);
            if (c.moveToFirst()) {
                retItem = new BookItem("");
                fillBookItemFromCursor(retItem, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retItem;
    }

    public BookItem queryBookByISBN(String isbn) {
        BookItem retItem = null;
        getInstance().execSQL("delete from booklist where path is null");
        Cursor c = null;
        try {
            c = query("booklist", null, "isbn=?", new String[]{isbn}, null, null, null);
            if (c.moveToFirst()) {
                retItem = new BookItem("");
                fillBookItemFromCursor(retItem, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retItem;
    }

    public String queryBookCoverPathByName(String name) {
        Cursor cr = null;
        String url = "";
        try {
            cr = rawQuery("select coverpath from booklist where name=?", new String[]{name});
            if (cr.moveToFirst()) {
                url = cr.getString(cr.getColumnIndex("coverpath"));
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(cr);
        }
        return url;
    }

    public String queryBookCoverPathByResourceId(int resId) {
        // The inner select feeds a scalar "=" comparison, and SQLite uses only its first row. If
        // no row matches, or on error, "" is returned.
        String query = "select shelfItemId from shelfitem,book_ext where resource_id=" + resId + " and book_list_id=shelfItemId";
        String sql = "select coverpath from booklist where id=(" + query + ")";
        Cursor cr = null;
        String url = "";
        try {
            cr = rawQuery(sql, null);
            if (cr.moveToFirst()) {
                url = cr.getString(cr.getColumnIndex("coverpath"));
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(cr);
        }
        return url;
    }

    /**
     * The result is true only when a matching row has hasChapShowFirstCoin equal to 1. No row, or
     * any error, gives false.
     */
    public boolean queryBookFirstCoinShow(String bookId) {
        boolean hasChapShowFirstCoin = false;
        Cursor cursor = null;
        try {
            cursor = query("booklist", null, "bookid=?", new String[]{bookId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndex("hasChapShowFirstCoin")) == 1) {
                    hasChapShowFirstCoin = true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return hasChapShowFirstCoin;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return false;
    }

    public BookItem queryBookForBookId(long bookId) {
        BookItem retItem = null;
        getInstance().execSQL("delete from booklist where path is null");
        Cursor c = null;
        try {
            c = query("booklist", null, "bookid=" + bookId, null, null, null, null);
            if (c.moveToFirst()) {
                retItem = new BookItem("");
                fillBookItemFromCursor(retItem, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retItem;
    }

    /**
     * If several history rows share the bookid, the last one read is kept. If there are none, null
     * is returned.
     */
    public synchronized BookHistory queryBookHistory(int bookId) {
        BookHistory bookHistory;
        bookHistory = null;
        String query = "select * from bookhistory where bookid = '" + bookId + "'";
        Cursor cursor = null;
        try {
            cursor = getInstance().execRawQuery(query);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookHistory history = new BookHistory();
                    fillBookFromCursor(history, cursor);
                    bookHistory = history;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookHistory;
    }

    @Deprecated
    public BookItem queryBookID(int bookId) {
        BookItem retItem = null;
        getInstance().execSQL("delete from booklist where path is null");
        Cursor c = null;
        try {
            c = query("booklist", null, "bookid=" + bookId, null, null, null, null);
            if (c.moveToFirst()) {
                retItem = new BookItem("");
                fillBookItemFromCursor(retItem, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retItem;
    }

    /**
     * Any Throwable from the insert is logged and 0 is returned instead of being thrown. The
     * dramaitem change notification runs in finally, so it fires whether or not the insert
     * succeeded.
     */
    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        long id = 0L;
        try {
            id = super.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
            return id;
        } catch (Throwable e) {
            LOG.e(e);
        } finally {
            if ("dramaitem".equals(table)) {
                BookshelfSyncManager.getInstance().notifyDramaItemChanged();
            }
        }
        return 0;
    }
}
