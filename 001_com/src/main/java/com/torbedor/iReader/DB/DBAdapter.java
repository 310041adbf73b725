package com.torbedor.iReader.DB;

import android.content.ContentValues;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;

/**
 * Holds the table and column names, the raw shelf queries and the record writes for iReader.db,
 * plus the name and version of market.db.
 */
public class DBAdapter extends SqlDatabase {
    public static class ColumnDef {
        public String first;
        public String second;

        public ColumnDef(String f, String s) {
            this.first = f;
            this.second = s;
        }
    }

    public static final String DATABASE_MARKET_NAME = "market.db";
    public static final int DATABASE_MARKET_VER = 10;
    public static final String DATABASE_NAME = "iReader.db";
    public static final String DATABASE_NAME_OLD = "iReader";
    public static final int DATABASE_VER = 18;
    public static final String KEY_ACTION_TIMESTAMP = "action_timestamp";
    public static final String KEY_ACTION_TYPE = "action_type";
    public static final String KEY_ACTION_USERNAME = "user_name";
    public static final String KEY_AC_BOOKID = "bookId";
    public static final String KEY_AC_OPEN_TYPE_CUSTOM = "customOpenType";
    public static final String KEY_AC_OPEN_TYPE_INIT = "initialOpenType";
    public static final String KEY_AC_READ_TYPE = "readType";
    public static final String KEY_AC_SCREEN_MODE = "screenMode";
    /**
     * The QUERY_* strings spell these column names literally (coverpath, bookid, readpercent and
     * so on). Changing a KEY_BOOK_* value without the same edit there makes the queries and the
     * inserts disagree.
     */
    public static final String KEY_BOOK_AUTHOR = "author";
    public static final String KEY_BOOK_AUTO_ORDER = "autoorder";
    public static final String KEY_BOOK_CATEGORYID = "categoryId";
    public static final String KEY_BOOK_CATEGORYNAME = "categoryName";
    public static final String KEY_BOOK_CATEGORY_TYPE = "book_category_type";
    public static final String KEY_BOOK_CHARSET = "charset";
    public static final String KEY_BOOK_CLASS = "class";
    public static final String KEY_BOOK_COVER_PATH = "coverpath";
    public static final String KEY_BOOK_COVER_USE_DEF = "coverusedef";
    public static final String KEY_BOOK_CURRENT_CHAPTER_ID = "currentchapterid";
    public static final String KEY_BOOK_CURRENT_CHAPTER_INDEX = "currentchapterindex";
    public static final String KEY_BOOK_CURRENT_CHAPTER_NAME = "currentchaptername";
    public static final String KEY_BOOK_DOWN_STATUS = "downstatus";
    public static final String KEY_BOOK_DOWN_TOTAL_SIZE = "downtotalsize";
    public static final String KEY_BOOK_DOWN_URL = "downurl";
    /**
     * Several constants share one column name because they address different tables. These keys,
     * KEY_EXTRA_EXT_* and KEY_SHELF_ITEM_EXT* all map onto item_ext_txt*.
     */
    public static final String KEY_BOOK_EXT_EXT1 = "item_ext_txt1";
    public static final String KEY_BOOK_EXT_EXT10 = "item_ext_txt10";
    public static final String KEY_BOOK_EXT_EXT2 = "item_ext_txt2";
    public static final String KEY_BOOK_EXT_EXT3 = "item_ext_txt3";
    public static final String KEY_BOOK_EXT_EXT4 = "item_ext_txt4";
    public static final String KEY_BOOK_EXT_EXT5 = "item_ext_txt5";
    public static final String KEY_BOOK_EXT_EXT6 = "item_ext_txt6";
    public static final String KEY_BOOK_EXT_EXT7 = "item_ext_txt7";
    public static final String KEY_BOOK_EXT_EXT8 = "item_ext_txt8";
    public static final String KEY_BOOK_EXT_EXT9 = "item_ext_txt9";
    public static final String KEY_BOOK_EXT_ID = "resource_id";
    public static final String KEY_BOOK_EXT_ITEM_ID = "book_list_id";
    public static final String KEY_BOOK_EXT_NAME = "resource_name";
    public static final String KEY_BOOK_EXT_TYPE = "resource_type";
    public static final String KEY_BOOK_EXT_VERSION = "resource_version";
    /**
     * This value differs only by case from KEY_AC_BOOKID and KEY_IDEASWITCH_BOOKID ("bookId").
     * Keep each constant with the table it names.
     */
    public static final String KEY_BOOK_ID = "bookid";
    public static final String KEY_BOOK_ISBN = "isbn";
    public static final String KEY_BOOK_NAME = "name";
    public static final String KEY_BOOK_NEW_CHAP_COUNT = "newchapcount";
    public static final String KEY_BOOK_PATH = "path";
    public static final String KEY_BOOK_PINYIN = "pinyin";
    public static final String KEY_BOOK_PUBLISHER = "pubisher";
    public static final String KEY_BOOK_PUBLISHERID = "publisherId";
    public static final String KEY_BOOK_PUBLISH_Date = "publishdate";
    public static final String KEY_BOOK_READ_LAST_TIME = "readlasttime";
    public static final String KEY_BOOK_READ_OFFSET_X = "readoffsetx";
    public static final String KEY_BOOK_READ_OFFSET_Y = "readoffsety";
    public static final String KEY_BOOK_READ_PERCENT = "readpercent";
    public static final String KEY_BOOK_READ_POSITION = "readposition";
    public static final String KEY_BOOK_READ_SUMMARY = "readsummary";
    public static final String KEY_BOOK_READ_TOTAL_TIME = "readtotaltime";
    public static final String KEY_BOOK_READ_ZOOM = "readzoom";
    public static final String KEY_BOOK_SHELF_CAN_DEL = "shelfcandel";
    public static final String KEY_BOOK_SHELF_HIDE = "shelfhide";
    public static final String KEY_BOOK_SHELF_WEIGHT = "shelfweight";
    public static final String KEY_BOOK_STATUS = "bookstatus";
    public static final String KEY_BOOK_TAGS = "tags";
    public static final String KEY_BOOK_TYPE = "type";
    public static final String KEY_CUR_CHAP_INDEX = "curChapIndex";
    public static final String KEY_CUR_CHAP_NAME = "curChapName";
    public static final String KEY_DOWNLOAD_FILE_SIZE = "file_size";
    /**
     * "_id" is also used by KEY_HISTORY_ID and KEY_ID_AS. KEY_ID_AS matches the "id AS _id" alias
     * the shelf queries give booklist.id.
     */
    public static final String KEY_DOWNLOAD_ID = "_id";
    public static final String KEY_DOWNLOAD_IMAGE_URL = "image_url";
    public static final String KEY_DOWNLOAD_PATH_NAME = "path";
    public static final String KEY_DOWNLOAD_SHOW_NAME = "name";
    public static final String KEY_DOWNLOAD_SIZE_STR = "size_str";
    public static final String KEY_DOWNLOAD_STATUS = "status";
    public static final String KEY_DOWNLOAD_TYPE = "type";
    public static final String KEY_DOWNLOAD_URL = "url";
    public static final String KEY_EXTRA_EXT_EXT1 = "item_ext_txt1";
    public static final String KEY_EXTRA_EXT_EXT2 = "item_ext_txt2";
    public static final String KEY_EXTRA_EXT_EXT3 = "item_ext_txt3";
    public static final String KEY_EXTRA_EXT_EXT4 = "item_ext_txt4";
    public static final String KEY_EXT_DATE = "time";
    public static final String KEY_EXT_INT1 = "ext_int1";
    public static final String KEY_EXT_INT2 = "ext_int2";
    public static final String KEY_EXT_INT3 = "ext_int3";
    public static final String KEY_EXT_PARAMS1 = "params1";
    public static final String KEY_EXT_PARAMS10 = "params10";
    public static final String KEY_EXT_PARAMS2 = "params2";
    public static final String KEY_EXT_PARAMS3 = "params3";
    public static final String KEY_EXT_PARAMS4 = "params4";
    public static final String KEY_EXT_PARAMS5 = "params5";
    public static final String KEY_EXT_PARAMS6 = "params6";
    public static final String KEY_EXT_PARAMS7 = "params7";
    public static final String KEY_EXT_PARAMS8 = "params8";
    public static final String KEY_EXT_PARAMS9 = "params9";
    public static final String KEY_EXT_TXT1 = "ext_txt1";
    public static final String KEY_EXT_TXT2 = "ext_txt2";
    public static final String KEY_EXT_TXT3 = "ext_txt3";
    public static final String KEY_EXT_UNIQUECHECK = "uniquecheck";
    public static final String KEY_FAV_DRAMA_COVER_URL = "url";
    public static final String KEY_FAV_DRAMA_CURRENT_EPISODE = "current_count";
    public static final String KEY_FAV_DRAMA_ID = "drama_id";
    public static final String KEY_FAV_DRAMA_NAME = "short_play_name";
    public static final String KEY_FAV_DRAMA_STATUS = "drama_status";
    public static final String KEY_FAV_DRAMA_TOTAL_EPISODE = "total_count";
    public static final String KEY_FAV_DRAMA_TYPE = "drama_type";
    public static final String KEY_FAV_DRAMA_UPDATE_TIME = "drama_update_time";
    public static final String KEY_HAS_READ = "hasRead";
    public static final String KEY_HAS_SHOW_FIRST_COIN = "hasChapShowFirstCoin";
    public static final String KEY_HIGHLIGHT_COLOR = "color";
    public static final String KEY_HIGHLIGHT_POSITION_E = "positionend";
    public static final String KEY_HIGHLIGHT_POSITION_E_LONG = "positionendL";
    public static final String KEY_HIGHLIGHT_POSITION_S = "positionstart";
    public static final String KEY_HIGHLIGHT_POSITION_S_LONG = "positionstartL";
    public static final String KEY_HIGHLIGHT_REMARK = "remark";
    public static final String KEY_HIGHLIGHT_STYLE = "style";
    public static final String KEY_HIGHLIGHT_SUMMARY = "summary";
    public static final String KEY_HISTORY_ID = "_id";
    public static final String KEY_HISTORY_INFO = "info";
    public static final String KEY_ID = "id";
    public static final String KEY_IDEASWITCH_BOOKID = "bookId";
    public static final String KEY_IDEASWITCH_EXT1 = "ext1";
    public static final String KEY_IDEASWITCH_EXT2 = "ext2";
    public static final String KEY_IDEASWITCH_SWITCH = "switch";
    public static final String KEY_ID_AS = "_id";
    public static final String KEY_IS_LAST_READ_STATUS_TTS = "isLastReadStatusTTS";
    public static final String KEY_MARK_BOOK_ID = "markbookid";
    public static final String KEY_MARK_READ_PERCENT = "markpercent";
    public static final String KEY_MARK_READ_POSITION = "markposition";
    public static final String KEY_MARK_STYLE = "markstyle";
    public static final String KEY_MARK_SUMMARY = "marksummary";
    public static final String KEY_MARK_TIME = "marktime";
    public static final String KEY_MARK_UNIQUECHECK = "uniquecheck";
    public static final String KEY_OLD_AUTHOR = "author";
    public static final String KEY_OLD_CHARSET = "charset";
    public static final String KEY_OLD_CLASS = "class";
    public static final String KEY_OLD_COVER = "cover";
    public static final String KEY_OLD_DL_BOOKID = "downLoadBookId";
    public static final String KEY_OLD_DL_FILELENGTH = "downLoadFileLength";
    public static final String KEY_OLD_DL_FILENAME = "downLoadFileName";
    public static final String KEY_OLD_DL_SHOWNAME = "downLoadShowName";
    public static final String KEY_OLD_DL_URL = "downLoadUrl";
    public static final String KEY_OLD_ENABLE_SETTING = "enable_setting";
    public static final String KEY_OLD_EXTRA_STRING_DATA = "extra_string_data";
    public static final String KEY_OLD_FLOAT_DATA = "float_data";
    public static final String KEY_OLD_FLOAT_DATA1 = "float_data1";
    public static final String KEY_OLD_FLOAT_DATA2 = "float_data2";
    public static final String KEY_OLD_FLOAT_DATA3 = "float_data3";
    public static final String KEY_OLD_ID = "id";
    public static final String KEY_OLD_IS_DOWNLOAD = "long_data3";
    public static final String KEY_OLD_LAST_DATE = "last_date";
    public static final String KEY_OLD_LAST_PAGE = "last_page";
    public static final String KEY_OLD_LAST_PAGE_TITLE = "last_page_title";
    public static final String KEY_OLD_LAST_STR_DATA = "last_str_data";
    public static final String KEY_OLD_LONG_DATA = "long_data";
    public static final String KEY_OLD_LONG_DATA1 = "long_data1";
    public static final String KEY_OLD_LONG_DATA2 = "long_data2";
    public static final String KEY_OLD_LONG_DATA4 = "long_data4";
    public static final String KEY_OLD_LONG_DATA5 = "long_data5";
    public static final String KEY_OLD_LONG_DATA6 = "long_data6";
    public static final String KEY_OLD_NAME = "name";
    public static final String KEY_OLD_PATH = "path";
    public static final String KEY_OLD_TYPE = "type";
    public static final String KEY_RECORD_LIST_POST_DATA = "post_data";
    public static final String KEY_RECORD_LIST_PRIMARY_KEYID = "primary_keyId";
    public static final String KEY_SHELF_ITEM_CLASS = "shelfItemClass";
    public static final String KEY_SHELF_ITEM_EXT1 = "item_ext_txt1";
    public static final String KEY_SHELF_ITEM_EXT10 = "item_ext_txt10";
    public static final String KEY_SHELF_ITEM_EXT2 = "item_ext_txt2";
    public static final String KEY_SHELF_ITEM_EXT3 = "item_ext_txt3";
    public static final String KEY_SHELF_ITEM_EXT4 = "item_ext_txt4";
    public static final String KEY_SHELF_ITEM_EXT5 = "item_ext_txt5";
    public static final String KEY_SHELF_ITEM_EXT6 = "item_ext_txt6";
    public static final String KEY_SHELF_ITEM_EXT7 = "item_ext_txt7";
    public static final String KEY_SHELF_ITEM_EXT8 = "item_ext_txt8";
    public static final String KEY_SHELF_ITEM_EXT9 = "item_ext_txt9";
    public static final String KEY_SHELF_ITEM_ID = "shelfItemId";
    public static final String KEY_SHELF_ITEM_ORDER = "shelfItemOrder";
    public static final String KEY_SHELF_ITEM_ORDER_IN_FOLDER = "shelfItemOrderInFolder";
    public static final String KEY_SHELF_ITEM_TYPE = "shelfItemType";
    public static final String KEY_SIGN_ACCUMULATE_TIMES = "accumulate_times";
    public static final String KEY_SIGN_CONSEC_TIMES = "consec_times";
    public static final String KEY_SIGN_CURRENT_TS = "current_ts";
    public static final String KEY_SIGN_DATE = "signdate";
    public static final String KEY_SIGN_EXPIRED = "expired";
    public static final String KEY_SIGN_EXT1 = "ext1";
    public static final String KEY_SIGN_EXT2 = "ext2";
    public static final String KEY_SIGN_ISSIGNED = "is_signed";
    public static final String KEY_SIGN_RESIGNABLE_TIMES = "resignable_times";
    public static final String KEY_SIGN_TEXT = "text";
    public static final String KEY_SIGN_TODAY_GIFT = "today_gift";
    public static final String KEY_SIGN_URL = "signurl";
    public static final String KEY_SIGN_USERID = "userid";
    public static final String KEY_TOTAL_CHAP_COUNT = "tatalChapCount";
    public static final String KEY_TXT_BOOKNAME = "bookname";
    public static final String KEY_TXT_USERNAME = "username";
    public static final String KEY_UNIQUE_ID = "uniqueid";
    /**
     * Callers must bind exactly six class values. Rows whose class is null are returned as well.
     * Books of type 13 are left out, only books with a matching shelfitem row appear, and results
     * are ordered by shelfItemOrder.
     */
    public static String QUERY_ALL_BOOK_WITHOUT_CATEGORY =
            "select id AS _id,name,path,coverpath,bookid,coverusedef,type,downstatus,downurl,downtotalsize,shelfweight,shelfcandel,shelfhide,newchapcount,autoorder,readlasttime,readpercent,class,bookstatus,author,readsummary,pinyin,readposition,ext_txt3,ext_int1,shelfItemOrder,shelfItemOrderInFolder from booklist x,shelfitem y where type <> 13 and  ( class in (?,?,?,?,?,?) or class is null ) and x.id == y.shelfItemId order by shelfItemOrder";
    /**
     * This ends with "x.id == " and has no placeholder, so callers append the id text themselves.
     * Its column list puts curChapIndex after bookstatus, so column positions from the other two
     * queries do not apply here.
     */
    public static String QUERY_BOOK_WITH_HOLDER =
            "select id AS _id,name,path,coverpath,bookid,coverusedef,type,downstatus,downurl,downtotalsize,shelfweight,shelfcandel,shelfhide,newchapcount,autoorder,readlasttime,readpercent,class,bookstatus,curChapIndex,author,readsummary,pinyin,readposition,ext_txt3,ext_int1, y.shelfItemOrder, y.shelfItemOrderInFolder from booklist x,shelfitem y where  x.id == y.shelfItemId and x.id == ";
    /**
     * Takes one class value and keeps only shelf items of type 3. "group by id" collapses repeated
     * join rows to one row per book, and results follow shelfItemOrderInFolder.
     */
    public static String QUERY_SHELFITEM_BOOKS =
            "select id AS _id,name,path,coverpath,bookid,coverusedef,type,downstatus,downurl,downtotalsize,shelfweight,shelfcandel,shelfhide,newchapcount,autoorder,readlasttime,readpercent,class,bookstatus,author,readsummary,pinyin,readposition,ext_txt3,ext_int1,shelfItemOrder,shelfItemOrderInFolder from booklist x,shelfitem y where class == ? and shelfItemType == 3 and x.id = y.shelfItemId group by id order by shelfItemOrderInFolder";
    public static final int RECORD_ACTION_TYPE_ADD = 1;
    public static final int RECORD_ACTION_TYPE_DELETE = 2;
    /**
     * The upper bound on rows read from the record list in one query.
     */
    public static final int RECORD_LIST_QUERY_LIMIT_COUNT = 200;
    public static int STATIC_KEY_SHELF_ITEM_CLASS = -1;
    public static int STATIC_KEY_SHELF_ITEM_ID = -1;
    public static int STATIC_KEY_SHELF_ITEM_ORDER = -1;
    public static int STATIC_KEY_SHELF_ITEM_ORDER_IN_FOLDER = -1;
    public static int STATIC_KEY_SHELF_ITEM_TYPE = -1;
    public static final String TABLENAME_BATCHDOWNLOAD = "batchdownload";
    public static final String TABLENAME_BOOKHISTORY = "bookhistory";
    public static final String TABLENAME_BOOKLIST = "booklist";
    public static final String TABLENAME_BOOKREADHISTORY = "bookreadhistory";
    public static final String TABLENAME_BOOK_EXT = "book_ext";
    public static final String TABLENAME_DOWNLOAD = "download";
    public static final String TABLENAME_DRAMAITEM = "dramaitem";
    public static final String TABLENAME_DRM = "drm";
    public static final String TABLENAME_EDITOR_EMOT = "zyeditoremot";
    public static final String TABLENAME_EDITOR_PACK = "zyeditorpack";
    public static final String TABLENAME_EXTRA = "extra";
    public static final String TABLENAME_HIGHLIGHT = "highlight2";
    public static final String TABLENAME_HISTORY = "history";
    public static final String TABLENAME_MARKLIST = "marklist";
    public static final String TABLENAME_OPEN_MODE_AC = "openmode";
    public static final String TABLENAME_RECORDLIST = "recordlist";
    public static final String TABLENAME_SHELFITEM = "shelfitem";
    public static final String TABLENAME_SIGN = "sign";
    public static final String TABLENAME_TXTUPLOAD = "txtupload";
    public static final String TAG = "DBAdapter";
    public static final int WEIGHT_BOOK_NET = -1000;
    private static DBAdapter instance;
    private static int bookExtraColumnIndex = -1;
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
    private IreaderDbHelper dbHelper;
    private int dbVersion;
    private String tmpInsertBookPath;

