package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.item.DramaItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.search.BookExtraInfo;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import app.idea.ParagraphIdeaDao;

public class DBAdapter extends SqlDatabase {
    private static int bookExtraColumnIndex = -1;
    private static int bookIdColumnIndex = -1;
    private static int authorIndex = -1;
    private static int cachedClassIndex = -1;
    private static int cachedIndex13 = -1;
    private int dbVersion;
    private String tmpInsertBookPath;

    /**
     * A plain pair of strings kept in first and second.
     */
    public static class ColumnDef {
        public String first;
        public String second;

        public ColumnDef(String a, String b) {
            this.first = a;
            this.second = b;
        }
    }

    public void setTmpInsertBookIdAndPath(int i, String path) {
        // The id is kept in the field dbVersion and is also persisted with the path in
        // SPHelperTemp, so it survives beyond this instance.
        this.dbVersion = i;
        this.tmpInsertBookPath = path;
        if (PluginRely.isDebuggable()) {
            LOG.D("bk-exist", "记录临时加入书架的书籍信息：bookId: " + i + "---filePath: " + path);
        }
        SPHelperTemp.getInstance().setInt(CONSTANT.SP_KEY_TMP_INSERT_BOOK_ID, i);
        SPHelperTemp.getInstance().setString(CONSTANT.SP_KEY_TMP_INSERT_BOOK_PATH, path);
    }

