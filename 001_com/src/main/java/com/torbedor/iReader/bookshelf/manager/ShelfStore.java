/*
 * Reads the bookshelf from the SQLite tables shelfitem, booklist and book_ext into memory, and
 * writes it back. reload empties bookList, builds the top-level entries with loadShelfEntries,
 * then groups the folder contents with loadFolderMap. Both turn joined rows into BookShelfBook
 * objects through readBookItem and feed the same counters, which only loadShelfEntries resets, so
 * that order must stay. Column indexes are looked up on first use and cached: book columns in
 * static fields, shelf and resource columns in instance fields. saveShelfEntries calls
 * clearBookShelfTable and re-inserts every book and its linking shelfitem row inside one
 * transaction.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.item.BookDownloadInfo;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.FolderInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.media.VoicePlayer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instances hold the last loaded shelf, and the getters hand out the live collections rather than
 * copies.
 */
public class ShelfStore {
    /**
     * Column indexes for readBookItem. They are static, so every instance shares them until
     * loadFolderBooks resets idColumn. -1 means not yet looked up, and idColumn alone guards the
     * whole set.
     */
    private static int idColumn = -1;
    private static int pathColumn = -1;
    private static int typeColumn = -1;
    private static int nameColumn = -1;
    private static int coverUseDefColumn = -1;
    private static int coverPathColumn = -1;
    private static int newChapCountColumn = -1;
    private static int bookIdColumn = -1;
    private static int authorColumn = -1;
    private static int readPositionColumn = -1;
    private static int readSummaryColumn = -1;
    private static int readPercentColumn = -1;
    private static int bookClassColumn = -1;
    private static int charsetColumn = -1;
    private static int bookResourceIdColumn = -1;
    private static int bookOrderColumn = -1;
    private static int bookOrderInFolderColumn = -1;
    private static int downTotalSizeColumn = -1;
    private static int bookResourceNameColumn = -1;
    private static int bookResourceTypeColumn = -1;
    private static int extTxt3Column = -1;
    private static int bookResourceVersionColumn = -1;
    private static int extTxt2Column = -1;
    private static int extInt1Column = -1;
    private static int readOffsetXColumn = -1;
    private static int readLastTimeColumn = -1;
    private static int pinyinColumn = -1;
    private static int readZoomColumn = -1;
    private static int readOffsetYColumn = -1;
    private static int publisherColumn = -1;
    private static int publishDateColumn = -1;
    private static int tagsColumn = -1;
    private static int downStatusColumn = -1;
    private static int downUrlColumn = -1;
    private static int shelfCanDelColumn = -1;
    private static int shelfWeightColumn = -1;
    private static int shelfHideColumn = -1;
    private static int autoOrderColumn = -1;
    private static int bookStatusColumn = -1;
    private static int extTxt1Column = -1;
    private static int readTotalTimeColumn = -1;
    private static int reservedColumn = -1;
    private static int totalChapCountColumn = -1;
    private static int isbnColumn = -1;
    private static int hasChapShowFirstCoinColumn = -1;
    private static int curChapNameColumn = -1;
    private static int curChapIndexColumn = -1;
    private static int hasReadColumn = -1;

    /**
     * Top-level shelf rows in shelfItemOrder order, folder rows included; null until reload runs.
     */
    private CopyOnWriteArrayList<BookshelfSyncManager.ShelfEntry> shelfEntries;
    /**
     * Filled only by the runnables readBookItem posts for book types 26 and 27, and emptied by
     * clearBooks.
     */
    private CopyOnWriteArrayList<BookShelfBook> bookList = new CopyOnWriteArrayList<>();

    /**
     * Books inside folders, keyed by the value read at shelfItemClassColumn and ordered by
     * shelfItemOrderInFolder; null until reload runs.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<BookShelfBook>> folderMap;

    /**
     * The values are positions in shelfEntries, not shelfItemOrder values, and the set stays null
     * when the shelf has no folder row.
     */
    private HashSet<Integer> folderRowIndexes; /** 书架上的文件夹的位置 */

    /**
     * loadShelfEntries zeroes these counters, then it and loadFolderMap both raise them, so after
     * reload they cover top-level books and folder contents together.
     */
    private int validItemCount;
    private int unfinishedCount;
    private int completedCount;
    private int fullyReadCount;
    private int totalCount;

