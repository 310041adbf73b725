package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.text.TextUtils;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadHistoryItem;
import com.torbedor.iReader.tools.Util;
import java.util.ArrayList;

public class DBAdapter extends SqlDatabase {
    private static DBAdapter mInstance;
    /**
     * Each cached index starts at -1, which is below any valid cursor column index.
     */
    private static int cachedShelfItemIdIndex = -1;
    private static int cachedShelfItemOrderIndex = -1;
    private static int bookIdColumnIndex = -1;

    private static int bookExtraColumnIndex = -1;

    private static int cachedIndex9 = -1;
    private static int cachedChapIndex = -1;


    private static int cachedIndex14 = -1;
    private int dbVersion;
    private String tmpInsertBookPath;

    /**
     * Writes one shelf record row into table for a book that was just inserted. rowId is the
     * result of that insert, and a negative value means the insert failed, so no record is
     * written. Only the record columns are copied from values. Each row is stamped with the
     * server-or-phone time, action_type 1 and the current user name.
     */
    private void addShelfRecord(String table, ContentValues values, long rowId) {
        if (rowId < 0L) {
            Log("\u52a0\u5165\u4e66\u67b6\u6570\u636e\u5e93\u5f02\u5e38\uff0c\u4e0d\u6dfb\u52a0\u8fd9\u6761\u8bb0\u5f55");
            return;
        }
        // Tourists and sessions with an empty user name get no record. Rows are matched by
        // user_name when they are updated later, so these rows would have no owner.
        if (!checkAccount("\u5f53\u524d\u662f\u6e38\u5ba2\u8d26\u53f7\uff0c\u4e0d\u6dfb\u52a0\u8fd9\u6761\u8bb0\u5f55",
                "\u5f53\u524d\u8d26\u53f7\u610f\u5916\u4e22\u5931\uff0c\u4e0d\u6dfb\u52a0\u8fd9\u6761\u8bb0\u5f55")) {
            return;
        }
        ContentValues recordValues = new ContentValues();
        recordValues.put("path", values.getAsString("path"));
        recordValues.put("bookid", values.getAsInteger("bookid"));
        recordValues.put("name", values.getAsString("name"));
        recordValues.put("readposition", values.getAsString("readposition"));
        recordValues.put("readpercent", values.getAsFloat("readpercent"));
        recordValues.put("curChapIndex", values.getAsInteger("curChapIndex"));
        recordValues.put("action_timestamp", Long.valueOf(Util.getServerTimeOrPhoneTime()));
        // A missing type is stored as 24, and that default also feeds the category rule below,
        // which then gives 1 unless the cartoon check says otherwise.
        Integer type = values.getAsInteger("type");
        if (type == null) {
            type = 24;
        }
        recordValues.put("type", Integer.valueOf(type.intValue()));
        // Type 26 maps to category 3 and every other type maps to 1. The cartoon check on the next
        // statement overrides both with 2.
        int categoryType = type.intValue() == 26 ? 3 : 1;
        // The downtotalsize key may be absent from values, and then only type decides the
        // category. For example, type 26 with no downtotalsize gives 3, while type 26 with a size
        // that isCartoon accepts gives 2.
        Integer downTotalSize = values.getAsInteger("downtotalsize");
        recordValues.put("book_category_type",
                Integer.valueOf(downTotalSize != null && CartoonUtils.isCartoon(downTotalSize.intValue()) ? 2 : categoryType));
        recordValues.put("action_type", Integer.valueOf(1));
        recordValues.put("user_name", Account.getInstance().getUserName());
        insertRow(table, recordValues);
    }

