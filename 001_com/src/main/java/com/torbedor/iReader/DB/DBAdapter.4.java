package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookDownloadInfo;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookSourceManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.plugin.search.BookExtraInfo;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 本地SQL Lite的数据库
 */
public class DBAdapter extends SqlDatabase {
    private IreaderDbHelper dbHelper;
    private int dbVersion;
    private static DBAdapter instance;

    public static class ColumnDef {
        public ColumnDef(String name, String type) {
            first = name;
            second = type;
        }

        public String first;//name
        public String second;//type
    }

    public void afterMergeServerAndLocalBookList(ArrayList<BookItem> list) {
        // An empty or null list only logs its path and returns before the account check.
        if (Util.isEmpty(list)) {
            ignorePath("afterMergeServerAndLocalBookList中list is empty ");
            return;
        }
        // Nothing is written for guest accounts or when no account is available.
        if (!checkAccountValid("当前是游客账号，不添加这条记录", "当前账号未获取到，不添加合并后新增记录")) {
            return;
        }

        // All inserts share one transaction. An exception stops the loop before
        // setTransactionSuccessful, so endTransaction discards every row inserted by this call.
        beginTransaction();
        try {
            // One ContentValues is reused for every book and cleared after each insert. Without
            // the clear, values from the previous book would carry over.
            ContentValues cv = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                BookItem bookItem = list.get(i);
                if (bookItem == null) {
                    continue;
                }
                // Books without a positive server bookid are not recorded.
                if (bookItem.mBookID <= 0) {
                    continue;
                }

                cv.put("path", bookItem.mFile);
                cv.put("bookid", bookItem.mBookID);
                cv.put("name", bookItem.mName);
                cv.put("readposition", bookItem.mReadPosition);
                cv.put("readpercent", bookItem.mReadPercent);

                cv.put("curChapIndex", bookItem.mCurChapIndex);

                cv.put("action_timestamp", bookItem.mReadTime);
                cv.put("type", bookItem.mType);

                // book_category_type is 3 for type 26 and 1 for every other type. A complete
                // download overrides both with 2.
                int cartoonState = bookItem.mType == 26 ? 3 : 1;
                if (CartoonUtils.isCompleteState(bookItem.mDownTotalSize)) {
                    cartoonState = 2;
                }

                cv.put("book_category_type", cartoonState);

                // Every merged book is stored with action_type 1 under the current user name.
                cv.put("action_type", 1);
                cv.put("user_name", Account.getInstance().getUserName());
                insertRecordWithLog(null, cv);
                cv.clear();
            }
            setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            endTransaction();
        }
    }

    public void batchExtraTable(List<BookExtraInfo> batchList) {
        // A null or empty list is a no-op. Each entry is updated or inserted on its own, outside
        // any transaction.
        if (batchList == null) {
            return;
        }
        if (batchList.size() > 0) {
            for (BookExtraInfo bookExtraInfo : batchList) {
                updateOrinsertExtraTable(bookExtraInfo);
            }
        }
    }

    /**
     * 检查书架
     */
    public boolean checkBookShelfTable() {
        try {
            long[] shelfItemIDArray;    //书架内每一个条目的SQL查询ID
            int[] shelfItemOrderArray;  //书架上每个条目的顺序，前面为小
            int[] shelfItemOrderInFolderArray;  //如果为文件夹内类型的节点，在文件夹内的顺序
            String[] classArray;    //类的ID
            int[] typeArray;

            Cursor cursorShelf = null;
            int count;
            try {
                // Rows come back sorted by shelfItemOrder, so the shelf root row, which carries
                // order 100000000, is expected to be the last row.
                cursorShelf = rawQuery("select * from shelfitem order by shelfItemOrder", null);
                // An empty shelfitem table counts as a failed check, and nothing is repaired.
                if (cursorShelf == null || cursorShelf.getCount() <= 0) {
                    return false;
                }

                count = cursorShelf.getCount();
                int index = 0;

                shelfItemIDArray = new long[count];
                shelfItemOrderArray = new int[count];
                shelfItemOrderInFolderArray = new int[count];
                classArray = new String[count];
                typeArray = new int[count];

                while (cursorShelf.moveToNext()) {
                    shelfItemIDArray[index] = cursorShelf.getLong(cursorShelf.getColumnIndex("shelfItemId"));
                    shelfItemOrderArray[index] = cursorShelf.getInt(cursorShelf.getColumnIndex("shelfItemOrder"));
                    shelfItemOrderInFolderArray[index] = cursorShelf.getInt(cursorShelf.getColumnIndex("shelfItemOrderInFolder"));
                    classArray[index] = cursorShelf.getString(cursorShelf.getColumnIndex("shelfItemClass"));
                    typeArray[index] = cursorShelf.getInt(cursorShelf.getColumnIndex("shelfItemType"));
                    index++;
                }
            } catch (Exception e) {
                return false;

            } finally {
                Util.close(cursorShelf);
            }
            List<Long> shelfBookIDList = new LinkedList<Long>();
            Cursor cursorBook = null;
            //收集booklist中所有书的id
            try {
                cursorBook = rawQuery("select id from booklist", null);
                if (cursorBook != null && cursorBook.getCount() > 0) {
                    while (cursorBook.moveToNext()) {
                        // The id is boxed as a Long so that contains() below can match the long
                        // shelfItemId values. A list of Integer would never match them.
                        shelfBookIDList.add((long) cursorBook.getInt(0));
                    }
                } else {
                    // An empty booklist also fails the check before any shelf row is deleted or
                    // renumbered.
                    return false;
                }
            } catch (Exception e) {
                return false;
            } finally {
                Util.close(cursorBook);
            }

            boolean needCheckOrder = false;

            // Orders must be strictly increasing. If the first order leaves no room below 10000,
            // every ordered row is renumbered from 1000000 in steps of 1. For example, a first
            // order of 500 gives 499, so the rows become 1000000, 1000001, and so on.
            int tempShelfOrder = queryFirstOrder() - 1;
            if (tempShelfOrder <= 10000) {
                needCheckOrder = true;
                tempShelfOrder = 1000000;
            }
            String strGarbageID = "";
            // The last row is left out of this pass. It is checked separately below as the shelf
            // root.
            for (int i = 0; i < count - 1; i++) {
                // Rows whose id is -1 are never treated as garbage, even though they have no
                // booklist entry.
                if (shelfItemIDArray[i] != -1 && !shelfBookIDList.contains(shelfItemIDArray[i])) {//不在booklist里数据库中条目是垃圾
                    strGarbageID += shelfItemIDArray[i] + ",";
                } else {
                    if (shelfItemOrderArray[i] == -1) // 不属于排序的节点
                        continue;
                    if (needCheckOrder) {//从小到大
                        if (shelfItemOrderArray[i] != tempShelfOrder)
                            updateShelfOrder(typeArray[i], shelfItemIDArray[i], classArray[i], tempShelfOrder);
                        tempShelfOrder++;
                    } else {
                        // Only a row that does not rise above the previous order is moved. For
                        // example, with a previous order of 20000, the orders 20000, 20000 and
                        // 20005 become 20000, 20001 and 20005.
                        if (shelfItemOrderArray[i] <= tempShelfOrder) {
                            tempShelfOrder++;
                            updateShelfOrder(typeArray[i], shelfItemIDArray[i], classArray[i], tempShelfOrder);
                        } else {
                            tempShelfOrder = shelfItemOrderArray[i];
                        }
                    }
                }
            }
            // 垃圾删除处理
            if (strGarbageID.length() > 0) {
                // The substring drops the trailing comma left by the loop, so "3,7," becomes "in
                // (3,7)".
                String sql_delete = "delete from shelfitem where shelfItemId in ("
                        + strGarbageID.substring(0, strGarbageID.length() - 1) + ")";
                DBAdapter.getInstance().execSQL(sql_delete);
            }
            deleteEmptyFolders();

            // The last row must be the root item: type 5, order 100000000 and class "书架". If it is
            // not, it is rebuilt from the single booklist entry of type 13.
            if (typeArray[count - 1] != 5
                    || shelfItemOrderArray[count - 1] != 100000000
                    || !"书架".equals(classArray[count - 1])) {
                long bookListID = -1L;
                Cursor cursor = null;
                try {
                    cursor = rawQuery("select id from booklist where type == 13", null);
                    // The root is repaired only when exactly one booklist row has type 13. Zero
                    // matches or several matches make the check fail.
                    if (cursor != null && cursor.getCount() == 1) {
                        while (cursor.moveToNext()) {
                            bookListID = cursor.getInt(0);
                        }
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                } finally {
                    Util.close(cursor);
                }
                if (bookListID > 0) {
                    updateShelfItemAll(bookListID, "书架", -1, 100000000, 5);
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 把book表删除
     */
    public void clearBookShelfTable() {
        // Clearing all three tables also marks the shelf dirty three times through the overridden
        // delete.
        delete("booklist", null, null);
        delete("shelfitem", null, null);
        delete("book_ext", null, null);
    }

    public void clearInvalidClass(LinkedList<String> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String folderID = list.get(i);
                // Empty folder ids are skipped. Each remaining folder is deleted only if it holds
                // nothing.
                if (!TextUtils.isEmpty(folderID)) {
                    deleteFolderIfIsEmpty(folderID);
                }
            }
        }
    }

    /**
     * 清空打开模式
     */
    public void clearOpenModeAC() {
        try {
            delete("openmode", null, null);
        } catch (Exception e) {
            LOG.E("DB", e.toString());
        }

    }

    /**
     * 清空签名的数据
     */
    public void clearSignData() {
        try {
            delete("sign", null, null);
        } catch (Exception e) {
            LOG.E("DB", e.toString());
        }

    }

    /**
     * 关闭数据库
     */
    @Override
    public synchronized void close() {
        // The singleton is cleared only when a database was open. This lets getInstance build a
        // fresh adapter after a close.
        if (mDB != null) {
            mDB.close();
            instance = null;
        }
    }

    /**
     * 比较在书架里哪本书在前面，哪本在后面
     */
    public String compareOrderByBookId(String path1, String path2) {
        // Of the two paths, this returns the one with the larger shelfItemOrder. It returns null
        // when neither path is on the shelf.
        String sql = "select path from booklist,shelfitem where id=shelfItemId and path in "
                + "(?,?) order by shelfItemOrder desc limit 1";
        Cursor cur = null;
        try {
            cur = rawQuery(sql, new String[]{path1, path2});
            if (cur.moveToFirst()) {
                return cur.getString(cur.getColumnIndex("path"));
            } else {
                return null;
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
            return null;
        } finally {
            Util.close(cur);
        }
    }

    // 列索引缓存，首次读取游标时确定
    private static int bookExtraColumnIndex = -1;
    /**
     * Each index is resolved from the first cursor passed to creatHolder and then reused for every
     * later cursor. All such cursors must therefore have the same column layout. A column that is
     * missing stays -1 and is looked up again on the next call.
     */
    private static int cachedShelfItemIdIndex = -1;
    private static int cachedShelfItemOrderIndex = -1;
    private static int cachedIndex2 = -1;
    private static int bookIdColumnIndex = -1;
    private static int cachedBookIdIndex = -1;
    private static int bookIdIndex = -1;
    private static int cachedBookPathIndex = -1;
    private static int authorIndex = -1;
    private static int cachedIndex8 = -1;
    private static int cachedIndex9 = -1;
    private static int cachedChapIndex = -1;
    private static int cachedIndex11 = -1;
    private static int cachedClassIndex = -1;
    private static int cachedIndex13 = -1;
    private static int cachedIndex14 = -1;
    private static int bookStatusIndex = -1;
    private static int cachedMarkPercentIndex = -1;

    /**
     * 书架内文件对象
     */
    public BookShelfBook creatHolder(Cursor c) {
        BookShelfBook mData = null;

        try {
            mData = new BookShelfBook();
            // The field names do not match the columns they hold. Rely on the column name in each
            // lookup.
            if (bookExtraColumnIndex == -1) {
                bookExtraColumnIndex = c.getColumnIndex("_id");
            }
            if (cachedShelfItemIdIndex == -1) {
                cachedShelfItemIdIndex = c.getColumnIndex("name");
            }
            if (cachedShelfItemOrderIndex == -1) {
                cachedShelfItemOrderIndex = c.getColumnIndex("type");
            }
            if (cachedIndex2 == -1) {
                cachedIndex2 = c.getColumnIndex("coverusedef");
            }
            if (bookIdColumnIndex == -1) {
                bookIdColumnIndex = c.getColumnIndex("coverpath");
            }
            if (cachedBookIdIndex == -1) {
                cachedBookIdIndex = c.getColumnIndex("path");
            }
            if (bookIdIndex == -1) {
                bookIdIndex = c.getColumnIndex("bookid");
            }
            if (cachedBookPathIndex == -1) {
                cachedBookPathIndex = c.getColumnIndex("newchapcount");
            }
            if (authorIndex == -1) {
                authorIndex = c.getColumnIndex("author");
            }
            if (cachedIndex8 == -1) {
                cachedIndex8 = c.getColumnIndex("readsummary");
            }
            if (cachedIndex9 == -1) {
                cachedIndex9 = c.getColumnIndex("readposition");
            }
            if (cachedChapIndex == -1) {
                cachedChapIndex = c.getColumnIndex("readpercent");
            }
            if (cachedIndex11 == -1) {
                cachedIndex11 = c.getColumnIndex("class");
            }
            if (cachedClassIndex == -1) {
                cachedClassIndex = c.getColumnIndex("shelfItemOrder");
            }
            if (cachedIndex13 == -1) {
                cachedIndex13 = c.getColumnIndex("shelfItemOrderInFolder");
            }
            if (cachedIndex14 == -1) {
                cachedIndex14 = c.getColumnIndex("downtotalsize");
            }
            if (bookStatusIndex == -1) {
                bookStatusIndex = c.getColumnIndex("bookstatus");
            }
            if (cachedMarkPercentIndex == -1) {
                cachedMarkPercentIndex = c.getColumnIndex("curChapIndex");
            }
            mData.mId = c.getInt(bookExtraColumnIndex);
            mData.mName = c.getString(cachedShelfItemIdIndex);
            mData.mType = c.getInt(cachedShelfItemOrderIndex);
            // A coverusedef value of 0 marks the cover as custom.
            mData.mCustomCover = c.getInt(cachedIndex2) == 0 ? true : false;
            mData.mCoverPath = c.getString(bookIdColumnIndex);
            mData.mFilePath = c.getString(cachedBookIdIndex);
            mData.mBookId = c.getInt(bookIdIndex);
            mData.mHasNewChapter = false;
            if (c.getInt(cachedBookPathIndex) > 0) {
                mData.mHasNewChapter = true;
            }
            mData.mAuthor = c.getString(authorIndex);
            mData.mReadSummary = c.getString(cachedIndex8);
            mData.mReadPosition = c.getString(cachedIndex9);
            mData.mReadPercent = c.getString(cachedChapIndex);
            mData.mClass = c.getString(cachedIndex11);
            mData.mShelfOrder = c.getLong(cachedClassIndex);
            mData.mShelfOrderInFolder = c.getLong(cachedIndex13);
            mData.mDownTotalSize = c.getInt(cachedIndex14);
            mData.mBookStatus = c.getInt(bookStatusIndex);
            mData.mCurChapIndex = c.getInt(cachedMarkPercentIndex);
            // When the row has no cover path, one is derived from the file path. This happens only
            // if the file has a non-empty base name.
            if (TextUtils.isEmpty(mData.mCoverPath)
                    && !TextUtils.isEmpty(FILE.getNameNoPostfix(mData.mFilePath))) {
                mData.mCoverPath = PATH.getCoverPathName(mData.mFilePath);
            }
        } catch (Exception e) {
            // After an error, the partly filled holder is still returned.
            e.printStackTrace();
        }
        // Download state is loaded only for books with a nonzero bookid. Other books get an empty
        // BookDownloadInfo.
        if (mData.mBookId != 0) {
            mData.mDownloadInfo = initState(mData.mFilePath);
        } else {
            mData.mDownloadInfo = new BookDownloadInfo();
        }
        return mData;
    }

    /**
     * 创建杂志表
     */
    public void createMagazineTable() {
        execSQL(getSQLCreateMagazine());
    }

    /**
     * 建立/创建OpenMode表
     */
    public void createOpenModeTB() {
        execSQL(getSQLCreateOpenMode());

    }

    public boolean createShelfItem() {
        return execSQL(getSQLCreateShelfItem());

    }

    /**
     * 建立/创建表
     */
    public void createTB(String sql) {
        execSQL(sql);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        // Any Throwable from the delete is reported as 0 rows deleted.
        int result = 0;
        try {
            result = super.delete(table, whereClause, whereArgs);
        } catch (Throwable e) {
            e.printStackTrace();
            result = 0;
        } finally {
            // Sync dirty flags are set in finally. They are raised even when the delete fails or
            // removes nothing.
            if ("booklist".equals(table) || "shelfitem".equals(table) || "book_ext".equals(table)) {
                BookshelfSyncManager.getInstance().markShelfDirty();
            }
            if ("dramaitem".equals(table)) {
                BookshelfSyncManager.getInstance().markDramaDirty();
            }
        }

        return result;
    }

    public boolean delete2DramaID(int drama_id) {
        // Ids below 1 are rejected without touching the table.
        if (drama_id < 1)
            return false;

        return delete("dramaitem", "drama_id=" + drama_id, null) > 0 ? true : false;
    }

    public boolean delete2DramaInCreatId(long CreatId) {
        if (CreatId < 1)
            return false;

        return delete("dramaitem", "id=" + CreatId, null) > 0 ? true : false;
    }

    public boolean deleteAllMagazineById(long id) {
        String queryResourceIdBySQL = "book_list_id=" + id;
        String sql_query_bookList = "select resource_id from book_ext where " + queryResourceIdBySQL;
        Cursor cursor = null;
        Cursor cursor1 = null;
        try {
            // Each resource of this magazine line also removes every booklist row that shares the
            // resource. Those rows also leave the download manager.
            cursor = rawQuery(sql_query_bookList, null);
            while (cursor.moveToNext()) {
                int resourceId = cursor.getInt(0);
                cursor1 = rawQuery("select path,book_list_id from book_ext,booklist where resource_id="
                        + resourceId + " and id=book_list_id", null);

                StringBuffer sql_delete_bookList = new StringBuffer();
                sql_delete_bookList.append("delete from booklist where id in (");
                boolean ifHasBook = false;
                while (cursor1.moveToNext()) {
                    sql_delete_bookList.append(cursor1.getInt(cursor1.getColumnIndex("book_list_id")) + ",");
                    FeeDownloadManager.getInstance().removeByPath(cursor1.getString(cursor1.getColumnIndex("path")));
                    ifHasBook = true;
                }
                if (ifHasBook) {
                    sql_delete_bookList.deleteCharAt(sql_delete_bookList.length() - 1);
                    sql_delete_bookList.append(")");
                }
                String sql_delete_bookResource = "delete from book_ext where resource_id=" + resourceId;
                execSQL(sql_delete_bookList.toString());
                execSQL(sql_delete_bookResource);
                // The method returns true after the first resource_id row has been handled.
                return true;
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(cursor);
            Util.close(cursor1);
        }
        return false;
    }

    /**
     * 删除指定书籍章节的批量下载记录
     */
    public boolean deleteBatchDownload(int bookId, int chapterId) {
        // This deletes only the record that matches both bookId and chapterId.
        boolean result = delete("batchdownload", "bookId =? AND chapterId = ?", new String[]{String
                .valueOf(bookId), String.valueOf(chapterId)}) > 0 ? true : false;
        return result;
    }

    /**
     * 通过书籍在数据库中的id删除书籍，并将其从书架上删除
     */
    public boolean deleteBook(long id) {

        LinkedList<String> strLstClasses = new LinkedList<String>();
        // The book is read before its row is deleted. Its class and bookid are still needed for
        // the cleanup below.
        BookItem bookItem = queryBook(id);

        boolean ret = delete("booklist", "id=" + id, null) > 0;

        // Shelf items, magazine rows, empty folders, extra info and the in-memory managers are
        // cleaned up only when the booklist row was actually deleted.
        if (ret) {
            addDeleteRecord(bookItem);

            deleteShelfItemBookById(id);
            deleteMagazineByLineId(id);

            if (bookItem != null) {
                if (!TextUtils.isEmpty(bookItem.mClass)) {
                    strLstClasses.add(bookItem.mClass);
                    clearInvalidClass(strLstClasses);
                }
                deleteBookExtraInfoByBookId(bookItem.mBookID);
                BookSourceManager.getInstance().removeByBookId(bookItem.mBookID + "");
                BookshelfManager.getInstance().removeByBookId(bookItem.mBookID + "");
                ShelfManager.getInstance().removeByBookId(bookItem.mBookID + "");
            }
        }
        return ret;
    }

    /**
     * 通过给出的bookid删除书籍，并将其从书架上删除；addLog为true时记录删除
     */
    public boolean deleteBookByBookId(int bookid, boolean addLog) {
        LinkedList<String> strLstClasses = new LinkedList<String>();
        BookItem bookItem = null;
        // The value stays -1 when no booklist row has this bookid. In that case no row is deleted
        // either.
        long itemID = -1;
        Cursor cursor = null;
        try {
            cursor = query("booklist", null, "bookid=" + bookid, null, null, null, null);
            if (cursor.moveToFirst()) {
                bookItem = new BookItem("");
                fillBookItemFromCursor(bookItem, cursor);
                itemID = bookItem.mID;
                if (!TextUtils.isEmpty(bookItem.mClass)) {
                    strLstClasses.add(bookItem.mClass);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        boolean ret = false;
        try {
            ret = delete("booklist", "bookid=" + bookid, null) > 0;
        } catch (Exception ex) {
            ret = false;
        }
        if (ret) {
            // When addLog is false, the removal leaves no delete record.
            if (addLog) {
                addDeleteRecord(bookItem);
            }

            deleteShelfItemBookById(itemID);
            deleteMagazineByLineId(itemID);
            clearInvalidClass(strLstClasses);
            // Extra info and manager caches are keyed by the bookid that was passed in, not by the
            // stored row.
            deleteBookExtraInfoByBookId(bookid);
            BookSourceManager.getInstance().removeByBookId(bookid + "");
            BookshelfManager.getInstance().removeByBookId(bookid + "");
            ShelfManager.getInstance().removeByBookId(bookid + "");
        }
        return ret;
    }
}