    /**
     * Null and empty strings are not bound, so after clearBindings that parameter stays NULL in
     * the inserted row.
     */
    private void bindStringIfNotEmpty(SQLiteStatement statement, int i, String value) {
        if (!TextUtils.isEmpty(value)) {
            statement.bindString(i, value);
        }
    }

    /**
     * Type, order, order in folder, class and key are copied into the info. The column indexes
     * are cached per instance on the first call, with shelfItemIdColumn as the guard.
     */
    private FolderInfo readShelfRecord(Cursor cursor) {
        FolderInfo itemInfo = new FolderInfo();
        // Only shelfItemIdColumn is tested, so the four other indexes are set in the same step and
        // never looked up again on this instance, even for a later cursor.
        if (this.shelfItemIdColumn == -1) {
            this.shelfItemIdColumn = cursor.getColumnIndex("shelfItemId");
            this.shelfItemTypeColumn = cursor.getColumnIndex("shelfItemType");
            this.shelfItemOrderColumn = cursor.getColumnIndex("shelfItemOrder");
            this.shelfItemOrderInFolderColumn = cursor.getColumnIndex("shelfItemOrderInFolder");
            this.shelfItemClassColumn = cursor.getColumnIndex("shelfItemClass");
        }
        itemInfo.type = cursor.getInt(this.shelfItemTypeColumn);
        itemInfo.order = cursor.getInt(this.shelfItemOrderColumn);
        itemInfo.orderInFolder = cursor.getInt(this.shelfItemOrderInFolderColumn);
        itemInfo.itemClass = cursor.getString(this.shelfItemClassColumn);
        if (this.shelfItemKeyColumn == -2) {
            this.shelfItemKeyColumn = cursor.getColumnIndex("item_ext_txt1");
        }
        // When the cursor lacks the column the index is -1, and key keeps FolderInfo's default.
        if (this.shelfItemKeyColumn >= 0) {
            itemInfo.key = cursor.getString(this.shelfItemKeyColumn);
        }
        return itemInfo;
    }

    /**
     * Only books of type 5 get resource fields here, and a null book is ignored. The values
     * overwrite what readBookItem already took from the same columns, this time through this
     * instance's own index cache.
     */
    private void readResourceInfo(BookShelfBook bookShelfItem, Cursor cursor) {
        if (bookShelfItem == null || bookShelfItem.bookType != 5) {
            return;
        }
        if (this.resourceTypeColumn == -1) {
            this.resourceTypeColumn = cursor.getColumnIndex("resource_type");
            this.resourceNameColumn = cursor.getColumnIndex("resource_name");
            this.resourceIdColumn = cursor.getColumnIndex("resource_id");
            this.resourceVersionColumn = cursor.getColumnIndex("resource_version");
        }
        bookShelfItem.resourceType = cursor.getInt(this.resourceTypeColumn);
        bookShelfItem.resourceName = cursor.getString(this.resourceNameColumn);
        bookShelfItem.resourceId = cursor.getInt(this.resourceIdColumn);
        bookShelfItem.bookVersion = cursor.getInt(this.resourceVersionColumn);
    }