    /**
     * Rewrites every record row for this book's path and the current user. A null item or a
     * tourist session changes nothing. action_timestamp and action_type keep their stored values,
     * and path and user_name are only used for matching.
     */
    private void updateShelfRecord(BookItem item) {
        if (item == null) {
            return;
        }
        if (MineRely.isTourist()) {
            Log("\u6e38\u5ba2\u8d26\u53f7\u4e0d\u66f4\u65b0\u6570\u636e");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("bookid", Integer.valueOf(item.mBookID));
        values.put("name", item.mName);
        values.put("readposition", item.mReadPosition);
        values.put("readpercent", Float.valueOf(item.mReadPercent));
        values.put("curChapIndex", Integer.valueOf(item.mCurChapIndex));
        values.put("type", Integer.valueOf(item.mType));
        // Same category rule as in addShelfRecord, except that the cartoon check always runs here
        // because the size comes straight from the item.
        int categoryType = item.mType == 26 ? 3 : 1;
        values.put("book_category_type",
                Integer.valueOf(CartoonUtils.isCartoon(item.mDownTotalSize) ? 2 : categoryType));
        // recordlist has no unique constraint on path, so this may update several rows.
        // String.valueOf turns a null path or user name into the text "null", so the where
        // arguments themselves are never null.
        updateRecordList(values, "path = ? and user_name = ?",
                new String[]{String.valueOf(item.mFile), String.valueOf(Account.getInstance().getUserName())});
    }

    /**
     * Maps a BookItem onto booklist column names as declared in getSQLCreateBookList, and a key
     * that matches no column makes the write fail. id is left out so that the autoincrement key is
     * assigned on insert. Boolean fields are stored by SQLite as 1 or 0 in their integer columns.
     * pinyin holds getPinYin() and ext_txt3 holds getPinYinALL().
     */
    private ContentValues buildBookValues(BookItem item) {
        ContentValues values = new ContentValues();
        values.put("name", item.mName);
        values.put("path", item.mFile);
        values.put("type", Integer.valueOf(item.mType));
        values.put("coverpath", item.mCoverPath);
        values.put("coverusedef", Boolean.valueOf(item.mIsUserDefCover));
        values.put("charset", item.mCharset);
        values.put("pinyin", item.getPinYin());
        values.put("readposition", item.mReadPosition);
        values.put("readpercent", Float.valueOf(item.mReadPercent));
        values.put("readlasttime", Long.valueOf(item.mReadTime));
        values.put("readtotaltime", item.mReadPosition);
        values.put("readsummary", item.mReadSumary);
        values.put("readzoom", Integer.valueOf(item.mReadZoom));
        values.put("readoffsetx", Float.valueOf(item.mReadOffsetX));
        values.put("readoffsety", Float.valueOf(item.mReadOffsetY));
        values.put("author", item.mAuthor);
        values.put("bookid", Integer.valueOf(item.mBookID));
        values.put("isbn", item.mISBN);
        values.put("pubisher", item.mPublisher);
        values.put("publishdate", item.mDRMToken);
        values.put("class", item.mClass);
        values.put("tags", item.mTags);
        values.put("downstatus", Integer.valueOf(item.mDownStatus));
        values.put("downtotalsize", Integer.valueOf(item.mDownTotalSize));
        values.put("downurl", item.mDownUrl);
        values.put("shelfcandel", Boolean.valueOf(item.mIsDeleteable));
        values.put("shelfweight", Integer.valueOf(item.mShelfOrderWeight));
        values.put("shelfhide", Boolean.valueOf(item.mShelfHide));
        values.put("newchapcount", Integer.valueOf(item.mNewChapCount));
        values.put("autoorder", Integer.valueOf(item.mAutoOrder));
        values.put("bookstatus", Integer.valueOf(item.mBookOverStatus));
        values.put("ext_txt3", item.getPinYinALL());
        values.put("tatalChapCount", Integer.valueOf(item.mTotalChapCount));
        values.put("curChapIndex", Integer.valueOf(item.mCurChapIndex));
        values.put("hasRead", Integer.valueOf(item.mHasRead));
        values.put("ext_txt2", item.mPicUrl);
        values.put("ext_int1", Integer.valueOf(item.mBookSrc));
        return values;
    }

    /**
     * Maps a ReadHistoryItem onto row values. uniqueid is computed by getUniqueId() and is not
     * read from a stored field.
     */
    private ContentValues buildReadHistoryValues(ReadHistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("uniqueid", item.getUniqueId());
        values.put("userid", item.userId);
        values.put("bookid", Integer.valueOf(item.bookId));
        values.put("name", item.name);
        values.put("type", Integer.valueOf(item.type));
        values.put("path", item.path);
        values.put("coverpath", item.coverPath);
        values.put("currentchapterid", Integer.valueOf(item.chapterId));
        values.put("currentchapterindex", Integer.valueOf(item.chapterIndex));
        values.put("currentchaptername", item.chapterName);
        values.put("readlasttime", Long.valueOf(item.readTime));
        values.put("ext_int1", Integer.valueOf(item.extInt1));
        values.put("ext_txt1", item.extTxt1);
        return values;
    }

    /**
     * Item type 2 is ordered by its class name, any other type by its id.
     */
    private void updateShelfOrder(int itemType, long id, String className, int order) {
        if (itemType == 2) {
            updateShelfOrderByClass(className, order);
        } else {
            updateShelfOrderById(id, order);
        }
    }

    /**
     * Returns false and logs the matching message for a tourist or a missing user name.
     */
    private boolean checkAccount(String touristMsg, String noUserMsg) {
        // The tourist check runs first, so a tourist with an empty user name logs only touristMsg.
        if (MineRely.isTourist()) {
            Log(touristMsg);
            return false;
        }
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            Log(noUserMsg);
            return false;
        }
        return true;
    }