    public boolean tableIsExist(String tableName) {
        boolean result = false;
        Cursor cursor = null;
        if (tableName == null) {
            return false;
        }
        try {
            // The name is trimmed and its single quotes doubled before it goes into the SQL
            // literal, so a name like o'x is matched as the text o'x. A null cursor or any
            // exception reports false.
            cursor = execRawQuery("select count(*) as c from sqlite_master where type ='table' and name ='" + tableName.trim().replace("'", "''") + "' ");
            if (cursor != null) {
                if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                    result = true;
                }
                return result;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void tryUpdateBookSortField() {
        // This runs only when the stored "iReader_version" differs from Device.APP_UPDATE_VERSION.
        // It then rewrites every booklist row through updateBook, so derived columns such as
        // pinyin and ext_txt3 are recomputed for the new version. The stored version is not
        // changed here.
        if (!SPHelper.getInstance().getString("iReader_version", "").equals(Device.APP_UPDATE_VERSION)) {
            Cursor c = query("booklist", null, null, null, null, null, null);
            while (c.moveToNext()) {
                BookItem overlap = new BookItem("");
                fillBookItemFromCursor(overlap, c);
                updateBook(overlap);
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Exceptions from the write are swallowed, and 0 is returned. The finally block still signals
     * the shelf or drama sync even when the write threw.
     */
    @Override
    public int update(String table, ContentValues cv, String strWhere, String[] aryArg) {
        int i2 = 0;
        try {
            i2 = super.update(table, cv, strWhere, aryArg);
            if (TextUtils.equals(table, "booklist")) {
                // The book-updated notice fires only when the values carry a positive "bookid".
                // Partial updates without that key stay silent.
                Integer bookId = cv.getAsInteger("bookid");
                if (bookId != null && bookId > 0) {
                    BookshelfManager.getInstance().notifyBookUpdated("" + bookId);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // shelf-related tables changed: let the shelf sync know
            if ("booklist".equals(table) || "shelfitem".equals(table) || "book_ext".equals(table)) {
                BookshelfSyncManager.getInstance().onShelfChanged();
            }
            if ("dramaitem".equals(table)) {
                BookshelfSyncManager.getInstance().onDramaChanged();
            }
        }
        return i2;
    }

    /**
     * Writes every booklist column from the item, matching on the row id. It returns the affected
     * row count, or -1 if the write threw.
     */
    public int updateBook(BookItem item) {
        LOG.I("LOG", "UpdateBook:" + item.mDownStatus + " BookId:" + item.mBookID + " Path:" + item.mFile);
        if (item.mName != null) {
            // The 《 and 》 marks are stripped before saving, so the name is stored without them.
            item.mName = item.mName.replace("《", "").replace("》", "");
        }
        ContentValues cv = new ContentValues();
        cv.put("name", item.mName);
        cv.put("path", item.mFile);
        cv.put("type", Integer.valueOf(item.mType));
        cv.put("coverpath", item.mCoverPath);
        cv.put("coverusedef", Boolean.valueOf(item.mIsUserDefCover));
        cv.put("charset", item.mCharset);
        cv.put("pinyin", item.getPinYin());
        cv.put("readposition", item.mReadPosition);
        cv.put("readpercent", Float.valueOf(item.mReadPercent));
        cv.put("readlasttime", Long.valueOf(item.mReadTime));
        cv.put("readtotaltime", Integer.valueOf(item.mReadTotalTime));
        cv.put("readsummary", item.mReadSumary);
        cv.put("readzoom", Integer.valueOf(item.mReadZoom));
        cv.put("readoffsetx", Float.valueOf(item.mReadOffsetX));
        cv.put("readoffsety", Float.valueOf(item.mReadOffsetY));
        cv.put("author", item.mAuthor);
        cv.put("bookid", Integer.valueOf(item.mBookID));
        cv.put("isbn", item.mISBN);
        cv.put("pubisher", item.mPublisher);
        cv.put("publishdate", item.mDRMToken);
        cv.put("class", item.mClass);
        cv.put("tags", item.mTags);
        cv.put("downstatus", Integer.valueOf(item.mDownStatus));
        cv.put("downtotalsize", Integer.valueOf(item.mDownTotalSize));
        cv.put("downurl", item.mDownUrl);
        cv.put("shelfcandel", Boolean.valueOf(item.mIsDeleteable));
        cv.put("shelfweight", Integer.valueOf(item.mShelfOrderWeight));
        cv.put("shelfhide", Boolean.valueOf(item.mShelfHide));
        cv.put("newchapcount", Integer.valueOf(item.mNewChapCount));
        cv.put("autoorder", Integer.valueOf(item.mAutoOrder));
        cv.put("bookstatus", Integer.valueOf(item.mBookOverStatus));
        cv.put("curChapName", item.mCurChapName);
        cv.put("hasRead", Integer.valueOf(item.mHasRead));
        cv.put("tatalChapCount", Integer.valueOf(item.mTotalChapCount));
        cv.put("curChapIndex", Integer.valueOf(item.mCurChapIndex));
        cv.put("ext_txt3", item.getPinYinALL());
        cv.put("ext_int1", Integer.valueOf(item.mBookSrc));
        cv.put("isLastReadStatusTTS", item.mIsLastReadStatusTTS);
        int ret = -1;
        try {
            ret = update("booklist", cv, "id=" + item.mID, null);
            // The record is refreshed only when a row actually changed, so an item whose id
            // matches no row leaves records untouched.
            if (ret > 0) {
                updateBookRecord(item);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Extra info is fetched only for a positive book id not yet known to hasBookIdExist, with
        // an available account, and for types other than 26 and 27. This runs even when the update
        // above failed.
        if (item.mBookID > 0 && !hasBookIdExist(item.mBookID) && Account.getInstance().isAvailable() && item.mType != 26 && item.mType != 27) {
            APP.getBooksExtraInfo("" + item.mBookID);
        }
        return ret;
    }

    public int updateBookClass(long bookId, String bookClass) {
        ContentValues cv = new ContentValues();
        cv.put("class", bookClass);
        return update("booklist", cv, "id=" + bookId, null);
    }

    public int updateBookClassMagazine(int magazineId, String className) {
        // Collects every booklist id joined to book_ext with this resource id, then sets their
        // class in one statement.
        String sql = "select id from booklist a,book_ext b where id=book_list_id and resource_id=" + magazineId;
        int ret = -1;
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            StringBuffer selection = new StringBuffer();
            boolean hasData = false;
            selection.append("(");
            while (c.moveToNext()) {
                selection.append(c.getLong(0) + ",");
                hasData = true;
            }
            if (hasData) {
                // Drops the trailing comma, so ids 3 and 7 give "(3,7)".
                selection.deleteCharAt(selection.length() - 1);
                selection.append(")");
            }
            ContentValues cv = new ContentValues();
            cv.put("class", className);
            ret = update("booklist", cv, "id in " + selection.toString(), null);
        } catch (Exception e) {
        } finally {
            Util.close(c);
        }
        return ret;
    }

    public void updateBookFilePath(String bookId, String bookPath) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("path", bookPath);
            update("booklist", cv, "bookid =?", new String[]{bookId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int updateBookFirstCoinShow(String bookId, boolean hasShowFirstCoin) {
        ContentValues cv = new ContentValues();
        cv.put("hasChapShowFirstCoin", Integer.valueOf(hasShowFirstCoin ? 1 : 0));
        int ret = -1;
        try {
            ret = update("booklist", cv, "bookid=?", new String[]{bookId});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void updateBookFromNet(BookItem b) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("author", b.mAuthor);
            cv.put("tatalChapCount", Integer.valueOf(b.mTotalChapCount));
            cv.put("bookstatus", Integer.valueOf(b.mBookOverStatus));
            update("booklist", cv, "bookid =" + b.mID, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int updateBookItemByServer(BookItem b) {
        int ret = -1;
        ContentValues cv = new ContentValues();
        cv.put("readposition", b.mReadPosition);
        cv.put("readpercent", Float.valueOf(b.mReadPercent));
        cv.put("readlasttime", Long.valueOf(b.mReadTime));
        cv.put("bookstatus", Integer.valueOf(b.mBookOverStatus));
        cv.put("tatalChapCount", Integer.valueOf(b.mTotalChapCount));
        cv.put("curChapIndex", Integer.valueOf(b.mCurChapIndex));
        try {
            ret = update("booklist", cv, "id=" + b.mID, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int updateBookMark(BookMark b) {
        ContentValues cv = new ContentValues();
        cv.put("markbookid", Long.valueOf(b.mBookID));
        cv.put("marksummary", b.mSummary);
        cv.put("markposition", b.mPositon);
        cv.put("markpercent", Float.valueOf(b.mPercent));
        cv.put("markstyle", Integer.valueOf(b.mStyle));
        cv.put("marktime", Long.valueOf(b.mDate));
        return update("marklist", cv, "id=" + b.mID, null);
    }

    public int updateBookQuanPin(BookItem b) {
        ContentValues cv = new ContentValues();
        cv.put("ext_txt3", b.getPinYinALL());
        return update("booklist", cv, "id=" + b.mID, null);
    }

    /**
     * Returns false when no shelf row joins to this resource id or the row already has the target
     * id. It returns true only when the update changed at least one row.
     */
    public boolean updateBookShelfItem(int bookId, long shelfItemId, String shelfItemClassName) {
        Cursor c = null;
        String selection = "select a.shelfItemId from shelfitem a,book_ext b where b.resource_id=" + bookId + " and a.shelfItemId=b.book_list_id";
        boolean result = false;
        try {
            c = rawQuery(selection, null);
            if (!c.moveToFirst()) {
                return false;
            }
            long id = c.getLong(c.getColumnIndex("shelfItemId"));
            if (id == shelfItemId) {
                return false;
            }
            int ret = -1;
            try {
                ContentValues cv = new ContentValues();
                cv.put("shelfItemId", Long.valueOf(shelfItemId));
                ret = update("shelfitem", cv, "shelfItemId=" + id, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ret > 0) {
                result = true;
            }
            return result;
        } catch (Exception e2) {
            LOG.E("SQL", e2.getMessage());
            return false;
        } finally {
            Util.close(c);
        }
    }

    public void updateClass(String oldClassName, String newClassName) {
        execSQL("update booklist set class = ? where class = ?", new Object[]{newClassName, oldClassName});
    }

    public void updateDramaOrder2First(int dramaId) {
        updateDramaOrder2First(dramaId, -1, -1);
    }

    public int updateEpisodeInfo(DramaItem dramaItem) {
        // A null or invalid item writes nothing and returns 0.
        if (dramaItem == null || !dramaItem.isValid()) {
            return 0;
        }
        ContentValues cv = new ContentValues();
        // The stored episode is never below 1. A current count of 0 or less is saved as 1.
        int episode = 1;
        if (dramaItem.getCurrentCount() > 0) {
            episode = dramaItem.getCurrentCount();
        }
        cv.put("current_count", Integer.valueOf(episode));
        try {
            return update("dramaitem", cv, "drama_id=" + dramaItem.getId(), null);
        } catch (Exception e) {
            LOG.e(e);
            return 0;
        }
    }

    public int updateHighLight(BookHighLight b) {
        // Every update overwrites style with the current time in milliseconds.
        b.style = System.currentTimeMillis();
        // A color of 0 is replaced by the fixed default before saving.
        if (b.color == 0) {
            b.color = -36352;
        }
        int ret = 0;
        try {
            // The write is serialized on this adapter. The idea insert that follows is outside
            // that lock.
            synchronized (this) {
                ret = update("highlight2", highLightToContentValues(b), "id=" + b.id, null);
            }
            if (b.mIdea != null) {
                // The idea is tied to this highlight through notesId before it is inserted.
                b.mIdea.notesId = b.id;
                ParagraphIdeaDao.getInstance().insert(b.mIdea);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int updateHighLightByPostion(BookHighLight b) {
        return updateHighLightByPostion(b, true);
    }

    public void updateHighLightTable() {
        try {
            // This keeps only the highest id for each (bookid, positionstart, positionend) in
            // highlight and deletes older duplicates.
            execSQL("delete from highlight where id not in(select maxid from (select max(id) as maxid,bookid,positionstart,positionend from highlight group by bookid,positionstart,positionend) b)");
            // Fills uniquecheck by plain concatenation without a separator. For example, bookid
            // 12, positionstart "a" and positionend "b" give "12ab". Only rows still NULL are
            // touched, and all errors are ignored.
            execSQL("update highlight2 set uniquecheck = bookid || positionstart || positionend ,style = " + System.currentTimeMillis() + " where uniquecheck is NULL");
        } catch (Exception th) {
        }
    }

    public int updateMagazineItem(BookItem b) {
        // Only resource type 1 is handled. Others return -1 without writing.
        if (b.mResourceType != 1) {
            return -1;
        }
        ContentValues cv = new ContentValues();
        cv.put("resource_id", Integer.valueOf(b.mResourceId));
        cv.put("resource_type", Integer.valueOf(b.mResourceType));
        cv.put("resource_name", b.mResourceName);
        String sql = "select resource_id from book_ext where book_list_id=" + b.mID;
        int ret = -1;
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            // An existing book_ext row is updated in place, and otherwise a new one is inserted.
            // The insert path still returns -1.
            if (c.moveToFirst()) {
                ret = update("book_ext", cv, "book_list_id=" + b.mID, null);
            } else {
                insertMagazine(b.mID, b.mResourceId, b.mResourceVersion, b.mResourceType, b.mResourceName);
            }

        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(c);
        }
        return ret;
    }

    public void updateMagazineOrder(int magazineId) {
        String sql = "select b.shelfItemId from book_ext a, shelfitem b where a.book_list_id = b.shelfItemId and a.resource_id=" + magazineId;
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c.moveToFirst()) {
                // Moves the first shelf item joined to this resource id to the front of the order.
                pushBookToFirstOrder(c.getInt(c.getColumnIndex("shelfItemId")));
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(c);
        }
    }

    public void updateOrinsertExtraTable(BookExtraInfo b) {
        try {
            BookItem item = queryBookID(b.bookId);
            // Extra info is stored only for a book that exists locally, either with its file on
            // disk or as a complete cartoon.
            if (item != null && (FILE.isExist(item.mFile) || CartoonUtils.isBookComplete(item))) {
                ContentValues cv = new ContentValues();
                cv.put("bookid", Integer.valueOf(b.bookId));
                cv.put("name", b.bookName);
                cv.put("publisherId", Integer.valueOf(b.publisherId));
                cv.put("pubisher", b.publisher);
                cv.put("categoryId", Integer.valueOf(b.categoryId));
                cv.put("categoryName", b.categoryName);
                cv.put("author", b.authorJson);
                // Update first, and insert only if no row matched, so each bookid has at most one
                // row written here.
                if (update("extra", cv, "bookid =" + b.bookId, null) <= 0) {
                    insert("extra", null, cv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int updateShelfClassByClass(String oldClassName, String newClassName) {
        ContentValues cv = new ContentValues();
        cv.put("shelfItemClass", newClassName);
        // The folder's pinyin is recomputed from the new class name so it stays in step with
        // shelfItemClass.
        cv.put("item_ext_txt1", SearchLocalBookUtil.getPinYin(newClassName));
        return update("shelfitem", cv, "shelfItemClass=?", new String[]{oldClassName});
    }

    public int updateShelfItemAll(long shelfId, String classname, int orderinFolder, int shelfOrder, int shelfType) {
        ContentValues cv = new ContentValues();
        cv.put("shelfItemClass", classname);
        cv.put("shelfItemOrderInFolder", Integer.valueOf(orderinFolder));
        cv.put("shelfItemOrder", Integer.valueOf(shelfOrder));
        cv.put("shelfItemType", Integer.valueOf(shelfType));
        // Pinyin is written only for shelfType 2, the same type updateShelfItemFolderQuanPin
        // targets.
        if (shelfType == 2) {
            cv.put("item_ext_txt1", SearchLocalBookUtil.getPinYin(classname));
        }
        return update("shelfitem", cv, "shelfItemId=" + shelfId, null);
    }

    public int updateShelfItemFolderQuanPin(String className, String quanPin) {
        ContentValues cv = new ContentValues();
        cv.put("item_ext_txt1", quanPin);
        return update("shelfitem", cv, "shelfItemClass = ?  and shelfItemType  = ? ", new String[]{className, 2 + ""});
    }

    public void updateShelfOrderByBookId(int bookId, int shelfOrderAll) {
        // The subquery resolves the shelf item from the booklist bookid. The order value is
        // concatenated into the SQL, while the book id is bound.
        execSQL("update shelfitem set shelfItemOrder = " + shelfOrderAll + " where shelfItemId =  ( select id from shelfitem,booklist where shelfItemId = id and bookid = ?)", new Object[]{Integer.valueOf(bookId)});
    }

    public int updateShelfOrderByClass(String className, int orderAll) {
        ContentValues cv = new ContentValues();
        cv.put("shelfItemOrder", Integer.valueOf(orderAll));
        return update("shelfitem", cv, "shelfItemType == 2 and shelfItemClass == ?", new String[]{className});
    }

    public void updateShelfOrderByFolderPlus1FromTo(int start, int end) {
        // Both bounds are inclusive. For example, start 2 and end 5 turn orders 2, 3, 4 and 5 into
        // 3, 4, 5 and 6.
        execSQL("update shelfitem set shelfItemOrder = shelfItemOrder + 1 where shelfItemOrder >= ? and shelfItemOrder <= ? ", new Object[]{Integer.valueOf(start), Integer.valueOf(end)});
    }
}
