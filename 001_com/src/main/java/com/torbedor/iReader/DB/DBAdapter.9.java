package com.torbedor.iReader.DB;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.FolderInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.chap.BookUpdateItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBAdapter extends SqlDatabase {
    public static int STATIC_KEY_SHELF_ITEM_ID = -1;
    public static int STATIC_KEY_SHELF_ITEM_TYPE = -1;
    public static int STATIC_KEY_SHELF_ITEM_ORDER = -1;
    public static int STATIC_KEY_SHELF_ITEM_ORDER_IN_FOLDER = -1;
    public static int STATIC_KEY_SHELF_ITEM_CLASS = -1;
    private static int sCachedColumnIndex = -1;
    private static int sCachedColumnOffset = -1;
    private static int sCachedColumnPosition = -1;
    private static int sCachedColumnSlot = -1;
    private static int sCachedColumnKey = -1;
    private int dbVersion;
    private String tmpInsertBookPath;

    public static class ColumnDef {
        public String first;
        public String second;

        public ColumnDef(String firs, String sec) {
            this.first = firs;
            this.second = sec;
        }
    }

    public int queryLastOrder() {
        // Only types 1 and 2 are read, sorted descending, so the first row holds the largest
        // order. The result is -1 when no such row exists or the query fails.
        String sql = "select shelfItemOrder from shelfitem where shelfItemType == 1 or shelfItemType == 2 order by shelfItemOrder desc ";
        int lastOrder = -1;
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c.moveToNext()) {
                lastOrder = c.getInt(0);
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(c);
        }
        return lastOrder;
    }

    /********************
     * shelfitem *
     ********************/

    public Cursor queryShelfFolderBooks(String bookIdClause, String[] whereArg) {
        return rawQuery(bookIdClause, whereArg);
    }

    /**
     * The result is null when no row matches or the query fails.
     */
    public FolderInfo queryShelfItemById(long id) {
        String sql = "select * from shelfitem where shelfItemId==" + id;
        FolderInfo ret = null;
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c != null && c.moveToNext()) {
                ret = new FolderInfo();
                // Column indexes are resolved on the first hit and kept in static fields, so every
                // later call reuses them. This assumes the "select *" column layout of shelfitem
                // stays fixed for the life of the process. A value of -1 means the index has not
                // been looked up yet.
                if (STATIC_KEY_SHELF_ITEM_ID == -1)
                    STATIC_KEY_SHELF_ITEM_ID = c.getColumnIndex("shelfItemId");
                if (STATIC_KEY_SHELF_ITEM_TYPE == -1)
                    STATIC_KEY_SHELF_ITEM_TYPE = c.getColumnIndex("shelfItemType");
                if (STATIC_KEY_SHELF_ITEM_ORDER == -1)
                    STATIC_KEY_SHELF_ITEM_ORDER = c.getColumnIndex("shelfItemOrder");
                if (STATIC_KEY_SHELF_ITEM_ORDER_IN_FOLDER == -1)
                    STATIC_KEY_SHELF_ITEM_ORDER_IN_FOLDER = c.getColumnIndex("shelfItemOrderInFolder");
                if (STATIC_KEY_SHELF_ITEM_CLASS == -1)
                    STATIC_KEY_SHELF_ITEM_CLASS = c.getColumnIndex("shelfItemClass");
                ret.type = c.getInt(STATIC_KEY_SHELF_ITEM_ID);
                ret.type = c.getInt(STATIC_KEY_SHELF_ITEM_TYPE);
                ret.order = c.getInt(STATIC_KEY_SHELF_ITEM_ORDER);
                ret.orderInFolder = c.getInt(STATIC_KEY_SHELF_ITEM_ORDER_IN_FOLDER);
                ret.itemClass = c.getString(STATIC_KEY_SHELF_ITEM_CLASS);
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(c);
        }
        return ret;
    }

    public String queryShelfItemClassById(long id) {
        String sql = "select * from shelfitem where shelfItemId==" + id;
        String ret = null;
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c != null && c.moveToNext()) {
                ret = c.getString(c.getColumnIndex("shelfItemClass"));
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(c);
        }
        return ret;
    }

    /**
     * The result is true only when at least one row exists. A null cursor, no rows or an exception
     * all give false.
     */
    public boolean queryShelfItemIsExistById(long id) {
        String sql = "select * from shelfitem where shelfItemId==" + id;
        boolean exist = false;
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c == null) {
                exist = false;
            } else if (!c.moveToNext()) {
                exist = false;
            } else {
                exist = true;
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(c);
        }
        return exist;
    }

    public String queryShelfItemMagazineClass(int magazineId) {
        // The class is found through book_ext.book_list_id. It is null when no shelf item is
        // linked to that resource_id.
        String sql = "select b.shelfItemClass from book_ext a, shelfitem b where a.book_list_id = b.shelfItemId and a.resource_id=" + magazineId;
        String shelfItemClass = null;
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c.moveToFirst()) {
                shelfItemClass = c.getString(c.getColumnIndex("shelfItemClass"));
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(c);
        }
        return shelfItemClass;
    }

    /**
     * The count comes from sqlite_master. A failed query leaves the count at -1 and reports false.
     */
    public boolean queryShelfItemTableExist() {
        boolean exist = false;
        {
            String sql = "select count(*) from sqlite_master where type == ? and name == ?";
            int count = -1;
            Cursor c = null;
            try {
                c = rawQuery(sql, new String[]{"table", "shelfitem"});
                if (c.moveToNext()) {
                    count = c.getInt(0);
                }
            } catch (Exception e) {
                LOG.E("SQL", e.getMessage());
            } finally {
                Util.close(c);
            }
            if (count > 0)
                exist = true;
        }
        return exist;
    }

    public ArrayList<String> queryShelfItemWithOutAuthor() {
        ArrayList<String> items = new ArrayList<String>();
        {
            // Collects the bookid of each booklist row whose author is null. The list is empty on
            // failure.
            String sql = "select bookid from booklist where author is null ";
            Cursor c = null;
            try {
                c = rawQuery(sql, null);
                while (c != null && c.moveToNext()) {
                    items.add(c.getString(0));
                }
            } catch (Exception e) {
                LOG.E("SQL", e.getMessage());
            } finally {
                Util.close(c);
            }
        }
        return items;
    }


    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryShelfAllBooks() {
        String sql = "select * from shelfitem where shelfItemType == 1 order by shelfItemOrder";
        return rawQuery(sql, null);
    }

    public ArrayList<String> queryShelfItemAllClass() {
        ArrayList<String> ret = new ArrayList<String>();
        // Only the class names of type 2 rows are collected, in shelfItemOrder order.
        String sql = "select shelfItemClass , shelfItemOrder from shelfitem where shelfItemType = 2 order by shelfItemOrder";
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            while (c != null && c.moveToNext()) {
                ret.add(c.getString(0));
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(c);
        }
        return ret;
    }


    public Cursor queryShelfItemBooks(String itemClass, String limit, String[] whereArg) {
        return rawQuery(QUERY_SHELFITEM_BOOKS, new String[]{itemClass});
    }

    public int queryShelfOrderByClass(String className) {
        {
            // The result is -1 when no type 2 row has this class.
            String sql = "select shelfItemOrder from shelfitem where shelfItemClass==? and shelfItemType == 2";
            int order = -1;
            Cursor c = null;
            try {
                c = rawQuery(sql, new String[]{className});
                if (c.moveToNext()) {
                    order = c.getInt(0);
                }
            } catch (Exception e) {
                LOG.E("SQL", e.getMessage());
            } finally {
                Util.close(c);
            }
            return order;
        }
    }

    public int queryShelfOrderById(long id) {
        {
            // The result is -1 when the id is absent or the query fails.
            String sql = "select shelfItemOrder from shelfitem where shelfItemId==" + id;
            int order = -1;
            Cursor c = null;
            try {
                c = rawQuery(sql, null);
                if (c.moveToNext()) {
                    order = c.getInt(0);
                }
            } catch (Exception e) {
                LOG.E("SQL", e.getMessage());
            } finally {
                Util.close(c);
            }
            return order;
        }
    }

    public int queryShelfOrderInFolderById(long id) {
        // The result is -1 when the id is absent or the query fails.
        String sql = "select shelfItemOrderInFolder from shelfitem where shelfItemId==" + id;
        int folderOrder = -1;
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c.moveToNext()) {
                folderOrder = c.getInt(0);
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(c);
        }
        return folderOrder;
    }

    public String queryMagazinePath(String bookId) {
        {
            String sql = "select b.path from book_ext a, booklist b where a.book_list_id = b.id and b.bookid=?";
            // The result is an empty string, not null, when no row matches or the query fails.
            String path = "";
            Cursor c = null;
            try {
                c = rawQuery(sql, new String[]{bookId});
                if (c.moveToNext()) {
                    path = c.getString(c.getColumnIndex("path"));
                }
            } catch (Exception e) {
                LOG.E("SQL", e.getMessage());
            } finally {
                Util.close(c);
            }
            return path;
        }
    }

    public ArrayList<BookUpdateItem> queryMagazineUpdateBook(int limit) {
        ArrayList<BookUpdateItem> items = new ArrayList<BookUpdateItem>();
        {
            // The limit applies to shelfitem rows before the join. Fewer than limit items can come
            // back when some rows have no matching booklist or book_ext row. Each result is marked
            // MAGIC, with resource_id stored under "magicId".
            String sql = "select b.bookid,c.resource_id from (select shelfItemId from shelfitem limit " + limit + ") a,booklist b,book_ext c where a.shelfItemId=b.id and a.shelfItemId=c.book_list_id";
            Cursor c = null;
            try {
                c = rawQuery(sql, null);
                while (c.moveToNext()) {
                    BookUpdateItem item = new BookUpdateItem();
                    item.bookId = c.getInt(c.getColumnIndex("bookid"));
                    item.putExtra("magicId", c.getInt(c.getColumnIndex("resource_id")));
                    item.updateType = BookUpdateItem.UpdateType.MAGIC;
                    items.add(item);
                }
            } catch (Exception e) {
                LOG.E("SQL", e.getMessage());
            } finally {
                Util.close(c);
            }
            return items;
        }
    }

    public Cursor queryMagazineByMagazineId(int resourceid) {
        return query("book_ext", null, "resource_id=" + resourceid, null, null, null, null);
    }

    public ArrayList<BookItem> selectAllMagazineById(long bookItemId) {
        ArrayList<BookItem> items = new ArrayList<BookItem>();
        {
            String sql = "select resource_id from book_ext where book_list_id=" + bookItemId;
            Cursor c = null;
            try {
                // The subquery takes the resource_id of the given booklist row. Every booklist row
                // sharing that resource_id is returned, including the given one. If the subquery
                // yields several rows, SQLite uses the first.
                c = rawQuery("select b.* from book_ext a,booklist b where a.resource_id=(" + sql + ") and a.book_list_id=b.id", null);
                while (c.moveToNext()) {
                    BookItem item = new BookItem("");
                    fillBookItemFromCursor(item, c);
                    items.add(item);
                }
            } catch (Exception e) {
                LOG.E("SQL", e.getMessage());
            } finally {
                Util.close(c);
            }
            return items;
        }
    }

    public JSONObject queryNeedUploadRecord() {
        String userName = Account.getInstance().getUserName();
        // With no account this returns null. When nothing qualifies it returns an empty
        // JSONObject, so callers must tell the two apart.
        if (TextUtils.isEmpty(userName)) {
            ignorePath("查询可以上报的数据时，没有账号，无法查询");
            return null;
        }

        // The read runs inside a transaction. endTransaction in finally always closes it, and it
        // is committed only if setTransactionSuccessful is reached.
        beginTransaction();

        int num = 200;
        Cursor cur = null;
        JSONObject postData = new JSONObject();
        JSONArray postArray = new JSONArray();
        StringBuilder builder = new StringBuilder();
        try {
            // At most the newest 200 records by action_timestamp are read per call. Older ones are
            // left for a later call.
            String sql = "select * from recordlist order by action_timestamp DESC  limit " + num;
            cur = execRawQuery(sql);
            if (cur != null) {
                while (cur.moveToNext()) {
                    JSONObject obj = new JSONObject();
                    int bid = cur.getInt(cur.getColumnIndex("bookid"));
                    // Rows with a bookid of zero or below are skipped before their id is appended.
                    // They are neither sent nor listed in primary_keyId.
                    if (bid <= 0) {
                        continue;
                    }
                    builder.append(cur.getInt(cur.getColumnIndex("id")));
                    builder.append(",");
                    obj.put("user", cur.getString(cur.getColumnIndex("user_name")));
                    obj.put("bookId", bid);
                    obj.put("readChapter", cur.getInt(cur.getColumnIndex("curChapIndex")));
                    obj.put("readPosition", cur.getString(cur.getColumnIndex("readposition")));
                    obj.put("readPercent", cur.getFloat(cur.getColumnIndex("readpercent")));
                    obj.put("updateTime", cur.getLong(cur.getColumnIndex("action_timestamp")));
                    obj.put("bookFileType", cur.getInt(cur.getColumnIndex("type")));
                    obj.put("bookType", cur.getInt(cur.getColumnIndex("book_category_type")));
                    obj.put("type", cur.getInt(cur.getColumnIndex("action_type")));
                    postArray.put(obj);
                }
            }

            if (postArray.length() > 0) {
                // The builder holds each sent row's id followed by a comma, for example "12,15,".
                // Dropping the last character gives "12,15". This runs only when at least one row
                // was added, so the builder is never empty here.
                postData.put("primary_keyId", builder.deleteCharAt(builder.length() - 1));
                postData.put("post_data", postArray);
            }

            setTransactionSuccessful();
        } catch (Exception ex) {
            ignorePath("查询时Exception: " + ex.toString());
        } finally {
            endTransaction();
            Util.close(cur);
        }
        // The keys are set only after the loop, so an exception while reading rows leaves postData
        // empty.
        return postData;
    }

    public ArrayList<BookHighLight> queryOldHighLightList(long bookid) {
        String where = " where bookid=" + bookid;
        Cursor c = null;
        ArrayList<BookHighLight> highlightList = null;
        try {
            if (isTBExist("paragrahIdea")) {
                // When paragrahIdea exists, only highlights whose chapterId is null or 0 are
                // returned, joined with any idea columns. Otherwise every highlight of the book is
                // returned.
                c = rawQuery("select * from (select * from highlight2 " + where + ") a left join paragrahIdea b on a.id=b.noteid where chapterId is null or chapterId=0 order by chapterId,paragraphId", null);
            } else {
                c = rawQuery("select * from highlight2 " + where, null);
            }
            // The list is created only after the query succeeds. A failed query therefore returns
            // null, while a book without highlights returns an empty list.
            highlightList = new ArrayList<BookHighLight>();
            while (c.moveToNext()) {
                BookHighLight hl = new BookHighLight();
                queryHighLight(hl, c);
                highlightList.add(hl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(c);
        }
        return highlightList;
    }

    public long queryNoteIdByUnique(String positionStart, String positionEnd) {
        BookHighLight hl = null;
        // The positionstart and positionend pair selects the highlight. The first match's idea
        // notesId is returned, or 0 when nothing matches or no idea is joined.
        String sql = "select * from (select * from highlight2 where positionstart = ? and positionend = ?) a left join paragrahIdea b on a.id=b.noteid";
        Cursor c = rawQuery(sql, new String[]{positionStart, positionEnd});
        if (c.moveToFirst()) {
            hl = new BookHighLight();
            queryHighLight(hl, c);
        }
        if (c != null) {
            c.close();
        }
        if (hl != null && hl.mIdea != null)
            return hl.mIdea.notesId;
        return 0;
    }

    public BookItem queryRecentReadBook() {
        BookItem bookItem = null;
        Cursor cursor = null;
        try {
            cursor = getInstance().execRawQuery("select * from booklist order by readlasttime desc");
            // The first row by readlasttime descending is the most recently read book. The result
            // is null when booklist is empty or the query fails.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                bookItem = new BookItem("");
                fillBookItemFromCursor(bookItem, cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bookItem;
    }


    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryShelfInFolderItemsByClass(String filterClass) {
        String sql = "select * from shelfitem where shelfItemClass== ? and shelfItemType == 3";
        Cursor c = rawQuery(sql, new String[]{filterClass});
        return c;
    }

    public String[] queryStoreBookIdsByClass(String itemClass) {
        // Only type 3 rows of the given class are read, joined to booklist by id and limited to
        // positive bookids.
        String sql = "select bookid from booklist x,shelfitem y where class== ? and shelfItemType == 3 and x.id = y.shelfItemId and bookid > 0";
        Cursor c = rawQuery(sql, new String[]{itemClass});
        String[] bookids = new String[0];
        // The result is never null. A null cursor or one with no rows gives a zero-length array.
        if (c == null || c.getCount() <= 0) {
            return bookids;
        }
        try {
            // The array is sized from getCount, so each row fills the next slot in cursor order.
            bookids = new String[c.getCount()];
            int index = 0;
            while (c.moveToNext()) {
                bookids[index] = String.valueOf(c.getInt(0));
                index++;
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return bookids;
    }

    public void resetTmpInsertBookIdAndPath(int bookid, String path) {
        if (PluginRely.isDebuggable()) {
            LOG.D("bk-exist", "resetTmpInsertBookIdAndPath：外界传入的bookid: " + bookid + "--path： " + (TextUtils.isEmpty(path) ? "empty" : path));
            LOG.D("bk-exist", "resetTmpInsertBookIdAndPath：内存持有的的临时加入书架 bookid: " + dbVersion + "--path： " + (TextUtils.isEmpty(tmpInsertBookPath) ? "empty" : tmpInsertBookPath));
        }
        // A bookid equal to dbVersion, or a path equal to the held path, resets the pending pair
        // to -1 and an empty string. With neither match the held values are left as they are.
        if (bookid == dbVersion) {
            setTmpInsertBookIdAndPath(-1, "");
            return;
        }
        if (!TextUtils.isEmpty(tmpInsertBookPath) && tmpInsertBookPath.equals(path)) {
            setTmpInsertBookIdAndPath(-1, "");
            return;
        }
    }

}