    /**
     * Lazily creates the single adapter. The second null check inside the lock keeps two threads
     * that both saw null from each building one.
     */
    public static DBAdapter getInstance() {
        if (mInstance == null) {
            synchronized (DBAdapter.class) {
                if (mInstance == null) {
                    mInstance = new DBAdapter();
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds the create statement for the book_ext table. It holds one resource row keyed by
     * book_list_id, whose value SQLite assigns when none is given, plus ten spare text columns.
     */
    public static String getSQLCreateMagazine() {
        ArrayList<ColumnDef> columnLists = new ArrayList<ColumnDef>();
        columnLists.add(new ColumnDef("book_list_id", "integer primary key"));
        columnLists.add(new ColumnDef("resource_id", "integer"));
        columnLists.add(new ColumnDef("resource_type", "integer"));
        columnLists.add(new ColumnDef("resource_version", "integer"));
        columnLists.add(new ColumnDef("resource_name", "text"));
        /************* 自定义字段 ************/
        columnLists.add(new ColumnDef("item_ext_txt1", "text"));
        columnLists.add(new ColumnDef("item_ext_txt2", "text"));
        columnLists.add(new ColumnDef("item_ext_txt3", "text"));
        columnLists.add(new ColumnDef("item_ext_txt4", "text"));
        columnLists.add(new ColumnDef("item_ext_txt5", "text"));
        columnLists.add(new ColumnDef("item_ext_txt6", "text"));
        columnLists.add(new ColumnDef("item_ext_txt7", "text"));
        columnLists.add(new ColumnDef("item_ext_txt8", "text"));
        columnLists.add(new ColumnDef("item_ext_txt9", "text"));
        columnLists.add(new ColumnDef("item_ext_txt10", "text"));

        // Every builder below follows this pattern. Each non-null definition is written as name, a
        // space and type, with a comma only when the entry is not the last index, so three
        // definitions give "a x,b y,c z". "if not exists" makes rerunning the statement a no-op
        // once the table exists.
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append("book_ext");
        sb.append(" (");
        int listSize = columnLists.size();
        for (int i = 0; i < listSize; i++) {
            ColumnDef cd = columnLists.get(i);
            if (cd != null) {
                sb.append(cd.first);
                sb.append(" ");
                sb.append(cd.second);
                if (i != listSize - 1) {
                    sb.append(",");
                }
            }
        }

        sb.append(");");
        return sb.toString();
    }

    /**
     * Builds the dramaitem table. drama_id is UNIQUE, so inserting a second row with the same
     * drama_id breaks the constraint, and how that conflict is handled depends on the insert call
     * used.
     */
    public static String createDramaFAVSQL() {
        ArrayList<ColumnDef> dramaColumdef = new ArrayList<ColumnDef>();
        dramaColumdef.add(new ColumnDef("id", "integer primary key autoincrement"));
        dramaColumdef.add(new ColumnDef("drama_id", "integer UNIQUE"));
        dramaColumdef.add(new ColumnDef("short_play_name", "text"));
        dramaColumdef.add(new ColumnDef("total_count", "integer"));
        dramaColumdef.add(new ColumnDef("current_count", "integer"));
        dramaColumdef.add(new ColumnDef("url", "integer"));
        dramaColumdef.add(new ColumnDef("drama_status", "integer"));
        dramaColumdef.add(new ColumnDef("shelfItemType", "integer"));
        dramaColumdef.add(new ColumnDef("shelfItemOrder", "integer"));
        dramaColumdef.add(new ColumnDef("drama_update_time", "integer"));

        dramaColumdef.add(new ColumnDef("drama_type", "integer"));

        dramaColumdef.add(new ColumnDef("item_ext_txt1", "text"));
        dramaColumdef.add(new ColumnDef("item_ext_txt2", "text"));
        dramaColumdef.add(new ColumnDef("item_ext_txt3", "text"));
        dramaColumdef.add(new ColumnDef("item_ext_txt4", "text"));
        dramaColumdef.add(new ColumnDef("item_ext_txt5", "text"));
        dramaColumdef.add(new ColumnDef("item_ext_txt6", "text"));
        dramaColumdef.add(new ColumnDef("item_ext_txt7", "text"));
        dramaColumdef.add(new ColumnDef("item_ext_txt8", "text"));
        dramaColumdef.add(new ColumnDef("item_ext_txt9", "text"));
        dramaColumdef.add(new ColumnDef("item_ext_txt10", "text"));

        StringBuilder dramaFAVSQL = new StringBuilder();
        dramaFAVSQL.append("create table if not exists ");
        dramaFAVSQL.append("dramaitem");
        dramaFAVSQL.append(" (");
        int listSize = dramaColumdef.size();
        for (int i = 0; i < listSize; i++) {
            ColumnDef cd = dramaColumdef.get(i);
            if (cd != null) {
                dramaFAVSQL.append(cd.first);
                dramaFAVSQL.append(" ");
                dramaFAVSQL.append(cd.second);
                if (i != listSize - 1) {
                    dramaFAVSQL.append(",");
                }
            }
        }
        dramaFAVSQL.append(");");
        return dramaFAVSQL.toString();
    }

    /**
     * Builds the booklist table. path is UNIQUE, so the schema allows one row per file path, and
     * id is assigned by autoincrement.
     */
    public static String getSQLCreateBookList() {
        ArrayList<ColumnDef> columnDefs = new ArrayList<ColumnDef>();
        columnDefs.add(new ColumnDef("id", "integer primary key autoincrement"));
        columnDefs.add(new ColumnDef("path", "text UNIQUE"));
        columnDefs.add(new ColumnDef("name", "text"));
        columnDefs.add(new ColumnDef("type", "text"));
        columnDefs.add(new ColumnDef("coverpath", "text"));
        columnDefs.add(new ColumnDef("coverusedef", "integer"));
        columnDefs.add(new ColumnDef("charset", "text"));
        columnDefs.add(new ColumnDef("pinyin", "text"));
        columnDefs.add(new ColumnDef("readposition", "text"));
        columnDefs.add(new ColumnDef("readpercent", "real"));
        columnDefs.add(new ColumnDef("readlasttime", "text"));
        columnDefs.add(new ColumnDef("readtotaltime", "integer"));
        columnDefs.add(new ColumnDef("readsummary", "text"));
        columnDefs.add(new ColumnDef("readzoom", "integer"));
        columnDefs.add(new ColumnDef("readoffsetx", "text"));
        columnDefs.add(new ColumnDef("readoffsety", "text"));
        columnDefs.add(new ColumnDef("author", "text"));
        columnDefs.add(new ColumnDef("bookid", "integer"));
        columnDefs.add(new ColumnDef("isbn", "text"));
        columnDefs.add(new ColumnDef("pubisher", "text"));
        columnDefs.add(new ColumnDef("publishdate", "text"));
        columnDefs.add(new ColumnDef("class", "text"));
        columnDefs.add(new ColumnDef("tags", "text"));
        columnDefs.add(new ColumnDef("downurl", "text"));
        columnDefs.add(new ColumnDef("downtotalsize", "integer"));
        columnDefs.add(new ColumnDef("shelfweight", "integer"));
        columnDefs.add(new ColumnDef("shelfcandel", "integer"));
        columnDefs.add(new ColumnDef("shelfhide", "integer"));
        columnDefs.add(new ColumnDef("downstatus", "integer"));
        columnDefs.add(new ColumnDef("newchapcount", "integer"));
        columnDefs.add(new ColumnDef("autoorder", "integer"));
        columnDefs.add(new ColumnDef("bookstatus", "integer"));
        columnDefs.add(new ColumnDef("ext_txt1", "text"));
        columnDefs.add(new ColumnDef("ext_txt2", "text"));
        columnDefs.add(new ColumnDef("ext_txt3", "text"));
        columnDefs.add(new ColumnDef("ext_int1", "integer"));
        columnDefs.add(new ColumnDef("ext_int2", "integer"));
        columnDefs.add(new ColumnDef("ext_int3", "integer"));

        StringBuilder sbSQLCreateBookList = new StringBuilder();
        sbSQLCreateBookList.append("create table if not exists ");
        sbSQLCreateBookList.append("booklist");
        sbSQLCreateBookList.append(" (");
        int listSize = columnDefs.size();
        for (int i = 0; i < listSize; i++) {
            ColumnDef cd = columnDefs.get(i);
            if (cd != null) {
                sbSQLCreateBookList.append(cd.first);
                sbSQLCreateBookList.append(" ");
                sbSQLCreateBookList.append(cd.second);
                if (i != listSize - 1) {
                    sbSQLCreateBookList.append(",");
                }
            }
        }
        sbSQLCreateBookList.append(");");
        return sbSQLCreateBookList.toString();
    }

    /**
     * Builds the highlight2 table. uniquecheck is UNIQUE and rejects a second highlight with the
     * same key. Each end of the range is kept both as text (positionstart/positionend) and as an
     * integer (positionstartL/positionendL).
     */
    public static String getSQLCreateHighLightList() {
        ArrayList<ColumnDef> columnDefs = new ArrayList<ColumnDef>();
        columnDefs.add(new ColumnDef("id", "integer primary key autoincrement"));
        columnDefs.add(new ColumnDef("bookid", "integer"));
        columnDefs.add(new ColumnDef("uniquecheck", "text UNIQUE"));
        columnDefs.add(new ColumnDef("summary", "text"));
        columnDefs.add(new ColumnDef("remark", "text"));
        columnDefs.add(new ColumnDef("style", "integer"));
        columnDefs.add(new ColumnDef("color", "integer"));
        columnDefs.add(new ColumnDef("positionstart", "text"));
        columnDefs.add(new ColumnDef("positionend", "text"));
        columnDefs.add(new ColumnDef("positionstartL", "integer"));
        columnDefs.add(new ColumnDef("positionendL", "integer"));

        StringBuilder sbSQLCreateHighLightList = new StringBuilder();
        sbSQLCreateHighLightList.append("create table if not exists ");
        sbSQLCreateHighLightList.append("highlight2");
        sbSQLCreateHighLightList.append(" (");
        int listSize = columnDefs.size();
        for (int i = 0; i < listSize; i++) {
            ColumnDef cd = columnDefs.get(i);
            if (cd != null) {
                sbSQLCreateHighLightList.append(cd.first);
                sbSQLCreateHighLightList.append(" ");
                sbSQLCreateHighLightList.append(cd.second);
                if (i != listSize - 1) {
                    sbSQLCreateHighLightList.append(",");
                }
            }
        }
        sbSQLCreateHighLightList.append(");");
        return sbSQLCreateHighLightList.toString();
    }

    /**
     * recordlist puts no unique constraint on path or user_name, so repeated adds of one book
     * leave one row per add.
     */
    public static String getSQLCreateRecordList() {
        ArrayList<ColumnDef> columnDefs = new ArrayList<ColumnDef>();
        columnDefs.add(new ColumnDef("id", "integer primary key autoincrement"));
        columnDefs.add(new ColumnDef("path", "text"));
        columnDefs.add(new ColumnDef("bookid", "integer"));
        columnDefs.add(new ColumnDef("name", "text"));
        columnDefs.add(new ColumnDef("readposition", "text"));
        columnDefs.add(new ColumnDef("readpercent", "real"));
        columnDefs.add(new ColumnDef("curChapIndex", "integer"));
        columnDefs.add(new ColumnDef("action_timestamp", "text"));
        columnDefs.add(new ColumnDef("type", "text"));
        columnDefs.add(new ColumnDef("book_category_type", "integer"));
        columnDefs.add(new ColumnDef("action_type", "integer"));
        columnDefs.add(new ColumnDef("user_name", "text"));
        columnDefs.add(new ColumnDef("ext_txt1", "text"));
        columnDefs.add(new ColumnDef("ext_txt2", "text"));
        columnDefs.add(new ColumnDef("ext_txt3", "text"));
        columnDefs.add(new ColumnDef("ext_int1", "integer"));
        columnDefs.add(new ColumnDef("ext_int2", "integer"));
        columnDefs.add(new ColumnDef("ext_int3", "integer"));

        StringBuilder sbSQLCreateRecordList = new StringBuilder();
        sbSQLCreateRecordList.append("create table if not exists ");
        sbSQLCreateRecordList.append("recordlist");
        sbSQLCreateRecordList.append(" (");
        int listSize = columnDefs.size();
        for (int i = 0; i < listSize; i++) {
            ColumnDef cd = columnDefs.get(i);
            if (cd != null) {
                sbSQLCreateRecordList.append(cd.first);
                sbSQLCreateRecordList.append(" ");
                sbSQLCreateRecordList.append(cd.second);
                if (i != listSize - 1) {
                    sbSQLCreateRecordList.append(",");
                }
            }
        }
        sbSQLCreateRecordList.append(");");
        return sbSQLCreateRecordList.toString();
    }

    /**
     * Builds the marklist table. uniquecheck is UNIQUE, so a second mark with the same key is
     * rejected by the schema.
     */
    public static String getSQLCreateMarkList() {
        ArrayList<ColumnDef> columnDefs = new ArrayList<ColumnDef>();
        columnDefs.add(new ColumnDef("id", "integer primary key autoincrement"));
        columnDefs.add(new ColumnDef("uniquecheck", "text UNIQUE"));
        columnDefs.add(new ColumnDef("markbookid", "integer"));
        columnDefs.add(new ColumnDef("marksummary", "text"));
        columnDefs.add(new ColumnDef("markposition", "text"));
        columnDefs.add(new ColumnDef("markpercent", "text"));
        columnDefs.add(new ColumnDef("markstyle", "integer"));
        columnDefs.add(new ColumnDef("marktime", "text"));

        StringBuilder sbSQLCreateMarkList = new StringBuilder();
        sbSQLCreateMarkList.append("create table if not exists ");
        sbSQLCreateMarkList.append("marklist");
        sbSQLCreateMarkList.append(" (");
        int listSize = columnDefs.size();
        for (int i = 0; i < listSize; i++) {
            ColumnDef cd = columnDefs.get(i);
            if (cd != null) {
                sbSQLCreateMarkList.append(cd.first);
                sbSQLCreateMarkList.append(" ");
                sbSQLCreateMarkList.append(cd.second);
                if (i != listSize - 1) {
                    sbSQLCreateMarkList.append(",");
                }
            }
        }
        sbSQLCreateMarkList.append(");");
        return sbSQLCreateMarkList.toString();
    }

    public static String getSQLCreateHistoryList() {
        ArrayList<ColumnDef> columnDefs = new ArrayList<ColumnDef>();
        columnDefs.add(new ColumnDef("_id", "integer primary key autoincrement"));
        columnDefs.add(new ColumnDef("info", "text"));

        // With the two definitions above, the result is "create table if not exists history (_id
        // integer primary key autoincrement,info text);".
        StringBuilder sbSQLCreateHistoryList = new StringBuilder();
        sbSQLCreateHistoryList.append("create table if not exists ");
        sbSQLCreateHistoryList.append("history");
        sbSQLCreateHistoryList.append(" (");
        int listSize = columnDefs.size();
        for (int i = 0; i < listSize; i++) {
            ColumnDef cd = columnDefs.get(i);
            if (cd != null) {
                sbSQLCreateHistoryList.append(cd.first);
                sbSQLCreateHistoryList.append(" ");
                sbSQLCreateHistoryList.append(cd.second);
                if (i != listSize - 1) {
                    sbSQLCreateHistoryList.append(",");
                }
            }
        }
        sbSQLCreateHistoryList.append(");");
        return sbSQLCreateHistoryList.toString();
    }

    /**
     * Builds the download table. path is UNIQUE, so the schema allows one download row per target
     * path.
     */
    public static String getSQLCreateDownloadList() {
        ArrayList<ColumnDef> columnDefs = new ArrayList<ColumnDef>();
        columnDefs.add(new ColumnDef("_id", "integer primary key autoincrement"));
        columnDefs.add(new ColumnDef("type", "integer"));
        columnDefs.add(new ColumnDef("path", "text UNIQUE"));
        columnDefs.add(new ColumnDef("name", "text"));
        columnDefs.add(new ColumnDef("url", "text"));
        columnDefs.add(new ColumnDef("image_url", "text"));
        columnDefs.add(new ColumnDef("file_size", "integer"));
        columnDefs.add(new ColumnDef("status", "integer"));
        columnDefs.add(new ColumnDef("size_str", "text"));

        StringBuilder sbSQLCreateDownloadList = new StringBuilder();
        sbSQLCreateDownloadList.append("create table if not exists ");
        sbSQLCreateDownloadList.append("download");
        sbSQLCreateDownloadList.append(" (");
        int listSize = columnDefs.size();
        for (int i = 0; i < listSize; i++) {
            ColumnDef cd = columnDefs.get(i);
            if (cd != null) {
                sbSQLCreateDownloadList.append(cd.first);
                sbSQLCreateDownloadList.append(" ");
                sbSQLCreateDownloadList.append(cd.second);
                if (i != listSize - 1) {
                    sbSQLCreateDownloadList.append(",");
                }
            }
        }

        sbSQLCreateDownloadList.append(");");
        return sbSQLCreateDownloadList.toString();
    }

    /**
     * Builds the batchdownload table. No column besides id is unique, so the schema does not
     * reject repeated bookId and chapterId pairs.
     */
    public static String getSQLCreateBatchDownloadList() {
        ArrayList<ColumnDef> columnDefs = new ArrayList<>();
        columnDefs.add(new ColumnDef("id", "integer primary key autoincrement"));
        columnDefs.add(new ColumnDef("type", "integer"));
        columnDefs.add(new ColumnDef("bookId", "integer"));
        columnDefs.add(new ColumnDef("bookName", "text"));
        columnDefs.add(new ColumnDef("chapterId", "integer"));
        columnDefs.add(new ColumnDef("chapterName", "text"));
        columnDefs.add(new ColumnDef("status", "integer"));
        columnDefs.add(new ColumnDef("progress", "integer"));
        columnDefs.add(new ColumnDef("mediaFilePath", "text"));
        columnDefs.add(new ColumnDef("mediaUrl", "text"));
        columnDefs.add(new ColumnDef("mediaToken", "text"));
        columnDefs.add(new ColumnDef("tokenFilePath", "text"));
        columnDefs.add(new ColumnDef("fileSize", "integer"));

        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ");
        sql.append("batchdownload");
        sql.append(" (");
        int listSize = columnDefs.size();
        for (int i = 0; i < listSize; i++) {
            ColumnDef cd = columnDefs.get(i);
            if (cd != null) {
                sql.append(cd.first);
                sql.append(" ");
                sql.append(cd.second);
                if (i != listSize - 1) {
                    sql.append(",");
                }
            }
        }
        sql.append(");");
        return sql.toString();
    }

    /**
     * Builds the openmode table. bookId is not unique, so the schema alone does not limit a book
     * to one row.
     */
    public static String getSQLCreateOpenMode() {
        ArrayList<ColumnDef> columnDefs = new ArrayList<ColumnDef>();
        columnDefs.add(new ColumnDef("id", "integer primary key autoincrement "));
        columnDefs.add(new ColumnDef("bookId", "integer"));
        columnDefs.add(new ColumnDef("initialOpenType", "integer"));
        columnDefs.add(new ColumnDef("customOpenType", "integer"));
        columnDefs.add(new ColumnDef("readType", "integer"));
        columnDefs.add(new ColumnDef("screenMode", "integer"));

        StringBuilder sbSQLCreateOpenMode = new StringBuilder();
        sbSQLCreateOpenMode.append("create table if not exists ");
        sbSQLCreateOpenMode.append("openmode");
        sbSQLCreateOpenMode.append(" (");
        int listSize = columnDefs.size();
        for (int i = 0; i < listSize; i++) {
            ColumnDef cd = columnDefs.get(i);
            if (cd != null) {
                sbSQLCreateOpenMode.append(cd.first);
                sbSQLCreateOpenMode.append(" ");
                sbSQLCreateOpenMode.append(cd.second);
                if (i != listSize - 1) {
                    sbSQLCreateOpenMode.append(",");
                }
            }
        }
        sbSQLCreateOpenMode.append(");");
        return sbSQLCreateOpenMode.toString();
    }

    /**
     * One column definition. first is the column name and second is the SQL type and constraints,
     * and both are appended to the create statement exactly as given.
     */
    public static class ColumnDef {
        public String first;
        public String second;

        public ColumnDef(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

}