    /**
     * Binds one book into the booklist insert and returns the new row id, which saveShelfEntries
     * uses as the shelfItemId of the linking shelfitem row. Parameters 1, 37 and 38 are never
     * bound, so those columns get NULL. shelfClass is the owning entry's itemClass and is written
     * in place of the book's own bookClass.
     */
    private long bindBookItem(SQLiteStatement statement, BookShelfBook bookShelfItem, String shelfClass) {
        // Clearing first matters because saveShelfEntries reuses one statement for every book:
        // without it, a null field would keep the previous book's bound value.
        statement.clearBindings();
        bindStringIfNotEmpty(statement, 2, bookShelfItem.filePath);
        bindStringIfNotEmpty(statement, 3, bookShelfItem.bookName);
        // String.valueOf never gives an empty string, so the type is always bound, e.g. type 5
        // becomes "5".
        bindStringIfNotEmpty(statement, 4, String.valueOf(bookShelfItem.bookType));
        bindStringIfNotEmpty(statement, 5, bookShelfItem.coverPath);
        // A default cover is stored as 0, as readBookItem reads it.
        statement.bindLong(6, (long) (bookShelfItem.coverUseDef ? 0 : 1));
        bindStringIfNotEmpty(statement, 7, bookShelfItem.charset);
        bindStringIfNotEmpty(statement, 8, bookShelfItem.getPinYin());
        bindStringIfNotEmpty(statement, 9, bookShelfItem.readPositionText);
        bindStringIfNotEmpty(statement, 10, bookShelfItem.readPercent);
        bindStringIfNotEmpty(statement, 11, bookShelfItem.readTime);
        statement.bindLong(12, bookShelfItem.readTotalTime);
        bindStringIfNotEmpty(statement, 13, bookShelfItem.readSummary);
        statement.bindLong(14, (long) bookShelfItem.readZoom);
        bindStringIfNotEmpty(statement, 15, bookShelfItem.readOffsetX);
        bindStringIfNotEmpty(statement, 16, bookShelfItem.readOffsetY);
        bindStringIfNotEmpty(statement, 17, bookShelfItem.author);
        statement.bindLong(18, (long) bookShelfItem.bookId);
        bindStringIfNotEmpty(statement, 19, bookShelfItem.isbn);
        bindStringIfNotEmpty(statement, 20, bookShelfItem.publisher);
        bindStringIfNotEmpty(statement, 21, bookShelfItem.publishDate);
        bindStringIfNotEmpty(statement, 22, shelfClass);
        bindStringIfNotEmpty(statement, 23, bookShelfItem.bookTag);
        bindStringIfNotEmpty(statement, 24, bookShelfItem.downloadUrl);
        statement.bindLong(25, bookShelfItem.totalSize);
        statement.bindLong(26, bookShelfItem.shelfWeight);
        // Booleans are stored as 1 for true and 0 for false, and readBookItem reads them back as
        // true when the value is above 0.
        statement.bindLong(27, (long) (bookShelfItem.shelfCanDelete ? 1 : 0));
        statement.bindLong(28, (long) (bookShelfItem.shelfHide ? 1 : 0));
        statement.bindLong(29, (long) bookShelfItem.downStatus);
        statement.bindLong(30, (long) bookShelfItem.updateCount);
        statement.bindLong(31, (long) bookShelfItem.autoOrder);
        statement.bindLong(32, (long) bookShelfItem.bookStatus);
        bindStringIfNotEmpty(statement, 33, bookShelfItem.extTxt1);
        bindStringIfNotEmpty(statement, 34, bookShelfItem.extTxt2);
        bindStringIfNotEmpty(statement, 35, bookShelfItem.extTxt3);
        statement.bindLong(36, bookShelfItem.extInt1);
        return statement.executeInsert();
    }