    /**
     * The constructor is private, so only code in this class creates instances. Every construction
     * runs init().
     */
    private DBAdapter() {
        init();
    }

    /**
     * Adds one delete-action row for item. The row holds its path, id, name, reading position,
     * percent, chapter index, type and derived category, with a timestamp and the current user
     * name.
     */
    private void addDeleteRecord(BookItem item) {
        // A null item means the shelf lookup found nothing to delete. Only a log line is written
        // and no record is added.
        if (item == null) {
            ignorePath("触发了一次删除，异常：没有从书架数据库查到删除的内容，不加入记录");
            return;
        }
        // Nothing is recorded unless checkAccountValid returns true. The two strings passed to it
        // describe skipping a guest account and skipping an account that has gone missing.
        if (!checkAccountValid("当前是游客账号，不添加这条删除记录", "当前账号意外丢失，不添加这条删除记录")) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_BOOK_PATH, item.mFile);
        contentValues.put(KEY_BOOK_ID, Integer.valueOf(item.mBookID));
        // These literal keys equal KEY_BOOK_NAME, KEY_BOOK_READ_POSITION, KEY_CUR_CHAP_INDEX and
        // KEY_BOOK_TYPE. A change to those constants does not reach these lines, so both must be
        // edited together.
        contentValues.put("name", item.mName);
        contentValues.put("readposition", item.mReadPosition);
        contentValues.put(KEY_BOOK_READ_PERCENT, item.mReadPercent);
        contentValues.put("curChapIndex", Integer.valueOf(item.mCurChapIndex));
        // The action time comes from server time or device time, so records are ordered by
        // whichever clock answered.
        contentValues.put(KEY_ACTION_TIMESTAMP, Long.valueOf(Util.getServerTimeOrPhoneTime()));
        contentValues.put("type", Integer.valueOf(item.mType));
        // Category defaults to 1, and type 26 sets it to 3. The cartoon check runs afterwards and
        // wins. For example, type 26 with a cartoon size gives 2, type 26 otherwise gives 3, and
        // any other non-cartoon book gives 1.
        int category = 1;
        if (item.mType == 26) {
            category = 3;
        }
        // This test uses mDownTotalSize, not mType, so it must stay after the type check to keep
        // its precedence.
        if (CartoonUtils.isCartoonBook(item.mDownTotalSize)) {
            category = 2;
        }
        contentValues.put(KEY_BOOK_CATEGORY_TYPE, Integer.valueOf(category));
        // Marks the row as a delete (2), as opposed to RECORD_ACTION_TYPE_ADD (1).
        contentValues.put(KEY_ACTION_TYPE, (int) RECORD_ACTION_TYPE_DELETE);
        // The row carries the user name current at call time. It is read only after the account
        // check above has passed.
        contentValues.put(KEY_ACTION_USERNAME, Account.getInstance().getUserName());
        insertRecordWithLog(null, contentValues);
    }

}