    /**
     * Loads the top-level shelf and recomputes the counters from scratch. Each row is one
     * shelfitem joined to its booklist row (by shelfItemId) and its book_ext row. A folder row
     * (type 2) has no book, so only its shelf record is read, and its list position goes into
     * folderRowIndexes. On an exception the entries read so far are returned, or null if the query
     * itself failed.
     */
    private CopyOnWriteArrayList<BookshelfSyncManager.ShelfEntry> loadShelfEntries() {
        this.validItemCount = 0;
        this.completedCount = 0;
        this.unfinishedCount = 0;
        this.totalCount = 0;
        this.fullyReadCount = 0;
        // Reset so that a shelf without folders reports null rather than the indexes from the
        // previous load.
        this.folderRowIndexes = null;
        Cursor rawQuery = null;
        CopyOnWriteArrayList<BookshelfSyncManager.ShelfEntry> shelfEntries = null;
        try {
            // Types 3, 4 and 6 are left out. The bare shelfItemOrder condition keeps only rows
            // whose order is nonzero and not NULL, since SQLite treats a number as a truth value.
            rawQuery = DBAdapter.getInstance().rawQuery(
                    "select * from shelfitem x  left join booklist y  on x.shelfItemId=y.id left join book_ext z  on y.id= z.book_list_id where shelfItemType <> 3 and shelfItemType <> 4 and shelfItemType <> 6 and shelfItemOrder order by shelfItemOrder", null);
            shelfEntries = new CopyOnWriteArrayList();
            if (rawQuery == null) {
                return shelfEntries;
            }
            // i counts every row added, folders included, so it equals the entry's position in the
            // returned list.
            int i = 0;
            while (rawQuery.moveToNext()) {
                BookshelfSyncManager.ShelfEntry shelfEntry = new BookshelfSyncManager.ShelfEntry();
                shelfEntry.info = readShelfRecord(rawQuery);
                if (shelfEntry.info.type != 2) {
                    shelfEntry.book = readBookItem(rawQuery);
                    readResourceInfo(shelfEntry.book, rawQuery);
                    // Only a positive bookId counts as valid. An updateCount of 0 or below counts
                    // as completed, anything above as unfinished.
                    if (shelfEntry.book.bookId > 0) {
                        this.validItemCount++;
                        if (shelfEntry.book.updateCount <= 0) {
                            this.completedCount++;
                        } else {
                            this.unfinishedCount++;
                        }
                        // A book counts as fully read when its current chapter index equals its
                        // chapter total and either hasRead is 1 or the index is above 0. For
                        // example, 20 of 20 counts, but 0 of 0 with hasRead 0 does not.
                        if (shelfEntry.book.chapterCount - shelfEntry.book.lastChapterIndex == 0) {
                            LOG.I("记数:", shelfEntry.book.bookName + "," + shelfEntry.book.lastChapterIndex + ",mHasRead=" + shelfEntry.book.hasRead);
                            if (shelfEntry.book.hasRead == 1 ||
                                    shelfEntry.book.lastChapterIndex > 0) {
                                this.fullyReadCount++;
                            }
                        }
                    }
                    // totalCount includes books whose bookId is 0 or negative, but never folder
                    // rows.
                    this.totalCount++;
                } else {
                    if (this.folderRowIndexes == null) {
                        this.folderRowIndexes = new HashSet();
                    }
                    this.folderRowIndexes.add(Integer.valueOf(i));
                }
                shelfEntries.add(shelfEntry);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            Util.close(rawQuery);
        }
        return shelfEntries;
    }

    /**
     * The short plays on the shelf (dramaitem rows, in shelf order) as shelf entries: each row's
     * shelf type and order, and a book of type BookshelfItem.TYPE_DRAMA carrying the play's id,
     * name, episode counts, status, address and update time. A failed read gives the rows read so
     * far.
     */
    public CopyOnWriteArrayList<BookshelfSyncManager.ShelfEntry> loadDramaEntries() {
        CopyOnWriteArrayList<BookshelfSyncManager.ShelfEntry> entries = new CopyOnWriteArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBAdapter.getInstance().rawQuery(BookSHUtil.SQL_DRAMA_ITEMS, null);
            // A null cursor ends the loop at once, giving an empty list.
            while (cursor != null && cursor.moveToNext()) {
                BookshelfSyncManager.ShelfEntry entry = new BookshelfSyncManager.ShelfEntry();
                entry.info = new FolderInfo();
                // Column indexes are looked up on every row instead of cached, so this method does
                // not depend on readBookItem's static indexes.
                entry.info.type = cursor.getInt(cursor.getColumnIndex("shelfItemType"));
                entry.info.order = cursor.getInt(cursor.getColumnIndex("shelfItemOrder"));
                BookShelfBook book = new BookShelfBook();
                // As in readBookItem, the row id is stored both as rowId and as lastReadTime.
                book.lastReadTime = book.rowId = cursor.getInt(cursor.getColumnIndex("id"));
                book.bookId = cursor.getInt(cursor.getColumnIndex("drama_id"));
                book.bookName = cursor.getString(cursor.getColumnIndex("short_play_name"));
                book.bookType = BookshelfItem.TYPE_DRAMA;
                book.chapterCount = cursor.getInt(cursor.getColumnIndex("total_count"));
                book.lastChapterIndex = cursor.getInt(cursor.getColumnIndex("current_count"));
                book.bookStatus = cursor.getInt(cursor.getColumnIndex("drama_status"));
                book.coverUrl = cursor.getString(cursor.getColumnIndex("url"));
                book.readTime = cursor.getString(cursor.getColumnIndex("drama_update_time"));
                entry.book = book;
                entries.add(entry);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
        }
        return entries;
    }

    /**
     * Binds one shelfitem row and returns its row id. Parameters 1 to 4 are the linked booklist
     * id, the type, the shelf order and the order inside a folder; 5 and 6 are the class and key.
     * The other six placeholders of the insert stay NULL, and clearBindings keeps values from
     * leaking between rows of the reused statement.
     */
    private long bindShelfEntry(SQLiteStatement statement, long bookShelfItemId, int shelfItemType, int bookShelfItemOrder, int bookShelfItemOrderInFolder, String shelfClass, String shelfItemKey) {
        statement.clearBindings();
        statement.bindLong(1, bookShelfItemId);
        statement.bindLong(2, (long) shelfItemType);
        statement.bindLong(3, (long) bookShelfItemOrder);
        statement.bindLong(4, (long) bookShelfItemOrderInFolder);
        bindStringIfNotEmpty(statement, 5, shelfClass);
        bindStringIfNotEmpty(statement, 6, shelfItemKey);
        return statement.executeInsert();
    }

    /**
     * Loads the books stored inside folders (type 3 rows) and groups them by folder; rows with
     * order 100000000 are skipped. It adds to the counters without resetting them, so it must run
     * after loadShelfEntries, as reload does. Its fully-read test only compares chapter total and
     * current index, so a book at 0 of 0 chapters counts here. On an exception the groups read so
     * far are returned.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<BookShelfBook>> loadFolderMap() {
        Cursor rawQuery = null;
        ConcurrentHashMap<String, CopyOnWriteArrayList<BookShelfBook>> concurrentHashMap = null;
        try {
            rawQuery = DBAdapter.getInstance().rawQuery(
                    "select * from shelfitem x  left join booklist y  on x.shelfItemId= y.id left join book_ext z  on y.id= z.book_list_id where shelfItemType = 3 and shelfItemType <> 4 and shelfItemOrder <> 100000000 order by shelfItemOrderInFolder", null);
            concurrentHashMap = new ConcurrentHashMap();
            if (rawQuery != null) {
                while (rawQuery.moveToNext()) {
                    // the folder key is read through the column index cached by readShelfRecord
                    if (this.shelfItemClassColumn == -1) {
                        this.shelfItemClassColumn = rawQuery.getColumnIndex("shelfItemId");
                    }
                    String string = rawQuery.getString(this.shelfItemClassColumn);
                    CopyOnWriteArrayList<BookShelfBook> copyOnWriteArrayList = concurrentHashMap.get(string);
                    // The first row seen for a given key creates that folder's list; later rows
                    // with the same key append to it in in-folder order.
                    if (copyOnWriteArrayList == null) {
                        copyOnWriteArrayList = new CopyOnWriteArrayList<>();
                        concurrentHashMap.put(string, copyOnWriteArrayList);
                    }
                    BookShelfBook readBookItem = readBookItem(rawQuery);
                    readResourceInfo(readBookItem, rawQuery);
                    // readBookItem always returns a new object, so every row is added and counted
                    // in totalCount.
                    if (readBookItem != null) {
                        copyOnWriteArrayList.add(readBookItem);
                        if (readBookItem.bookId > 0) {
                            this.validItemCount++;
                            if (readBookItem.updateCount > 0) {
                                this.unfinishedCount++;
                            } else {
                                this.completedCount++;
                            }
                            if (readBookItem.chapterCount - readBookItem.lastChapterIndex == 0) {
                                this.fullyReadCount++;
                            }
                        }
                        this.totalCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(rawQuery);
        }
        return concurrentHashMap;
    }

    /**
     * Returns the live map from the last reload, or null before the first one.
     */
    public ConcurrentHashMap<String, CopyOnWriteArrayList<BookShelfBook>> getFolderMap() {
        return this.folderMap;
    }

    /**
     * Only empties bookList; entries, folder map and counters are left as they are.
     */
    public void clearBooks() {
        this.bookList.clear();
    }

    /**
     * Turns the current cursor row into a BookShelfBook, reading every booklist and book_ext
     * column through the static index cache. The indexes come from the first cursor seen and are
     * reused for later cursors until loadFolderBooks sets idColumn back to -1. Every caller's
     * query must therefore return these columns at the same positions.
     */
    public BookShelfBook readBookItem(Cursor cursor) {
        final BookShelfBook bookShelfItem = new BookShelfBook();
        if (idColumn == -1) {
            idColumn = cursor.getColumnIndex("id");
            nameColumn = cursor.getColumnIndex("name");
            typeColumn = cursor.getColumnIndex("type");
            coverUseDefColumn = cursor.getColumnIndex("coverusedef");
            coverPathColumn = cursor.getColumnIndex("coverpath");
            pathColumn = cursor.getColumnIndex("path");
            bookIdColumn = cursor.getColumnIndex("bookid");
            newChapCountColumn = cursor.getColumnIndex("newchapcount");
            authorColumn = cursor.getColumnIndex("author");
            readSummaryColumn = cursor.getColumnIndex("readsummary");
            readPositionColumn = cursor.getColumnIndex("readposition");
            readPercentColumn = cursor.getColumnIndex("readpercent");
            bookClassColumn = cursor.getColumnIndex("class");
            bookOrderColumn = cursor.getColumnIndex("shelfItemOrder");
            bookOrderInFolderColumn = cursor.getColumnIndex("shelfItemOrderInFolder");
            downTotalSizeColumn = cursor.getColumnIndex("downtotalsize");
            bookResourceIdColumn = cursor.getColumnIndex("resource_id");
            bookResourceNameColumn = cursor.getColumnIndex("resource_name");
            bookResourceTypeColumn = cursor.getColumnIndex("resource_type");
            bookResourceVersionColumn = cursor.getColumnIndex("resource_version");
            extTxt3Column = cursor.getColumnIndex("ext_txt3");
            extTxt2Column = cursor.getColumnIndex("ext_txt2");
            extInt1Column = cursor.getColumnIndex("ext_int1");
            charsetColumn = cursor.getColumnIndex("charset");
            pinyinColumn = cursor.getColumnIndex("pinyin");
            readLastTimeColumn = cursor.getColumnIndex("readlasttime");
            readZoomColumn = cursor.getColumnIndex("readzoom");
            readOffsetXColumn = cursor.getColumnIndex("readoffsetx");
            readOffsetYColumn = cursor.getColumnIndex("readoffsety");
            isbnColumn = cursor.getColumnIndex("isbn");
            publisherColumn = cursor.getColumnIndex("pubisher");
            publishDateColumn = cursor.getColumnIndex("publishdate");
            tagsColumn = cursor.getColumnIndex("tags");
            downStatusColumn = cursor.getColumnIndex("downstatus");
            downUrlColumn = cursor.getColumnIndex("downurl");
            shelfCanDelColumn = cursor.getColumnIndex("shelfcandel");
            shelfWeightColumn = cursor.getColumnIndex("shelfweight");
            shelfHideColumn = cursor.getColumnIndex("shelfhide");
            autoOrderColumn = cursor.getColumnIndex("autoorder");
            bookStatusColumn = cursor.getColumnIndex("bookstatus");
            readTotalTimeColumn = cursor.getColumnIndex("readtotaltime");
            extTxt1Column = cursor.getColumnIndex("ext_txt1");
            totalChapCountColumn = cursor.getColumnIndex("tatalChapCount");
            curChapIndexColumn = cursor.getColumnIndex("curChapIndex");
            hasReadColumn = cursor.getColumnIndex("hasRead");
            hasChapShowFirstCoinColumn = cursor.getColumnIndex("hasChapShowFirstCoin");
            curChapNameColumn = cursor.getColumnIndex("curChapName");
        }
        // The booklist id serves as both rowId and lastReadTime, and the path as both uuid and
        // filePath.
        bookShelfItem.lastReadTime = bookShelfItem.rowId = cursor.getInt(idColumn);
        bookShelfItem.bookId = cursor.getInt(bookIdColumn);
        bookShelfItem.bookName = cursor.getString(nameColumn);
        bookShelfItem.bookType = cursor.getInt(typeColumn);
        boolean coverUseDef = true;
        if (cursor.getInt(coverUseDefColumn) != 0) {
            coverUseDef = false;
        }
        bookShelfItem.coverUseDef = coverUseDef;
        bookShelfItem.coverPath = cursor.getString(coverPathColumn);
        bookShelfItem.uuid = bookShelfItem.filePath = cursor.getString(pathColumn);
        bookShelfItem.updateCount = cursor.getInt(newChapCountColumn);
        bookShelfItem.author = cursor.getString(authorColumn);
        bookShelfItem.readSummary = cursor.getString(readSummaryColumn);
        bookShelfItem.readPositionText = cursor.getString(readPositionColumn);
        bookShelfItem.readPercent = cursor.getString(readPercentColumn);
        bookShelfItem.bookClass = cursor.getString(bookClassColumn);
        bookShelfItem.shelfOrder = cursor.getLong(bookOrderColumn);
        bookShelfItem.shelfOrderInFolder = cursor.getLong(bookOrderInFolderColumn);
        bookShelfItem.totalSize = cursor.getInt(downTotalSizeColumn);
        bookShelfItem.resourceId = cursor.getInt(bookResourceIdColumn);
        bookShelfItem.resourceName = cursor.getString(bookResourceNameColumn);
        bookShelfItem.resourceType = cursor.getInt(bookResourceTypeColumn);
        bookShelfItem.bookVersion = cursor.getInt(bookResourceVersionColumn);
        bookShelfItem.extTxt3 = cursor.getString(extTxt3Column);
        bookShelfItem.extInt1 = cursor.getInt(extInt1Column);
        bookShelfItem.charset = cursor.getString(charsetColumn);
        bookShelfItem.pinYin = cursor.getString(pinyinColumn);
        bookShelfItem.readTime = cursor.getString(readLastTimeColumn);
        bookShelfItem.readZoom = cursor.getInt(readZoomColumn);
        bookShelfItem.readOffsetX = cursor.getString(readOffsetXColumn);
        bookShelfItem.readOffsetY = cursor.getString(readOffsetYColumn);
        bookShelfItem.isbn = cursor.getString(isbnColumn);
        bookShelfItem.publisher = cursor.getString(publisherColumn);
        bookShelfItem.publishDate = cursor.getString(publishDateColumn);
        bookShelfItem.bookTag = cursor.getString(tagsColumn);
        bookShelfItem.downStatus = cursor.getInt(downStatusColumn);
        bookShelfItem.downloadUrl = cursor.getString(downUrlColumn);
        // Stored flags read as true only when the value is greater than 0.
        bookShelfItem.shelfCanDelete = cursor.getInt(shelfCanDelColumn) > 0;
        bookShelfItem.shelfWeight = cursor.getInt(shelfWeightColumn);
        bookShelfItem.shelfHide = cursor.getInt(shelfHideColumn) > 0;
        bookShelfItem.autoOrder = cursor.getInt(autoOrderColumn);
        bookShelfItem.bookStatus = cursor.getInt(bookStatusColumn);
        bookShelfItem.readTotalTime = cursor.getInt(readTotalTimeColumn);
        bookShelfItem.extTxt1 = cursor.getString(extTxt1Column);
        bookShelfItem.extTxt2 = cursor.getString(extTxt2Column);
        bookShelfItem.chapterCount = cursor.getInt(totalChapCountColumn);
        bookShelfItem.lastChapterIndex = cursor.getInt(curChapIndexColumn);
        bookShelfItem.hasRead = cursor.getInt(hasReadColumn);
        bookShelfItem.lastChapterName = cursor.getString(curChapNameColumn);
        // Only items with a nonzero bookId, or of type 29, get their state from initState. All
        // other items get a fresh BookDownloadInfo.
        if (bookShelfItem.bookId != 0 || bookShelfItem.bookType == 29) {
            bookShelfItem.extraInfo = DBAdapter.getInstance().initState(bookShelfItem.filePath);
        } else {
            bookShelfItem.extraInfo = new BookDownloadInfo();
        }
        // For book types 26 and 27, a runnable posted through IreaderApplication checks the play
        // state and appends the book to bookList. The append therefore happens when that runnable
        // runs, not within this method. isPlaying is set when VoicePlayer reports state 3 for the
        // bookId.
        if (bookShelfItem.bookType == 27 || bookShelfItem.bookType == 26) {
            IreaderApplication.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    bookShelfItem.isPlaying = VoicePlayer.getInstance().getPlayStateForBook(bookShelfItem.bookId) == 3;
                    ShelfStore.this.bookList.add(bookShelfItem);
                }
            });
        }
        return bookShelfItem;
    }

    /**
     * One less than totalCount: with 5 counted books it returns 4, and with none it returns -1.
     */
    public int getItemCount() {
        return this.totalCount - 1;
    }

    public int getCompletedCount() {
        return this.completedCount;
    }

    /**
     * Reads the books of the folder whose shelfItemClass equals path, in in-folder order. It
     * leaves the counters, the instance caches and the resource fields of readResourceInfo
     * untouched.
     */
    public CopyOnWriteArrayList<BookShelfBook> loadFolderBooks(String path) {
        String[] selectionArgs = new String[]{path};
        Cursor rawQuery = DBAdapter.getInstance()
            .rawQuery("select * from shelfitem x  left join booklist y  on x.shelfItemId= y.id left join book_ext z  on y.id= z.book_list_id where shelfItemType = 3 and shelfItemType = 3 and shelfItemOrder <> 100000000 and shelfItemClass=? order by shelfItemOrderInFolder", selectionArgs);
        CopyOnWriteArrayList<BookShelfBook> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        // Resetting idColumn makes readBookItem look up all its static indexes again against this
        // cursor, and they stay pointing at this layout for later calls.
        idColumn = -1;
        // A null cursor gives an empty list.
        if (rawQuery == null) {
            return copyOnWriteArrayList;
        }
        while (rawQuery.moveToNext()) {
            copyOnWriteArrayList.add(readBookItem(rawQuery));
        }
        Util.close(rawQuery);
        return copyOnWriteArrayList;
    }

    /**
     * Null when the last loadShelfEntries found no folder row.
     */
    public HashSet<Integer> getFolderRowIndexes() {
        return this.folderRowIndexes;
    }

    public int getValidItemCount() {
        return this.validItemCount;
    }

    public int getUnfinishedCount() {
        return this.unfinishedCount;
    }

    public int getFullyReadCount() {
        return this.fullyReadCount;
    }

    /**
     * The live list from the last reload, or null before the first one.
     */
    public CopyOnWriteArrayList<BookshelfSyncManager.ShelfEntry> getShelfEntries() {
        return this.shelfEntries;
    }

    public CopyOnWriteArrayList<BookShelfBook> getBookList() {
        return this.bookList;
    }

    /**
     * The order matters: loadShelfEntries zeroes the counters before loadFolderMap adds the folder
     * books to them. It also runs readShelfRecord, whose cached class column index loadFolderMap
     * then reuses.
     */
    public void reload() {
        clearBooks();
        this.shelfEntries = loadShelfEntries();
        this.folderMap = loadFolderMap();
    }

    /**
     * Writes the given entries as the whole shelf, inside one transaction opened before
     * clearBookShelfTable. Top-level items get shelf orders 1000001, 1000002 and so on, in list
     * order. A folder gets one type 2 row plus one type 3 row per contained book, ordered within
     * the folder from 1000000 upward with shelf order -1. Null or empty input writes no rows after
     * the clear.
     */
    public void saveShelfEntries(List<BookshelfSyncManager.ShelfEntry> dirtyEntries) {
        DBAdapter.getInstance().beginTransaction();
        try {
            DBAdapter.getInstance().clearBookShelfTable();
            if (dirtyEntries != null) {
                if (dirtyEntries.size() != 0) {
                    SQLiteStatement compileStatement = DBAdapter.getInstance().compileStatement("insert into shelfitem values (?,?,?,?,?,?,?,?,?,?,?,?);");
                    SQLiteStatement compileStatement2 = DBAdapter.getInstance().compileStatement("insert into booklist values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
                    // i is raised before use, so a folder takes one order slot whatever its size.
                    // For example, a book, a folder of three and a book get 1000001, 1000002 and
                    // 1000003.
                    int i = 1000000;
                    for (BookshelfSyncManager.ShelfEntry next : dirtyEntries) {
                        i++;
                        if (next.info.type == 2) {
                            int folderOrder = 1000000;
                            Iterator<BookShelfBook> it2 = next.folderBooks.iterator();
                            while (it2.hasNext()) {
                                // The book row is inserted first because its returned row id
                                // becomes the shelfItemId of the type 3 row. Each child also
                                // carries the folder's itemClass and key, which loadFolderMap
                                // groups by and loadFolderBooks selects on.
                                bindShelfEntry(compileStatement, bindBookItem(compileStatement2, it2.next(), next.info.itemClass), 3, -1, folderOrder, next.info.itemClass, next.info.key);
                                folderOrder++;
                            }
                            // The folder row links to booklist id -1, so it carries only its shelf
                            // fields.
                            bindShelfEntry(compileStatement, -1, 2, i, -1, next.info.itemClass, next.info.key);
                        } else {
                            // A non-folder entry is saved as type 1, whatever type it had when
                            // loaded.
                            bindShelfEntry(compileStatement, bindBookItem(compileStatement2, next.book, next.info.itemClass), 1, i, -1, next.info.itemClass, next.info.key);
                        }
                    }
                }
            }
            DBAdapter.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception skips setTransactionSuccessful, so the transaction ends without being
        // marked successful, and onShelfSaved is still called afterwards.
        DBAdapter.getInstance().endTransaction();
        ShelfManager.getInstance().onShelfSaved();
    }

    /**
     * Index cache for readShelfRecord. Only shelfItemIdColumn starts at -1; the other four stay at
     * 0 until that first lookup.
     */
    private int shelfItemIdColumn = -1;
    private int shelfItemTypeColumn;
    private int shelfItemOrderColumn;
    private int shelfItemOrderInFolderColumn;
    private int shelfItemClassColumn;
    /** -2 until looked up; -1 when the cursor has no item_ext_txt1 column. */
    private int shelfItemKeyColumn = -2;

    /**
     * Index cache for readResourceInfo, guarded by resourceTypeColumn alone.
     */
    private int resourceTypeColumn = -1;
    private int resourceNameColumn;
    private int resourceIdColumn;
    private int resourceVersionColumn;


}
