/*
 * Keeps the reader's local shelf in SQLite: book rows in booklist, their placement in shelfitem
 * and magazine links in book_ext, plus bookmarks, highlights, read history, dramas, open modes and
 * download tables. getInstance builds the one adapter, which opens the writable database, and the
 * static builders return the create-table SQL. Writes go through overridden insert, update and
 * delete, which swallow errors and notify BookshelfSyncManager when shelf or drama tables change.
 * Shelf order is an integer where smaller sorts first, so new items take the current first order
 * minus one. Booklist inserts and deletions also leave add or delete rows in recordlist for a
 * signed-in account.
 */
package com.torbedor.iReader.DB;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.idea.ParagraphIdeaDao;
import com.torbedor.iReader.Entrance.WeixinEntranceHandler;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookDownloadInfo;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookSourceManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.FolderInfo;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.cartoon.CartoonOpenMode;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.idea.bean.ParagraphIdeaSet;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.online.History;
import com.torbedor.iReader.online.OnlineInfo;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.search.BookExtraInfo;
import com.torbedor.iReader.read.Book.BookHistory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.ReadHistoryItem;
import com.torbedor.iReader.read.chap.BookUpdateItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.task.AddBookShelfTaskReporter;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances come only from getInstance through the private constructor, and close resets the
 * shared reference so that the next getInstance opens the database again. Methods take either a
 * booklist row id (the id column, which is also stored as shelfitem.shelfItemId,
 * book_ext.book_list_id and highlight2.bookid) or an online book id (the bookid column). Parameter
 * names do not reliably say which one is meant, so read the where clause before passing a value.
 */
public class DBAdapter extends SqlDatabase {
    /**
     * Pairs a column name (first) with its SQL type and constraints (second). Each create-table
     * builder appends the pair as "first second" and puts a comma after every pair except the one
     * at the last index, so the list order is the column order of the created table.
     */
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
    /**
     * Column-name constants. Several of them share the same text, for example KEY_BOOK_EXT_EXT1,
     * KEY_EXTRA_EXT_EXT1 and KEY_SHELF_ITEM_EXT1 are all item_ext_txt1, because different tables
     * reuse the same column names. A constant therefore names a column only together with the
     * table it is used on.
     */
    public static final String KEY_ACTION_TIMESTAMP = "action_timestamp";
    public static final String KEY_ACTION_TYPE = "action_type";
    public static final String KEY_ACTION_USERNAME = "user_name";
    public static final String KEY_AC_BOOKID = "bookId";
    public static final String KEY_AC_OPEN_TYPE_CUSTOM = "customOpenType";
    public static final String KEY_AC_OPEN_TYPE_INIT = "initialOpenType";
    public static final String KEY_AC_READ_TYPE = "readType";
    public static final String KEY_AC_SCREEN_MODE = "screenMode";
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
    public static final String KEY_BOOK_ID = "bookid";
    public static final String KEY_BOOK_ISBN = "isbn";
    public static final String KEY_BOOK_NAME = "name";
    public static final String KEY_BOOK_NEW_CHAP_COUNT = "newchapcount";
    public static final String KEY_BOOK_PATH = "path";
    public static final String KEY_BOOK_PINYIN = "pinyin";
    /**
     * The text matches the column that getSQLCreateBookList creates and that the extra table and
     * buildBookValues use. Changing the spelling here alone would make reads and writes miss the
     * column that already exists in stored databases.
     */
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
     * The download and history tables use _id as their primary key. The shelf queries below alias
     * booklist.id AS _id, which is the name creatHolder reads the row id from.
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
    /**
     * This exact spelling is what fillBookItemFromCursor, buildBookValues, updateBook and
     * updateBookFromNet read and write, so it has to stay as it is for existing rows to be found.
     */
    public static final String KEY_TOTAL_CHAP_COUNT = "tatalChapCount";
    public static final String KEY_TXT_BOOKNAME = "bookname";
    public static final String KEY_TXT_USERNAME = "username";
    public static final String KEY_UNIQUE_ID = "uniqueid";
    /**
     * Joins booklist to shelfitem on the row id and skips type 13 rows. It keeps rows whose class
     * is one of six bound values or is null. queryAllBookWithoutCategory binds the three names
     * that mean "on the shelf", the empty string, "-1" and "0", and the rows come out in top-level
     * shelf order.
     */
    public static String QUERY_ALL_BOOK_WITHOUT_CATEGORY =
            "select id AS _id,name,path,coverpath,bookid,coverusedef,type,downstatus,downurl,downtotalsize,shelfweight,shelfcandel,shelfhide,newchapcount,autoorder,readlasttime,readpercent,class,bookstatus,author,readsummary,pinyin,readposition,ext_txt3,ext_int1,shelfItemOrder,shelfItemOrderInFolder from booklist x,shelfitem y where type <> 13 and  ( class in (?,?,?,?,?,?) or class is null ) and x.id == y.shelfItemId order by shelfItemOrder";
    /**
     * The text ends with "x.id == " so that the caller can append a numeric booklist row id;
     * queryBookWithHolder does exactly that. The selected columns are the ones creatHolder reads,
     * including curChapIndex and both shelf order columns.
     */
    public static String QUERY_BOOK_WITH_HOLDER =
            "select id AS _id,name,path,coverpath,bookid,coverusedef,type,downstatus,downurl,downtotalsize,shelfweight,shelfcandel,shelfhide,newchapcount,autoorder,readlasttime,readpercent,class,bookstatus,curChapIndex,author,readsummary,pinyin,readposition,ext_txt3,ext_int1, y.shelfItemOrder, y.shelfItemOrderInFolder from booklist x,shelfitem y where  x.id == y.shelfItemId and x.id == ";
    /**
     * Lists the folder members (shelfItemType 3) of one class, with one row per booklist id
     * through the group by, ordered by position inside the folder. queryShelfItemBooks binds the
     * class as the only argument.
     */
    public static String QUERY_SHELFITEM_BOOKS =
            "select id AS _id,name,path,coverpath,bookid,coverusedef,type,downstatus,downurl,downtotalsize,shelfweight,shelfcandel,shelfhide,newchapcount,autoorder,readlasttime,readpercent,class,bookstatus,author,readsummary,pinyin,readposition,ext_txt3,ext_int1,shelfItemOrder,shelfItemOrderInFolder from booklist x,shelfitem y where class == ? and shelfItemType == 3 and x.id = y.shelfItemId group by id order by shelfItemOrderInFolder";
    /**
     * Values of recordlist.action_type. addShelfRecord and afterMergeServerAndLocalBookList write
     * 1, and addDeleteRecord writes 2. hasDeleteRecord and queryNeedUploadRecord read at most 200
     * rows, the same number as RECORD_LIST_QUERY_LIMIT_COUNT, although they write the limit as a
     * literal.
     */
    public static final int RECORD_ACTION_TYPE_ADD = 1;
    public static final int RECORD_ACTION_TYPE_DELETE = 2;
    public static final int RECORD_LIST_QUERY_LIMIT_COUNT = 200;
    /**
     * Column positions that queryShelfItemById caches the first time it reads a shelfitem row; -1
     * means the position has not been looked up yet. The cached values stay correct only while
     * "select * from shelfitem" keeps the same column order.
     */
    public static int STATIC_KEY_SHELF_ITEM_CLASS = -1;
    public static int STATIC_KEY_SHELF_ITEM_ID = -1;
    public static int STATIC_KEY_SHELF_ITEM_ORDER = -1;
    public static int STATIC_KEY_SHELF_ITEM_ORDER_IN_FOLDER = -1;
    public static int STATIC_KEY_SHELF_ITEM_TYPE = -1;
    /**
     * Table names. The private TABLE_* constants further down repeat several of these, and both
     * spellings reach the same tables.
     */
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
    /**
     * Supplies the writable database. init fetches the helper lazily and then opens mDB from it.
     */
    private IreaderDbHelper dbHelper;
    /**
     * Holds the book id of the pending temporary shelf insert, and -1 means none is pending.
     * setTmpInsertBookIdAndPath writes it together with mTempShelfBookId. isTmpInsertBookIdOrPath,
     * resetTmpInsertBookIdAndPath and queryIsExistInBookshelf(String, int) compare against it.
     */
    private int dbVersion = -1;
    /**
     * File path of the pending temporary insert. Empty or null means no path is pending, and the
     * checks compare it only after a TextUtils.isEmpty test.
     */
    private String tmpInsertBookPath;

    /**
     * The constructor is private so that the single instance comes from getInstance. init runs
     * here, before getInstance checks isOpen and creates the missing tables.
     */
    private DBAdapter() {
        init();
    }

    /**
     * Appends a delete row (action_type 2) to recordlist so that the removal can be reported
     * later. A null item means the book was not found before deletion, and tourists and accounts
     * without a user name are skipped. The category is 1 by default, 3 for type 26, and 2
     * overrides both when CartoonUtil.isCompleteState accepts mDownTotalSize. For example, a type
     * 26 item whose size counts as complete is stored with 2.
     */
    private void addDeleteRecord(BookItem item) {
        if (item == null) {
            ignorePath("触发了一次删除，异常：没有从书架数据库查到删除的内容，不加入记录");
            return;
        }
        if (!checkAccount("当前是游客账号，不添加这条删除记录", "当前账号意外丢失，不添加这条删除记录")) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_BOOK_PATH, item.mFile);
        contentValues.put(KEY_BOOK_ID, Integer.valueOf(item.mBookID));
        contentValues.put("name", item.mName);
        contentValues.put("readposition", item.mReadPosition);
        contentValues.put(KEY_BOOK_READ_PERCENT, item.mReadPercent);
        contentValues.put("curChapIndex", Integer.valueOf(item.mCurChapIndex));
        // The timestamp comes from Util.getServerTimeOrPhoneTime. queryNeedUploadRecord sorts on
        // this column, so it decides which 200 rows go up first.
        contentValues.put(KEY_ACTION_TIMESTAMP, Long.valueOf(Util.getServerTimeOrPhoneTime()));
        contentValues.put("type", Integer.valueOf(item.mType));
        int category = 1;
        if (item.mType == 26) {
            category = 3;
        }
        if (CartoonUtil.isCompleteState(item.mDownTotalSize)) {
            category = 2;
        }
        contentValues.put(KEY_BOOK_CATEGORY_TYPE, Integer.valueOf(category));
        contentValues.put(KEY_ACTION_TYPE, RECORD_ACTION_TYPE_DELETE);
        contentValues.put(KEY_ACTION_USERNAME, Account.getInstance().getUserName());
        // Goes through insertRecordWithLog, which calls the base insert directly. The shelf
        // notifications of this class's insert override therefore do not fire for record rows.
        insertRecordWithLog(null, contentValues);
    }
    /**
     * The single adapter. getInstance creates it, and close sets it back to null after closing the
     * database.
     */
    private static DBAdapter mInstance;

    /**
     * Called from insert after a booklist row is written. It copies the book fields from the same
     * ContentValues into an add row (action_type 1) of recordlist, stamped with the current server
     * or phone time.
     */
    private void addShelfRecord(String table, ContentValues values, long rowId) {
        // A negative rowId means the booklist insert failed, so nothing is recorded for it.
        if (rowId < 0L) {
            ignorePath("\u52a0\u5165\u4e66\u67b6\u6570\u636e\u5e93\u5f02\u5e38\uff0c\u4e0d\u6dfb\u52a0\u8fd9\u6761\u8bb0\u5f55");
            return;
        }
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
        Integer type = values.getAsInteger("type");
        // A missing type falls back to 24 before the category is derived from it.
        if (type == null) {
            type = 24;
        }
        recordValues.put("type", Integer.valueOf(type.intValue()));
        // Same rule as addDeleteRecord: 3 for type 26 and 1 otherwise, replaced by 2 when
        // downtotalsize is present and CartoonUtil.isCompleteState accepts it. A missing
        // downtotalsize keeps the type-based value.
        int categoryType = type.intValue() == 26 ? 3 : 1;
        Integer downTotalSize = values.getAsInteger("downtotalsize");
        recordValues.put("book_category_type",
                Integer.valueOf(downTotalSize != null && CartoonUtil.isCompleteState(downTotalSize.intValue()) ? 2 : categoryType));
        recordValues.put("action_type", Integer.valueOf(1));
        recordValues.put("user_name", Account.getInstance().getUserName());
        // Calls this class's insert with the recordlist table. That override only takes its
        // booklist branch for booklist, so it does not call back into addShelfRecord, and
        // recordlist does not mark the shelf dirty.
        insert(table, null, recordValues);
    }

    /**
     * After a booklist update, refreshes the recordlist rows for this path and the current user
     * with the new position, percent, chapter and category. The where clause matches every row
     * with that path and user name, whatever its action_type, and it leaves action_timestamp
     * unchanged.
     */
    private void updateShelfRecord(BookItem item) {
        if (item == null) {
            return;
        }
        if (MineRely.isTourist()) {
            ignorePath("\u6e38\u5ba2\u8d26\u53f7\u4e0d\u66f4\u65b0\u6570\u636e");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("bookid", Integer.valueOf(item.mBookID));
        values.put("name", item.mName);
        values.put("readposition", item.mReadPosition);
        values.put("readpercent", Float.valueOf(item.mReadPercent));
        values.put("curChapIndex", Integer.valueOf(item.mCurChapIndex));
        values.put("type", Integer.valueOf(item.mType));
        int categoryType = item.mType == 26 ? 3 : 1;
        values.put("book_category_type",
                Integer.valueOf(CartoonUtil.isCompleteState(item.mDownTotalSize) ? 2 : categoryType));
        updateRecordWithLog(values, "path = ? and user_name = ?",
                new String[]{String.valueOf(item.mFile), String.valueOf(Account.getInstance().getUserName())});
    }

    /**
     * Maps a BookItem onto booklist columns for insertBook. Besides the base columns it writes
     * tatalChapCount, curChapIndex, hasRead and ext_txt2, but it does not write curChapName or
     * isLastReadStatusTTS, which only updateBook sets.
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
        // The publishdate column carries mDRMToken, and fillBookItemFromCursor reads it back into
        // the same field, so any change must keep both sides matched.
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
        // ext_txt3 holds the full pinyin of the name and ext_int1 holds the book source.
        // fillBookItemFromCursor reads them back as mPinYinAll and mBookSrc, and ext_txt2 comes
        // back as mPicUrl.
        values.put("ext_txt3", item.getPinYinALL());
        values.put("tatalChapCount", Integer.valueOf(item.mTotalChapCount));
        values.put("curChapIndex", Integer.valueOf(item.mCurChapIndex));
        values.put("hasRead", Integer.valueOf(item.mHasRead));
        values.put("ext_txt2", item.mPicUrl);
        values.put("ext_int1", Integer.valueOf(item.mBookSrc));
        return values;
    }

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
        if (MineRely.isTourist()) {
            ignorePath(touristMsg);
            return false;
        }
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            ignorePath(noUserMsg);
            return false;
        }
        return true;
    }

    /**
     * Lazily creates the single adapter. The second null check inside the lock keeps two threads
     * that both saw null from each building one. Once the database is open, TableCreateChecker
     * makes the tables IreaderDbHelper.onCreate leaves out and keeps its flags (not for the
     * adapter that onCreate itself asks for while the database is still being opened).
     */
    public static DBAdapter getInstance() {
        if (mInstance == null) {
            synchronized (DBAdapter.class) {
                if (mInstance == null) {
                    mInstance = new DBAdapter();
                    if (mInstance.isOpen()) {
                        TableCreateChecker.ensureRelationTable();
                        TableCreateChecker.ensureSignTable();
                        TableCreateChecker.ensureEditorPackTable();
                        TableCreateChecker.ensureEditorEmotTable();
                        TableCreateChecker.ensureChannelTable();
                        TableCreateChecker.ensureBatchDownloadTable();
                        TableCreateChecker.ensureIdeaTable();
                        TableCreateChecker.ensurePercentIdeaTable();
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds the book_ext DDL. book_list_id is the primary key and holds the booklist row id that
     * a magazine entry belongs to. resource_id groups copies of the same magazine, which the
     * magazine methods below use to find sibling rows, and ten spare text columns follow.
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
                // A comma follows every pair except the one at the last index, so the statement
                // ends "…item_ext_txt10 text);".
                if (i != listSize - 1) {
                    sb.append(",");
                }
            }
        }

        sb.append(");");
        return sb.toString();
    }

    /**
     * DDL for dramaitem. drama_id is UNIQUE, which lets insertDrama's CONFLICT_IGNORE leave an
     * already-saved drama untouched instead of adding a second row. shelfItemType and
     * shelfItemOrder give dramas their own ordering, kept apart from shelfitem.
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
     * DDL for booklist. path is UNIQUE, so two rows can never share a file path. bookid has no
     * constraint, which is why several rows can hold the same online id and why insertUpdateBook
     * and deleteDuplicateBooks look the rows up before they write.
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
     * DDL for highlight2. uniquecheck is UNIQUE and is filled from BookHighLight.getUnique(),
     * which is the key updateHighLightByPostion matches on. Start and end positions are kept both
     * as text and as integers (the L columns).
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
     * DDL for recordlist: one row per add (action_type 1) or delete (2) of a shelf book, tagged
     * with user_name. queryNeedUploadRecord turns up to 200 rows into upload JSON, and
     * patchDeleteRecord then removes them by id.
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
     * DDL for marklist. uniquecheck is UNIQUE, and insertBookMark fills it with the book id
     * followed by the position text, so a second mark at the same place of the same book cannot be
     * inserted.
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

    /**
     * DDL for history, which has only an autoincrement _id and an info text. insertHistory stores
     * OnlineInfo.infoText there, and deleteHistory(String) matches rows on that text.
     */
    public static String getSQLCreateHistoryList() {
        ArrayList<ColumnDef> columnDefs = new ArrayList<ColumnDef>();
        columnDefs.add(new ColumnDef("_id", "integer primary key autoincrement"));
        columnDefs.add(new ColumnDef("info", "text"));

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
     * Builds the bookreadhistory table: the columns toRecordValues writes and fillBookFromCursor
     * reads.
     */
    public static String getSQLCreateBookReadHistory() {
        ArrayList<ColumnDef> columnDefs = new ArrayList<ColumnDef>();
        columnDefs.add(new ColumnDef("id", "integer primary key autoincrement"));
        columnDefs.add(new ColumnDef("bookid", "integer"));
        columnDefs.add(new ColumnDef("name", "text"));
        columnDefs.add(new ColumnDef("path", "text"));
        columnDefs.add(new ColumnDef("type", "integer"));
        columnDefs.add(new ColumnDef("readlasttime", "integer"));
        columnDefs.add(new ColumnDef("currentchaptername", "text"));
        columnDefs.add(new ColumnDef("currentchapterid", "integer"));
        columnDefs.add(new ColumnDef("currentchapterindex", "integer"));
        columnDefs.add(new ColumnDef("readpercent", "integer"));
        columnDefs.add(new ColumnDef("readposition", "text"));
        columnDefs.add(new ColumnDef("ext_int1", "integer"));
        columnDefs.add(new ColumnDef("ext_txt1", "text"));
        return getSQLCreateTable(TABLENAME_BOOKREADHISTORY, columnDefs);
    }

    /**
     * DDL for download. path is UNIQUE, and deleteDownload removes a row by that path.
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
     * DDL for batchdownload, one row per book chapter with its media file, URL, token and
     * progress. deleteBatchDownload removes a row by bookId and chapterId.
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
     * DDL for openmode. insertOpenModeAC keeps at most one row per bookId and screenMode by
     * deleting before it inserts.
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
     * DDL for shelfitem, which has no primary key. shelfItemId is the booklist row id for books
     * and folder members and -1 for folder rows (see insertShelfItemFolder), so folders are
     * identified by shelfItemType 2 plus shelfItemClass. An order of -1 means the row is not
     * ordered on that level.
     */
    public static String getSQLCreateShelfItem() {
        ArrayList<ColumnDef> items = new ArrayList<>();
        items.add(new ColumnDef("shelfItemId", "integer "));
        items.add(new ColumnDef("shelfItemType", "integer")); //1-书籍；2-文件夹；3-文件夹书籍
        items.add(new ColumnDef("shelfItemOrder", "integer")); //书架全局排序，仅对书籍和文件夹有效
        items.add(new ColumnDef("shelfItemOrderInFolder", "integer")); //文件夹内部排序，仅对文件夹书籍有效
        items.add(new ColumnDef("shelfItemClass", "text"));

        items.add(new ColumnDef("item_ext_txt1", "text"));       //扩展字段
        items.add(new ColumnDef("item_ext_txt2", "text"));
        items.add(new ColumnDef("item_ext_txt3", "text"));
        items.add(new ColumnDef("item_ext_txt4", "text"));
        items.add(new ColumnDef("item_ext_txt5", "text"));
        items.add(new ColumnDef("item_ext_txt6", "text"));
        items.add(new ColumnDef("item_ext_txt7", "text"));

        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append("shelfitem");
        sb.append(" (");
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ColumnDef item = items.get(i);
            if (item != null) {
                sb.append(item.first).append(" ").append(item.second);
                if (i != size - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    //签到
    public static String getSQLCreateSign() {
        ArrayList<ColumnDef> items = new ArrayList<ColumnDef>();
        items.add(new ColumnDef("id", "integer primary key autoincrement "));
        items.add(new ColumnDef("userid", "text"));
        //签到日期
        items.add(new ColumnDef("signdate", "text"));
        //签到链接
        items.add(new ColumnDef("signurl", "text"));
        // 累计天数
        items.add(new ColumnDef("accumulate_times", "integer"));
        // 连续天数
        items.add(new ColumnDef("consec_times", "integer"));
        // 补签天数
        items.add(new ColumnDef("resignable_times", "integer"));
        items.add(new ColumnDef("current_ts", "integer"));
        // 是否过期
        items.add(new ColumnDef("expired", "text"));
        // 签到显示文案
        items.add(new ColumnDef("text", "text"));
        // 当日获取书币
        items.add(new ColumnDef("today_gift", "integer"));
        // 当日是否已签
        items.add(new ColumnDef("is_signed", "integer"));


        items.add(new ColumnDef("ext1", "text"));       //扩展字段
        items.add(new ColumnDef("ext2", "text"));

        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append("sign");
        sb.append(" (");
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ColumnDef item = items.get(i);
            if (item != null) {
                sb.append(item.first).append(" ").append(item.second);
                if (i != size - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    // 通用 Table Create方法
    public static String getSQLCreateTable(String tableName, List<ColumnDef> columns) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        sb.append(" (");
        int size = columns.size();
        for (int i = 0; i < size; i++) {
            ColumnDef item = columns.get(i);
            if (item != null) {
                sb.append(item.first).append(" ").append(item.second);
                if (i != size - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    private static int cachedIndex0 = -1;
    private static int cachedIndex1 = -1;
    private static int cachedIndex3 = -1;
    private static int cachedIndex6 = -1;
    private static int cachedIndex7 = -1;

    /**
     * Keeps only positive bookid values from booklist, so rows without an online id (0 or below)
     * drop out. An empty result from queryALLShelfBookId gives an empty list, and the method never
     * returns null.
     */
    public static List<Integer> getValidShlefBookIdsFromDao() {
        List<Integer> shelfIds = new ArrayList<Integer>();
        DBAdapter dbAdapter = DBAdapter.getInstance();
        ArrayList<Integer> dbIds = dbAdapter.queryALLShelfBookId();
        if (Util.isEmpty(dbIds)) {
            return shelfIds;
        }
        for (Integer dbId : dbIds) {
            if (null != dbId && dbId > 0) {
                shelfIds.add(dbId);
            }
        }
        return shelfIds;
    }

    //调整文件夹内书籍的顺序
    private void reorderShelfOrderInFolder(Cursor c) {
        int rows = c.getCount();
        long[] idArray = new long[rows];
        int[] orderArray = new int[rows];
        int index = 0;
        while (c.moveToNext()) {
            long itemId = c.getLong(c.getColumnIndex("shelfItemId"));
            int order = c.getInt(c.getColumnIndex("shelfItemOrderInFolder"));
            idArray[index] = itemId;
            orderArray[index] = order;
            index++;
        }
        int expectedOrderInFolder = 0;
        boolean needReorder = false;
        // When the first order minus one is 10000 or less there is no room left in front of it, so
        // every ordered row is rewritten to consecutive values starting at 1000000. A first row of
        // -1 also lands here, because -2 is at most 10000.
        if (orderArray[0] - 1 <= 10000) {
            expectedOrderInFolder = 1000000;
            needReorder = true;
        } else {
            expectedOrderInFolder = orderArray[0] - 1;
            needReorder = false;
        }

        for (int i = 0; i < rows; ++i) {
            long itemId = idArray[i];
            int orderInFolder = orderArray[i];
            if (orderInFolder == -1) {
                continue;
            }

            if (needReorder) {
                if (orderInFolder != expectedOrderInFolder) {
                    updateShelfOrderInFolderById(itemId, expectedOrderInFolder);
                }
                ++expectedOrderInFolder;
            } else {
                if (orderInFolder > expectedOrderInFolder) {
                    expectedOrderInFolder = orderInFolder;
                } else {
                    expectedOrderInFolder += 1;
                    updateShelfOrderInFolderById(itemId, expectedOrderInFolder);
                }
            }
        }
    }

    //删除没有书籍的分类标签，并整理其余分类标签内书籍的顺序
    private void deleteEmptyFolders() {
        LinkedList<String> folderNameList = queryAllClassfy();
        if (folderNameList == null || folderNameList.isEmpty()) {
            return;
        }
        String folderNameToDel = "";
        for (String folderName : folderNameList) {
            //根据分类标签获取该标签下所有的书籍
            Cursor c = queryItemsByClassOrderByInFolderOrder(folderName);
            if (c == null || c.getCount() == 0) {
                //没有书籍则保存该标签名字，单引号转义后拼入SQL
                folderNameToDel += ("'" + folderName.replace("'", "''") + "',");
            } else {
                //整理该分类标签的书籍的顺序
                reorderShelfOrderInFolder(c);
            }
            // The cursor is closed in each iteration, whether or not it was handed to
            // reorderShelfOrderInFolder.
            Util.close(c);
        }
        if (folderNameToDel.length() > 0) {
            //删除分类标签
            String sql = "delete from shelfitem where shelfItemType == 2 and shelfItemClass in ("
                    + folderNameToDel.substring(0, folderNameToDel.length() - 1) + ")";
            DBAdapter.getInstance().execSQL(sql);
        }
    }

    // 分类标签为 空 、全部分类、全部图书、书架 则当作是在书架上
    public static boolean isFolderTypeBookShelf(String classValue) {
        // addOtherMagazine uses this test to choose between top-level and in-folder ordering. A
        // null class counts as empty and therefore as "on the shelf".
        if (TextUtils.isEmpty(classValue)
                || "全部分类".equals(classValue)
                || "全部图书".equals(classValue)
                || "书架".equals(classValue)) {
            return true;
        }
        return false;
    }

    /**
     * 保留书籍 id, 删除重复的书
     * @param excludeId 书籍 id
     * @param bookId 书籍在线 id
     */
    private void  deleteDuplicateBooks(long excludeId, int bookId) {
        // Non-positive ids return at once, so a failed insert (-1) or a book without an online id
        // never triggers deletion.
        if(excludeId <= 0 || bookId <= 0){
            return;
        }
        // Maps every booklist row id that has this online id to its path. The kept row is then
        // removed from the map, and each remaining row is deleted by path, except rows whose path
        // starts with StorageUtil.getBookDir(), which stay in place.
        HashMap<Long, String> idPathMap = new HashMap<>();
        Cursor cursor = query("booklist",
                new String[]{"id", "bookid", "class", "path"},
                "bookid= "+bookId,
                null, null, null, null);

        while (cursor.moveToNext()) {
            long id = cursor.getInt(cursor.getColumnIndex("id"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            idPathMap.put(id, path);
        }
        if (cursor != null) {
            cursor.close();
        }

        // 删除重复的书籍
        idPathMap.remove(excludeId);
        for(String bookPath : idPathMap.values()){
            if(bookPath.startsWith(StorageUtil.getBookDir())){
                continue;
            }
            deleteBook(bookPath);
        }
    }

    /**
     * 修复 刚刚存入记录遇到异常时的数据
     */
    private void fixExistRecordBookIds() {
        // Reads a ';'-separated list of online book ids saved under
        // SP_KEY_TMP_INSERT_RECORD_BOOK_ID and deletes each book inside one transaction, each
        // deletion also writing its delete record. A non-numeric entry throws inside the try, so
        // setTransactionSuccessful is skipped for the whole batch. The stored value is cleared
        // afterwards either way.
        String recordBookId = SPHelperTemp.getInstance().getString(CONSTANT.SP_KEY_TMP_INSERT_RECORD_BOOK_ID, "");
        if (!TextUtils.isEmpty(recordBookId)) { // 修复之前存的 bookId
            String[] bookIds = recordBookId.split(";");
            if (bookIds != null && bookIds.length > 0) {
                beginTransaction();
                try {
                    for (String id : bookIds) {
                        int bookid = Integer.parseInt(id);
                        deleteBookByBookId(bookid);
                    }
                    setTransactionSuccessful();
                    if (PluginRely.isDebuggable()) {
                        LOG.D("bk-exist", "修正删除：recordBookId: " + recordBookId);
                    }
                } catch (Exception e) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("bk-exist", "删除出现了异常：" + e.getMessage().toString());
                    }
                } finally {
                    endTransaction();
                }
            }
            SPHelperTemp.getInstance().setString(CONSTANT.SP_KEY_TMP_INSERT_RECORD_BOOK_ID, "");
        }
    }

    /**
     * Undoes a temporary shelf insert saved earlier. It reads the id and path from SPHelperTemp,
     * deletes by online id when the id is positive and by path when the path is non-empty, and
     * then resets the fields and the stored values to -1 and "".
     */
    private void fixTmpInsertBook() {
        int tmpInsertBookId = SPHelperTemp.getInstance().getInt(CONSTANT.SP_KEY_TMP_INSERT_BOOK_ID, -1);
        // This local variable shadows the field of the same name; only the saved value is used
        // here.
        String tmpInsertBookPath = SPHelperTemp.getInstance().getString(CONSTANT.SP_KEY_TMP_INSERT_BOOK_PATH, "");

        if (tmpInsertBookId > 0) {
            if (PluginRely.isDebuggable()) {
                LOG.D("bk-exist","修正删除：bookID：" + tmpInsertBookId);
            }
            deleteBookByBookId(tmpInsertBookId);
        }
        if (!TextUtils.isEmpty(tmpInsertBookPath)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("bk-exist","修正删除：" + tmpInsertBookPath);
            }
            deleteBook(tmpInsertBookPath);
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("bk-exist","fixIsExistInBookShelf 后，将记录修正为默认值");
        }
        setTmpInsertBookIdAndPath(-1, "");
    }

    /**
     * 将BookHighLight格式，转换成可用的ContentValues
     *
     * @param bookHighLight 高亮信息
     * @return 高亮信息对应的ContentValues
     */
    private ContentValues highLightToContentValues(BookHighLight bookHighLight) {
        ContentValues values = new ContentValues();
        values.put("summary", bookHighLight.summary);
        values.put("remark", bookHighLight.remark);
        values.put("style", Long.valueOf(bookHighLight.style));
        values.put("color", bookHighLight.color);
        values.put("bookid", Long.valueOf(bookHighLight.bookId));
        values.put("positionstart", bookHighLight.positionS);
        values.put("positionend", bookHighLight.positionE);
        values.put("positionstartL", Long.valueOf(bookHighLight.positionSL));
        values.put("positionendL", Long.valueOf(bookHighLight.positionEL));
        values.put("uniquecheck", bookHighLight.getUnique());
        return values;
    }

    /**
     * Puts a valid drama one order in front of the current first drama order, as shelf type 7.
     * With an empty dramaitem table queryDramaFirstOrder returns 1000000, so the drama goes in at
     * 999999. An invalid or null item gives -1.
     */
    private long insertDramaAtFirstOrder(BookshelfItem bookshelfItem) {
        if (bookshelfItem != null && bookshelfItem.isValid()) {
            int order = getInstance().queryDramaFirstOrder();
            return insertDrama(bookshelfItem, order - 1, 7);
        }
        return -1;
    }

    /**
     * Writes into recordlist through the base insert, which bypasses this class's insert override.
     * Any Throwable is caught and 0 is returned. values must contain action_type, because the
     * finally block unboxes it to choose the message text.
     */
    private long insertRecordWithLog(String nullColumnHack, ContentValues values) {
        boolean result = false;
        long insert = 0;
        try {
            insert = super.insert("recordlist", nullColumnHack, values);
        } catch (Throwable e) {
            ignorePath("添加记录出现异常：\n" + e.getMessage());
        } finally {
            int action_type = values.getAsInteger("action_type");
            ignorePath((action_type == 1 ? "加入记录: " : "删除记录: ") + values.getAsString("path") + " -- 是否成功：" + (insert > 0 || result));
        }
        return insert;
    }

    @SuppressLint("Range")
    private void fillBookFromCursor(BookHistory bookHistory, Cursor cursor) {
        bookHistory.bookId =
                cursor.getInt(cursor.getColumnIndex("bookid"));
        bookHistory.bookName =
                cursor.getString(cursor.getColumnIndex("name"));
        bookHistory.filePath =
                cursor.getString(cursor.getColumnIndex("path"));
        bookHistory.resourceType =
                cursor.getInt(cursor.getColumnIndex("type"));
        bookHistory.readLastTime =
                cursor.getLong(cursor.getColumnIndex("readlasttime"));
        bookHistory.currentChapterName =
                cursor.getString(cursor.getColumnIndex(
                        "currentchaptername"));
        bookHistory.currentChapterId =
                cursor.getInt(cursor.getColumnIndex(
                        "currentchapterid"));
        bookHistory.currentChapterIndex =
                cursor.getInt(cursor.getColumnIndex(
                        "currentchapterindex"));
        bookHistory.readPercent =
                cursor.getInt(cursor.getColumnIndex("readpercent"));
        bookHistory.readPosition =
                cursor.getString(cursor.getColumnIndex("readposition"));
        bookHistory.extInt1 =
                cursor.getInt(cursor.getColumnIndex("ext_int1"));
        bookHistory.extTxt1 =
                cursor.getString(cursor.getColumnIndex("ext_txt1"));
    }

    /**
     * Copies a full booklist row into a BookItem. Callers pass cursors from select * on booklist,
     * or b.* joins, because this method also reads columns that the booklist create statement does
     * not list: curChapName, hasRead, curChapIndex, tatalChapCount and isLastReadStatusTTS. The
     * integer flags become true when they are greater than 0.
     */
    private void fillBookItemFromCursor(BookItem bookItem, Cursor cursor) {
        bookItem.mID = cursor.getInt(cursor.getColumnIndex("id"));
        bookItem.mName = cursor.getString(cursor.getColumnIndex("name"));
        bookItem.mFile = cursor.getString(cursor.getColumnIndex("path"));
        bookItem.mType = cursor.getInt(cursor.getColumnIndex("type"));
        bookItem.mCoverPath = cursor.getString(
                cursor.getColumnIndex("coverpath"));
        bookItem.mIsUserDefCover =
                cursor.getInt(cursor.getColumnIndex("coverusedef")) > 0;
        bookItem.mCharset =
                cursor.getString(cursor.getColumnIndex("charset"));
        bookItem.mPinYin = cursor.getString(cursor.getColumnIndex("pinyin"));
        bookItem.mReadPosition =
                cursor.getString(cursor.getColumnIndex("readposition"));
        bookItem.mReadPercent =
                cursor.getFloat(cursor.getColumnIndex("readpercent"));
        bookItem.mReadSumary =
                cursor.getString(cursor.getColumnIndex("readsummary"));
        bookItem.mReadTime =
                cursor.getLong(cursor.getColumnIndex("readlasttime"));
        bookItem.mReadTotalTime =
                cursor.getInt(cursor.getColumnIndex("readtotaltime"));
        bookItem.mReadZoom =
                cursor.getInt(cursor.getColumnIndex("readzoom"));
        bookItem.mReadOffsetX =
                cursor.getFloat(cursor.getColumnIndex("readoffsetx"));
        bookItem.mReadOffsetY =
                cursor.getFloat(cursor.getColumnIndex("readoffsety"));
        bookItem.mAuthor =
                cursor.getString(cursor.getColumnIndex("author"));
        bookItem.mISBN = cursor.getString(cursor.getColumnIndex("isbn"));
        bookItem.mBookID =
                cursor.getInt(cursor.getColumnIndex("bookid"));
        bookItem.mPublisher =
                cursor.getString(cursor.getColumnIndex("pubisher"));
        bookItem.mDRMToken = cursor.getString(
                cursor.getColumnIndex("publishdate"));
        bookItem.mClass = cursor.getString(cursor.getColumnIndex("class"));
        bookItem.mTags = cursor.getString(cursor.getColumnIndex("tags"));
        bookItem.mDownStatus =
                cursor.getInt(cursor.getColumnIndex("downstatus"));
        bookItem.mDownTotalSize =
                cursor.getInt(cursor.getColumnIndex("downtotalsize"));
        bookItem.mDownUrl =
                cursor.getString(cursor.getColumnIndex("downurl"));

        bookItem.mIsDeleteable =
                cursor.getInt(cursor.getColumnIndex("shelfcandel")) > 0;
        bookItem.mShelfOrderWeight =
                cursor.getInt(cursor.getColumnIndex("shelfweight"));
        bookItem.mShelfHide =
                cursor.getInt(cursor.getColumnIndex("shelfhide")) > 0;
        bookItem.mNewChapCount =
                cursor.getInt(cursor.getColumnIndex("newchapcount"));
        bookItem.mAutoOrder =
                cursor.getInt(cursor.getColumnIndex("autoorder"));
        bookItem.mBookOverStatus =
                cursor.getInt(cursor.getColumnIndex("bookstatus"));
        bookItem.mPinYinAll =
                cursor.getString(cursor.getColumnIndex("ext_txt3"));

        bookItem.mBookSrc =
                cursor.getInt(cursor.getColumnIndex("ext_int1"));
        bookItem.mPicUrl =
                cursor.getString(cursor.getColumnIndex("ext_txt2"));
        bookItem.mCurChapName =
                cursor.getString(cursor.getColumnIndex("curChapName"));
        bookItem.mHasRead =
                cursor.getInt(cursor.getColumnIndex("hasRead"));
        bookItem.mCurChapIndex =
                cursor.getInt(cursor.getColumnIndex("curChapIndex"));
        // No separate column holds mRealChapId; it is seeded from the chapter index that was just
        // read.
        bookItem.mRealChapId = bookItem.mCurChapIndex;
        bookItem.mTotalChapCount =
                cursor.getInt(cursor.getColumnIndex("tatalChapCount"));
        bookItem.mIsLastReadStatusTTS =
        		cursor.getString(cursor.getColumnIndex("isLastReadStatusTTS"));

    }

    /**
     * Only the info text is stored; the history table has no other data column.
     */
    private void putOnlineInfo(ContentValues cv, OnlineInfo info) {
        cv.put("info", info.infoText);
    }

    /**
     * Updates recordlist through the base update, which bypasses this class's update override and
     * its notifications. Errors are caught and reported as 0 rows.
     */
    private int updateRecordWithLog(ContentValues values, String where, String[] whereArgs) {
        boolean result = false;
        int update = 0;
        try {
            update = super.update("recordlist", values, where, whereArgs);
        } catch (Throwable e) {
            ignorePath("更新记录出现异常：\n" + e.getMessage());
        } finally {
            ignorePath("更新记录：" + values.getAsString("name") + " -- 是否成功：" + (update > 0 || result));
        }
        return update;
    }
    /**
     * Gives shelf places to book_ext rows that have no shelfitem yet (orphans), right next to an
     * already-shelved copy of the same magazine. The first query ends the method when there are no
     * orphans. After that, each shelved magazine row, taken in descending shelf order, is checked
     * for orphans that share its resource_id.
     */
    public void addOtherMagazine() {
    	String sql="select book_list_id from book_ext b left join shelfitem a on a.shelfItemId=b.book_list_id where a.shelfItemId is null";
        Cursor c = null;
        try {
        	c = rawQuery(sql, null);
            // A return inside try still runs the finally block, which closes c before the method
            // leaves.
            if (c.getCount() == 0) //已同步所有杂志
                return;
		} catch (Throwable e) {
			LOG.E("SQL", e.getMessage());
		} finally {
			Util.close(c);
		}
		
		try {
			String querySQL = "select * from shelfitem,book_ext where shelfItemId=book_list_id order by shelfItemOrder desc";
			c = rawQuery(querySQL, null);
			while (c.moveToNext()) {
				Cursor sub = null;
				try {
					String orphanQuery = "select book_list_id from book_ext b left join shelfitem a on a.shelfItemId=b.book_list_id where a.shelfItemId is null and b.resource_id="
							+ c.getInt(c.getColumnIndex("resource_id"));
					sub = rawQuery(orphanQuery, null);
					if (sub.getCount() > 0) {
						String className = c.getString(c
								.getColumnIndex("shelfItemClass"));
						int orderInFolder = 0;
						// For a top-level copy, items with order from copy+1 up to below 100000000
						// move up by the number of orphans, and each orphan is inserted at copy+1,
						// copy+2 and so on. For example, a copy at 500 with two orphans shifts 501
						// onwards by 2 and gives the orphans 501 and 502.
						if(isFolderTypeBookShelf(className)){ // 在书架
							//后移全局排序，为新加入的书腾出位置
							updateShelfOrderPlusNFromTo(c.getInt(c.getColumnIndex("shelfItemOrder"))+1, 100000000, sub.getCount());
							orderInFolder=c.getInt(c.getColumnIndex("shelfItemOrder"));
						}else{// 在文件夹
							//后移文件夹内排序，为新加入的书腾出位置
							updateShelfOrderInFolderPlusNFromTo(c.getInt(c.getColumnIndex("shelfItemOrderInFolder"))+1, 100000000, className, sub.getCount());
							orderInFolder=c.getInt(c.getColumnIndex("shelfItemOrderInFolder"));
						}
						
						int offset = 1;
						while(sub.moveToNext()) {
							long id = sub.getLong(sub.getColumnIndex("book_list_id"));
							if(isFolderTypeBookShelf(className)){
								insertShelfItem(id, 1, orderInFolder + offset, -1, className);
							}else{
								insertShelfItem(id, 3, -1, orderInFolder + offset, className);
							}
						    // The booklist class is set to the folder class so that the book row
						    // and its shelfitem agree.
						    updateBookClass(id, className);
						    offset += 1;
						}
					}
				} catch (Throwable e) {
					LOG.E("SQL", e.getMessage());
				} finally {
					Util.close(sub);
				}
			}
		} catch (Throwable e) {
			LOG.E("SQL", e.getMessage());
		} finally {
			Util.close(c);
		}
    }

    /**
     * After server and local shelf lists are merged, writes one add record per book with a
     * positive online id, all in one transaction. action_timestamp is the book's own read time,
     * not the current time. The category rule is the one addShelfRecord uses.
     */
    public void afterMergeServerAndLocalBookList(ArrayList<BookItem> list) {
        if (Util.isEmpty(list)) {
            ignorePath("afterMergeServerAndLocalBookList中list is empty ");
            return;
        }
        if (!checkAccount("当前是游客账号，不添加这条记录", "当前账号未获取到，不添加合并后新增记录")) {
            return;
        }

        beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                BookItem bookItem = list.get(i);
                if (bookItem == null) {
                    continue;
                }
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

                int cartoonState = bookItem.mType == 26 ? 3 : 1;
                if (CartoonUtil.isCompleteState(bookItem.mDownTotalSize)) {
                    cartoonState = 2;
                }

                cv.put("book_category_type", cartoonState);

                cv.put("action_type", 1);
                cv.put("user_name", Account.getInstance().getUserName());
                insertRecordWithLog(null, cv);
                // cv is reused across the loop and cleared after each row, so no value carries
                // over into the next book's record.
                cv.clear();
            }
            setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            endTransaction();
        }
    }

    /**
     * A null or empty list does nothing. Each entry goes through updateOrinsertExtraTable, which
     * writes only for books that are in booklist with a present file or a complete cartoon.
     */
    public void batchExtraTable(List<BookExtraInfo> batchList) {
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
        // Repairs shelfitem in several steps. It reads all rows in order, deletes rows whose
        // shelfItemId is neither -1 nor a booklist id, renumbers top-level orders and removes
        // empty folders. Finally it makes sure the last row is the type 5 entry at order 100000000
        // in class "书架". It returns false when either table is empty, on errors, or when that last
        // step cannot find exactly one type 13 book; a false return does not undo repairs already
        // made.
        try {
            long[] shelfItemIDArray;    //书架内每一个条目的SQL查询ID
            int[] shelfItemOrderArray;  //书架上每个条目的顺序，前面为小
            int[] shelfItemOrderInFolderArray;  //如果为文件夹内类型的节点，在文件夹内的顺序
            String[] classArray;    //类的ID
            int[] typeArray;

            Cursor cursorShelf = null;
            int count;
            try {
                cursorShelf = rawQuery("select * from shelfitem order by shelfItemOrder", null);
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
                        shelfBookIDList.add((long) cursorBook.getInt(0));
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            } finally {
                Util.close(cursorBook);
            }

            boolean needCheckOrder = false;

            // Same renumber rule as reorderShelfOrderInFolder: when there is no room in front of
            // the first order (first minus one is 10000 or less), every ordered row is rewritten
            // from 1000000 upwards.
            int tempShelfOrder = queryFirstOrder() - 1;
            if (tempShelfOrder <= 10000) {
                needCheckOrder = true;
                tempShelfOrder = 1000000;
            }
            String strGarbageID = "";
            // The loop leaves out the last row in order, which the check after deleteEmptyFolders
            // expects to be the fixed type 5 entry.
            for (int i = 0; i < count - 1; i++) {
                // A shelfItemId of -1 is a folder row, so it is never treated as garbage even
                // though no booklist row has that id.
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
                        // Without renumbering, only rows that are not above the previous value
                        // move, to previous+1. For example, with first order 900000 the expected
                        // value starts at 899999, orders 900000, 900000, 900004 give kept, 900001
                        // and kept.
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
                String sql_delete = "delete from shelfitem where shelfItemId in ("
                        + strGarbageID.substring(0, strGarbageID.length() - 1) + ")";
                DBAdapter.getInstance().execSQL(sql_delete);
            }
            deleteEmptyFolders();

            // The row with the largest order has to be type 5, at 100000000 and in class "书架".
            // Otherwise the shelfitem row of the single type 13 booklist entry is rewritten to
            // exactly those values.
            if (typeArray[count - 1] != 5
                    || shelfItemOrderArray[count - 1] != 100000000
                    || !"书架".equals(classArray[count - 1])) {
                long bookListID = -1L;
                Cursor cursor = null;
                try {
                    cursor = rawQuery("select id from booklist where type == 13", null);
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
        // Each delete goes through the override, so each of the three calls marks the shelf dirty.
        delete("booklist", null, null);
        delete("shelfitem", null, null);
        delete("book_ext", null, null);
    }

    /**
     * For each non-empty class name in the list, removes the folder row when the folder has no
     * type 3 members. The delete paths pass the class of the book they have just removed.
     */
    public void clearInvalidClass(LinkedList<String> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String folderID = list.get(i);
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
        // Errors are logged rather than thrown, so callers cannot tell whether the table was
        // emptied.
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
        // Closes the database only when mDB is set, and then clears the singleton so that the next
        // getInstance builds and opens a new adapter.
        if (mDB != null) {
            mDB.close();
            mInstance = null;
        }
    }

    /**
     * 比较在书架里哪本书在前面，哪本在后面
     */
    public String compareOrderByBookId(String path1, String path2) {
        // Of the two paths, returns the one with the larger shelfItemOrder, that is the one
        // further back on the shelf. For example, orders 999998 and 999999 return the path at
        // 999999. If only one path is on the shelf, that path is returned; with neither found or
        // on error, null.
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

    /**
     * 书架内文件对象
     */
    public BookShelfBook creatHolder(Cursor c) {
        // Builds a BookShelfBook from a shelf query row that aliases id AS _id and includes both
        // shelf order columns, such as a QUERY_BOOK_WITH_HOLDER row. A failed column read is
        // caught and leaves the fields set so far.
        BookShelfBook mData = null;

        try {
            mData = new BookShelfBook();
            // Columns are looked up by name for each cursor, as cursors of other queries hold
            // other columns.
            mData.lastReadTime = mData.rowId = c.getInt(c.getColumnIndex("_id"));
            mData.bookName = c.getString(c.getColumnIndex("name"));
            mData.bookType = c.getInt(c.getColumnIndex("type"));
            // A coverusedef value of 0 marks the cover as custom (not the default one).
            mData.coverUseDef = c.getInt(c.getColumnIndex("coverusedef")) != 0;
            mData.coverPath = c.getString(c.getColumnIndex("coverpath"));
            mData.uuid = mData.filePath = c.getString(c.getColumnIndex("path"));
            mData.bookId = c.getInt(c.getColumnIndex("bookid"));
            mData.isNew = false;
            if (c.getInt(c.getColumnIndex("newchapcount")) > 0) {
                mData.isNew = true;
            }
            mData.author = c.getString(c.getColumnIndex("author"));
            mData.readSummary = c.getString(c.getColumnIndex("readsummary"));
            mData.readPositionText = c.getString(c.getColumnIndex("readposition"));
            mData.readPercent = c.getString(c.getColumnIndex("readpercent"));
            mData.bookClass = c.getString(c.getColumnIndex("class"));
            mData.shelfOrder = c.getLong(c.getColumnIndex("shelfItemOrder"));
            mData.shelfOrderInFolder = c.getLong(c.getColumnIndex("shelfItemOrderInFolder"));
            mData.totalSize = c.getInt(c.getColumnIndex("downtotalsize"));
            mData.bookStatus = c.getInt(c.getColumnIndex("bookstatus"));
            mData.lastChapterIndex = c.getInt(c.getColumnIndex("curChapIndex"));
            // When no cover path is stored and the file has a base name, the cover path is derived
            // from the book path through PATH.getCoverPathName.
            if (TextUtils.isEmpty(mData.coverPath)
                    && !TextUtils.isEmpty(FILE.getNameNoPostfix(mData.filePath))) {
                mData.coverPath = PATH.getCoverPathName(mData.filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Books with an online id (bookid not 0) get their download state from initState, which
        // keys it by the file path; other books get an empty BookDownloadInfo.
        if (mData.bookId != 0) {
            mData.extraInfo = initState(mData.filePath);
        } else {
            mData.extraInfo = new BookDownloadInfo();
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

    /**
     * Returns the result of execSQL, which is false when the statement threw.
     */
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
        int result = 0;
        try {
            result = super.delete(table, whereClause, whereArgs);
        } catch (Throwable e) {
            e.printStackTrace();
            result = 0;
        } finally {
            if ("booklist".equals(table) || "shelfitem".equals(table) || "book_ext".equals(table)) {
                BookshelfSyncManager.getInstance().markShelfDirty();
            }
            if ("dramaitem".equals(table)) {
                BookshelfSyncManager.getInstance().markDramaDirty();
            }
        }

        return result;
    }

    /**
     * drama ids below 1 are rejected before a where clause is built. The id is placed into the SQL
     * as a number.
     */
    public boolean delete2DramaID(int drama_id) {
        if (drama_id < 1)
            return false;

        return delete("dramaitem", "drama_id=" + drama_id, null) > 0 ? true : false;
    }

    public boolean delete2DramaInCreatId(long CreatId) {
        if (CreatId < 1)
            return false;

        return delete("dramaitem", "id=" + CreatId, null) > 0 ? true : false;
    }

    /**
     * Takes a booklist row id, finds its magazine resource_id and removes every booklist row and
     * the book_ext rows that share that resource. Each file's fee download is cancelled by path
     * first. It returns true after handling the first resource_id found, and false when the id has
     * no book_ext row or on error.
     */
    public boolean deleteAllMagazineById(long id) {
        String queryResourceIdBySQL = "book_list_id=" + id;
        String sql_query_bookList = "select resource_id from book_ext where " + queryResourceIdBySQL;
        Cursor cursor = null;
        Cursor cursor1 = null;
        try {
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
                    FeeDownloadManager.getInstance().cancel(cursor1.getString(cursor1.getColumnIndex("path")));
                    ifHasBook = true;
                }
                if (ifHasBook) {
                    sql_delete_bookList.deleteCharAt(sql_delete_bookList.length() - 1);
                    sql_delete_bookList.append(")");
                }
                String sql_delete_bookResource = "delete from book_ext where resource_id=" + resourceId;
                execSQL(sql_delete_bookList.toString());
                execSQL(sql_delete_bookResource);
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
        // True when at least one row with this bookId and chapterId was removed.
        boolean result = delete("batchdownload", "bookId =? AND chapterId = ?", new String[]{String
                .valueOf(bookId), String.valueOf(chapterId)}) > 0 ? true : false;
        return result;
    }

    /**
     * 通过书籍在数据库中的id删除书籍，并将其从书架上删除
     */
    public boolean deleteBook(long id) {

        // The row is read before it is deleted, so that the delete record and the class are still
        // available afterwards. On success the method writes the delete record and removes the
        // shelfitem row, the book_ext row, an emptied folder and the extra info, and finally
        // removes the book from the three managers by online id.
        LinkedList<String> strLstClasses = new LinkedList<String>();
        BookItem bookItem = queryBook(id);

        boolean ret = delete("booklist", "id=" + id, null) > 0;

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
        // Same clean-up as deleteBook(long), keyed on the online bookid. Only the first matching
        // row supplies the row id and class, but the delete removes every row with that bookid.
        // addLog decides whether a delete record is written, and itemID stays -1 when no row was
        // read.
        LinkedList<String> strLstClasses = new LinkedList<String>();
        BookItem bookItem = null;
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
            if (addLog) {
                addDeleteRecord(bookItem);
            }

            deleteShelfItemBookById(itemID);
            deleteMagazineByLineId(itemID);
            clearInvalidClass(strLstClasses);
            deleteBookExtraInfoByBookId(bookid);
            BookSourceManager.getInstance().removeByBookId(bookid + "");
            BookshelfManager.getInstance().removeByBookId(bookid + "");
            ShelfManager.getInstance().removeByBookId(bookid + "");
        }
        return ret;
    }
	/**
	 * Names for the extra table, which holds per-book search info (publisher, category, author),
	 * and shorter aliases of table names defined above.
	 */
	private static final String TABLE_BOOK_LIST = "booklist";
	private static final String TABLE_STUFF = "extra";
	public static final String KEY_STUFF_BOOK_ID = "bookid";
	private static final String KEY_STUFF_NAME = "name";
	private static final String KEY_STUFF_PUBLISHER_ID = "publisherId";
	private static final String KEY_STUFF_PUBLISHER = "pubisher";
	private static final String KEY_STUFF_CATEGORY_ID = "categoryId";
	private static final String KEY_STUFF_CATEGORY = "categoryName";
	private static final String KEY_STUFF_AUTHOR = "author";
	private static final String TABLE_BOOK_MARK = "marklist";
	private static final String TABLE_HIGHLIGHT = "highlight2";
	private static final String TABLE_SHELF_ITEM = "shelfitem";

	private static final String TABLE_DOWNLOAD = "download";
	private static final String TABLE_OPEN_MODE = "openmode";

	private static final String TABLE_TXT_UPLOAD = "txtupload";
	private static final String TABLE_BOOKS_EXT = "book_ext";

	private static final String TABLE_HISTORY = "history";

	/**
	 * Runs fixTmpInsertBook and then fixExistRecordBookIds. Each reads its own SPHelperTemp keys
	 * and resets them when it is done.
	 */
	public void fixIsExistInBookShelf() {
		fixTmpInsertBook();
		fixExistRecordBookIds();
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value)
	{
		// Used where user text is pasted into LIKE or = clauses; for example, O'Neil becomes
		// O''Neil. null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	public ArrayList<Integer> getAllBookid()
	{
		Cursor cursor = null;
		try
		{
			cursor = query(TABLE_BOOK_LIST, null, null, null, null, null, null);
			if (cursor == null)
				return null;
			ArrayList<Integer> arr = new ArrayList<Integer>();
			int bookidColumn = cursor.getColumnIndex(KEY_STUFF_BOOK_ID);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				arr.add(cursor.getInt(bookidColumn));
				cursor.moveToNext();
			}
			return arr;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 根据书名模糊查询
	 */
	public String getBookExtraSortInfosByFuzzyKey(String bookName)
	{
		Cursor cursor = null;
		try
		{
			boolean isKeyEmpty = StringUtil.isEmpty(bookName);

			String key = escapeSql(bookName);
			String where = isKeyEmpty ? ""
					: (" WHERE (name like '%" + key + "%' OR author like '%" + key + "%' )");
			cursor = execRawQuery("select * from " + TABLE_STUFF + where);
			if (cursor == null)
				return null;
			StringBuilder searchPublisher = new StringBuilder();
			StringBuilder searchCategory = new StringBuilder();
			int publisherNameColumn = cursor.getColumnIndex(KEY_STUFF_PUBLISHER);
			int categoryNameColumn = cursor.getColumnIndex(KEY_STUFF_CATEGORY);

			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				String publisherName = cursor.getString(publisherNameColumn);
				String categoryName = cursor.getString(categoryNameColumn);

				if (!StringUtil.isEmpty(publisherName))
				{
					// A value on the last row gets no comma after it; values on other rows are
					// always followed by one.
					if (cursor.isLast())
					{
						searchPublisher.append(publisherName);
					}
					else
					{
						searchPublisher.append(publisherName).append(",");
					}
				}

				if (!StringUtil.isEmpty(categoryName))
				{
					if (cursor.isLast())
					{
						searchCategory.append(categoryName);
					}
					else
					{
						searchCategory.append(categoryName).append(",");
					}
				}
				cursor.moveToNext();
			}
			String info = "{'publishers':'" + searchPublisher.toString() + "'," + "'categorys':'" + searchCategory.toString() + "'}";
			return info;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	public ArrayList<BookExtraInfo> getBookExtraInfos(String bookName,
													  String publisher, String category)
	{
		Cursor cursor = null;
		try
		{
			boolean isKeyEmpty = StringUtil.isEmpty(bookName);
			boolean isPublisherEmpty = StringUtil.isEmpty(publisher);
			boolean isCategoryEmpty = StringUtil.isEmpty(category);

			String key = escapeSql(bookName);
			String publisherWhere = isPublisherEmpty ? "" : ("pubisher = '" + escapeSql(publisher) + "'" + ((isCategoryEmpty && isKeyEmpty) ? "" : " AND "));
			String categoryWhere = isCategoryEmpty ? "" : ("categoryName = '" + escapeSql(category) + "'"
					+ (isKeyEmpty ? "" : " AND "));
			String nameWhere = isKeyEmpty ? "" : ("(name like '%" + key + "%' OR author like '%" + key + "%' )");
			String where = publisherWhere + categoryWhere + nameWhere;
			cursor = execRawQuery("select * from " + TABLE_STUFF + (where.length() == 0 ? "" : " WHERE " + where));
			if (cursor == null)
				return null;
			ArrayList<BookExtraInfo> list = new ArrayList<BookExtraInfo>();
			int bookidColumn = cursor.getColumnIndex(KEY_STUFF_BOOK_ID);
			int nameColumn = cursor.getColumnIndex(KEY_STUFF_NAME);
			int publisherIdColumn = cursor.getColumnIndex(KEY_STUFF_PUBLISHER_ID);
			int publisherColumn = cursor.getColumnIndex(KEY_STUFF_PUBLISHER);
			int categoryIdColumn = cursor.getColumnIndex(KEY_STUFF_CATEGORY_ID);
			int categoryColumn = cursor.getColumnIndex(KEY_STUFF_CATEGORY);
			int authorColumn = cursor.getColumnIndex(KEY_STUFF_AUTHOR);

			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				int bookid = cursor.getInt(bookidColumn);
				String bookName2 = cursor.getString(nameColumn);
				int publisherId = cursor.getInt(publisherIdColumn);
				String publisher2 = cursor.getString(publisherColumn);
				int categoryId = cursor.getInt(categoryIdColumn);
				String category2 = cursor.getString(categoryColumn);
				String author = cursor.getString(authorColumn);

				list.add(new BookExtraInfo(bookid, bookName2, publisherId,
						publisher2, categoryId, category2, author));
				cursor.moveToNext();
			}
			return list;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	public ArrayList<Integer> getAllExtraBookid()
	{
		Cursor cursor = null;
		try
		{
			cursor = query(TABLE_STUFF, null, null, null, null, null, null);
			if (cursor == null)
				return null;
			ArrayList<Integer> arr = new ArrayList<Integer>();
			int bookidColumn = cursor.getColumnIndex(KEY_STUFF_BOOK_ID);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				arr.add(cursor.getInt(bookidColumn));
				cursor.moveToNext();
			}
			return arr;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 *
	 * 获取已经加入书架的Bookid
	 *
	 * */
	public HashSet<Integer> getBookShelfIdSet()
	{
		HashSet<Integer> bookShelfIdSet = null;
		Cursor cursor = null;
		try
		{
			cursor = query(TABLE_BOOK_LIST, null, null, null, null, null, null);
			if (cursor == null)
				return null;
			bookShelfIdSet = new HashSet<Integer>();

			int bookidColumn = cursor.getColumnIndex(KEY_STUFF_BOOK_ID);
			while (cursor.moveToNext())
			{
				int bookid = cursor.getInt(bookidColumn);
				if (bookid > 0)
				{
					bookShelfIdSet.add(bookid);
				}
			}
			return bookShelfIdSet;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 *
	 * 获取已经加入书架的Bookid
	 *
	 * */
	public String getBookShelfIds()
	{
		Cursor cursor = null;
		String shelfIds = "";
		try
		{
			cursor = query(TABLE_BOOK_LIST, null, null, null, null, null, null);
			if (cursor == null)
				return null;
			StringBuffer buffer = new StringBuffer();
			int bookidColumn = cursor.getColumnIndex(KEY_STUFF_BOOK_ID);
			while (cursor.moveToNext())
			{
				int bookid = cursor.getInt(bookidColumn);
				if (bookid > 0)
				{
					buffer.append(bookid + ",");
				}
			}
			if (buffer.length() > 0)
				shelfIds = buffer.substring(0, buffer.length() - 1);

			return shelfIds;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	public boolean deleteInvalidMagazine(int magazineID, long lineID)
	{
		/**
		 * 同一杂志在书架上存在多本时，把lineID这本留下，把其余的删除
		 */
		Cursor cursor = null;

		// Counts how many shelfitem rows are joined to this magazine through book_ext. Only more
		// than one such row leads to a delete.
		String sql = "select shelfItemId from shelfitem,book_ext where resource_id=" + magazineID + " and shelfItemId=book_list_id";
		try
		{
			cursor = rawQuery(sql, null);
			if (cursor.getCount() > 1)
			{
				cursor.close();
				cursor = null;
				sql = "select book_list_id from book_ext where resource_id=" + magazineID;
				cursor = rawQuery(sql, null);

				StringBuffer buffer = new StringBuffer();
				boolean isFound = false;
				// Deletes every shelfitem row that belongs to this magazine except lineID, and
				// returns true. The booklist and book_ext rows of the removed copies stay where
				// they are.
				sql = "delete from shelfitem where shelfItemId<>" + lineID + " and shelfItemId in (";
				buffer.append(sql);
				while (cursor.moveToNext())
				{
					buffer.append(cursor.getInt(0) + ",");
					isFound = true;
				}
				if (isFound)
				{
					buffer.deleteCharAt(buffer.length() - 1);
					buffer.append(")");
					sql = buffer.toString();
					execSQL(sql);
				}
				return true;
			}
		}
		catch (Exception ex)
		{
			LOG.E("SQL", ex.getMessage());
		}
		finally
		{
			Util.close(cursor);
		}
		return false;
	}

	public void deleteFolderIfIsEmpty(String folderClassName)
	{
		/**
		 * folderClassName
		 * 删除前，判断一下是否空文件夹，如果是，删除该文件夹
		 */
		Cursor cur = null;
		try
		{
			// Errors are swallowed, so a failed check leaves the folder in place.
			cur = getInstance().queryShelfInFolderItemsByClass(folderClassName);
			if (cur.getCount() == 0)
			{
				deleteShelfItemFolder(folderClassName);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			Util.close(cur);
		}
	}

	public String getSQLCreateTxtUploadTable()
	{
		return "CREATE TABLE IF NOT EXISTS " + TABLE_TXT_UPLOAD + " (" + "id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "bookname"
				+ " varchar(300)," + "username" + " varchar(300));";
	}

	public String getSQLCreateExtraTable()
	{
		return "CREATE TABLE IF NOT EXISTS " + TABLE_STUFF + " (" + "id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_STUFF_BOOK_ID
				+ " Integer," + KEY_STUFF_NAME + " varchar(300),"
				+ KEY_STUFF_PUBLISHER_ID + " Integer," + KEY_STUFF_PUBLISHER
				+ " varchar(300)," + KEY_STUFF_CATEGORY_ID + " Integer,"
				+ KEY_STUFF_CATEGORY + " varchar(300)," + KEY_STUFF_AUTHOR
				+ " varchar(300)," + "item_ext_txt" + "1 text,"
				+ "item_ext_txt" + "2 text," + "item_ext_txt"
				+ "3 text," + "item_ext_txt" + "4 text" + " );";
	}


	public boolean deleteBookExtraInfoByBookId(int bookId)
	{
		if (bookId <= 0)
			return false;
		try
		{
			return delete(TABLE_STUFF, KEY_STUFF_BOOK_ID + "=" + bookId, null) > 0 ? true : false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * ************************* Bookmark
	 * ********************************************
	 */

	public boolean deleteBookMark(long id)
	{
		return delete(TABLE_BOOK_MARK, "id" + "=" + id, null) > 0;
	}

	public boolean deleteBookMarkAll()
	{
		return delete(TABLE_BOOK_MARK, null, null) > 0;
	}

	public boolean deleteBookMarkByBookId(long bookID)
	{
		return delete(TABLE_BOOK_MARK, "markbookid" + "=" + bookID, null) > 0;
	}

	public boolean deleteBookMarks(ArrayList<BookMark> bookMarks)
	{
		StringBuilder ids = new StringBuilder();
		for (BookMark bm : bookMarks)
		{
			ids.append(bm.mID).append(",");
		}
		if (ids.length() > 0)
			ids.deleteCharAt(ids.length() - 1);
		return delete(TABLE_BOOK_MARK, "id" + " in (" + ids.toString() + ")", null) > 0;
	}



	/*****************************************************************************
	 * highlight
	 ****************************************************************************/
	/**
	 * 删除一条highlight记录
	 * @param id
	 * @return true: 删除成功
	 */
	public boolean deleteHighLight(long id)
	{
		boolean result = delete(TABLE_HIGHLIGHT, "id" + "=" + id, null) > 0;
		try {
			ParagraphIdeaDao idaDao = ParagraphIdeaDao.getInstance();
			idaDao.delete("noteid=?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 删除所有的highlight
	 */
	public boolean deleteHighLightAll()
	{
		return delete(TABLE_HIGHLIGHT, null, null) > 0;
	}

	/**
	 * 删除指定bookID的所有highlight
	 * @param bookID
	 */
	public boolean deleteHighLightByBookId(long bookID)
	{
		boolean result = delete(TABLE_HIGHLIGHT, "bookid" + "=" + bookID, null) > 0;
		try {
			delete("paragrahIdea", "ideaBookId=" + bookID, null);
		} catch (Exception e) {
		}
		return result;
	}

	public boolean deleteShelfItemBookById(long id)
	{
		Cursor cursor = null;
		try
		{
			return delete(TABLE_SHELF_ITEM, "shelfItemId" + "=" + id, null) > 0;
		}
		catch (Exception e)
		{
			LOG.E("SQL", e.getMessage());
			return false;
		}
		finally
		{
			Util.close(cursor);
		}
	}

	public boolean deleteShelfItemFolder(String className)
	{
		return delete(TABLE_SHELF_ITEM, "shelfItemClass" + "=? and " + "shelfItemType" + " == " + 2,
				new String[]{className}) > 0;
	}

	public void deleteOpenType(String path)
	{
		try
		{
			delete(TABLE_OPEN_MODE, "bookId" + "=?", new String[] {path});
		}
		catch (Exception e)
		{
			LOG.E("DB", e.toString());
		}
	}

	public boolean deleteDownload(String downloadPathName)
	{
		return delete(TABLE_DOWNLOAD, "path" + " =?", new String[] {downloadPathName}) > 0;
	}

	public boolean deleteHistory(long id)
	{
		return delete(TABLE_HISTORY, "_id" + "=" + id, null) > 0;
	}

	@Override
	public Cursor execRawQuery(String sql)
	{
		try
		{
			LOG.E("AbsDBAdapter", "execRawQuery:" + sql);
			return mDB.rawQuery(sql, null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Not synchronized: holding the adapter's lock while waiting for a connection another
	 * thread's transaction holds would deadlock. Errors are logged and reported as false instead
	 * of being thrown.
	 */
	@Override
	public boolean execSQL(String sql)
	{
		try
		{
			LOG.E("AbsDBAdapter", "execSQL:" + sql);
			mDB.execSQL(sql);
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 将书架上指定路径的book改为随机路径，并清空封面路径
	 *
	 * @param path
	 */
	public void fixBook(String path)
	{
		// A random UUID keeps the UNIQUE path constraint satisfied while freeing the old path for
		// a new row. The cover path is cleared as well.
		if (TextUtils.isEmpty(path)) return;

		ContentValues values = new ContentValues();
		values.put(KEY_BOOK_PATH, UUID.randomUUID().toString());
		values.put("coverpath","");

		update(TABLE_BOOK_LIST,values,KEY_BOOK_PATH + "=?",new String[]{path});
	}

	public boolean deleteMagazineByLineId(long lineID)
	{
		try
		{
			return delete(TABLE_BOOKS_EXT, "book_list_id" + "=" + lineID, null) > 0;
		}
		catch (Throwable e)
		{

		}
		return false;
	}

	public boolean deleteMagazineByFilePath(String filePath)
	{
		Cursor c = query(TABLE_BOOK_LIST, null, KEY_BOOK_PATH + " =?", new String[]{filePath}, null, null, null);
		long lineID = -1;
		LinkedList<String> classes = new LinkedList<String>();
		try
		{
			if (c != null && c.moveToNext())
			{
				lineID = c.getInt(c.getColumnIndex("id"));
				ShelfItemManager.getInstance().removeById(lineID);
				String n_class = c.getString(c.getColumnIndex("class"));
				if (!TextUtils.isEmpty(n_class))
					classes.add(n_class);
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			Util.close(c);
		}

		boolean result = delete(TABLE_BOOK_LIST, KEY_BOOK_PATH + " =?", new String[]{filePath}) > 0;
		if (result)
		{
			deleteMagazineByLineId(lineID);
			clearInvalidClass(classes);
		}
		return result;
	}

    public String getShelfItemResourceClassByMagazineId(int resource_id) {
        // Returns the shelf class of the first shelved copy of this magazine, or null when none is
        // found.
        Cursor cursor = null;
        try {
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
        // Checks the extra table, not booklist. insertBook and updateBook use this check to
        // request extra info only for books that have none yet.
        boolean flag = false;
        Cursor cursor = null;
        try {
            String selection = "bookid=" + bookid;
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
        // Looks at up to 200 delete rows (action_type 2) of the current user and returns true at
        // the first one with a bookid of 0 or more. The query binds PluginRely.getUserName(),
        // while the guard above checks Account's user name.
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            ignorePath("查询是否有未上报的删除记录时，没有账号，无法查询");
            return false;
        }
        boolean result = false;
        beginTransaction();
        Cursor cursor = null;
        try {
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
            endTransaction();
            Util.close(cursor);
        }
        return result;
    }

    public boolean haveUploaded(String username, String book) {
        // True when a txtupload row holds this file name for this user name.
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
        // Opens the database lazily: the helper and the writable database are each fetched only
        // when they are null, so calling init again after a failed open tries again. An open
        // failure is caught and leaves mDB null.
        if (dbHelper == null) {
            dbHelper = IreaderDbHelper.getInstance();
        }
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
        // Builds download state keyed by downUrl.hashCode(). Without a FeeDownloadManager entry it
        // keeps the defaults. Otherwise progress is current size divided by total size, 0 when the
        // total is 0; for example, 300 of 1200 bytes gives 0.25.
        com.torbedor.iReader.bookshelf.item.BookDownloadInfo downloadInfo =
                new com.torbedor.iReader.bookshelf.item.BookDownloadInfo(
                        downUrl.hashCode());
        DOWNLOAD_INFO downloadinfo = FeeDownloadManager.getInstance()
                .getDownloadInfo(downUrl);
        if (downloadinfo == null) {
            return downloadInfo;
        }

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
            // Errors from the base insert are swallowed, and the row id stays 0 if that call
            // threw.
            rowId = super.insert(tableName, nullColumnHack, values);
            if (TextUtils.equals(tableName, "booklist")) {
                // Booklist values must contain bookid, because getAsInteger is unboxed into an int
                // here.
                int mBookId = values.getAsInteger("bookid");
                currActivity = APP.getCurrActivity();
                // The add-to-shelf task is reported unless the current activity is the TXT book
                // browser or the cartoon reader. Then the add record is written, and
                // BookshelfManager is told about positive online ids.
                if (!(currActivity instanceof Activity_BookBrowser_TXT)
                        && !(currActivity instanceof ActivityCartoon)) {
                    AddBookShelfTaskReporter.reportAddBookShelfTask();
                }
                addShelfRecord(TABLENAME_RECORDLIST, values, rowId);
                if (mBookId > 0) {
                    BookshelfManager.getInstance().onBookChanged(mBookId + "");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Shelf tables mark the shelf dirty in the finally block, so the mark happens even
            // when the insert failed.
            if("booklist".equals(tableName)||
                    "shelfitem".equals(tableName)||
                    "book_ext".equals(tableName)){
                BookshelfSyncManager.getInstance().markShelfDirty();
            }
        }
        return rowId;
    }

    public synchronized long insertBook(BookItem bookItem) {
        // Adds a book at the front of the top-level shelf. The file path must be non-empty, and 《
        // and 》 are stripped from the name.
        if (null == bookItem || TextUtils.isEmpty(bookItem.mFile)) return -1;
        if (null != bookItem.mName) {
            bookItem.mName = bookItem.mName.replace("《", "").replace("》", "");
        }
        // A pending origin flag in SPCartoonStore for this online id sets the book source to 5,
        // and the flag is removed so that it applies only once.
        if(SPCartoonStore.getInstance().getBoolean("sp_key_bk_wd_origin_" + bookItem.mBookID, false)){
            bookItem.mBookSrc = 5;
            SPCartoonStore.getInstance().remove("sp_key_bk_wd_origin_" + bookItem.mBookID);
        }
        long mResult = insert("booklist", null, buildBookValues(bookItem));

        if (mResult != -1) {
            // Resource type 1 books also get a book_ext row, and the resource id is mapped to the
            // online id in SPHelper.
            if (bookItem.mResourceType == 1) {
                insertMagazine(mResult, bookItem.mResourceId, bookItem.mResourceVersion, bookItem.mResourceType, bookItem.mResourceName);
                SPHelper.getInstance().setInt(String.valueOf(bookItem.mResourceId),bookItem.mBookID);
            }
            // An empty shelf gives 1000000 from queryFirstOrder, and a first order of exactly
            // 100000000 is treated the same way, so in both cases the book gets 999999. Otherwise,
            // for example, a first order of 999990 gives 999989.
            int index = queryFirstOrder();
            if (index == 100000000)
                index = 1000000;
            index--;
            insertShelfItem(mResult, 1, index, -1, "书架");

            // Office types 14 to 22 are reported to the import_file event with their extension
            // name; any other office type is reported as "doc".
            if (FileItem.isOffice(bookItem.mType)) {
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

        // Extra info is requested only for a positive online id that has no extra row yet and a
        // logged-in account.
        if (bookItem.mBookID > 0 && !hasBookIdExist(bookItem.mBookID) && Account.getInstance().isLoginSuccessful()) {//本地已存在bookid,跳过，没登录不做额外处理
            APP.getBooksExtraInfo(bookItem.mBookID + "");
        }

        // Removes other rows with the same online id. A failed insert (-1) makes
        // deleteDuplicateBooks return at once.
        deleteDuplicateBooks(mResult, bookItem.mBookID);

        WeixinEntranceHandler.sendShareJoinClick(bookItem.mBookID, bookItem.mName);
        return mResult;
    }

    public long insertBookFirst(BookItem bookItem, int shelfIndex, int shelfType) {
        // Like insertBook, but the caller chooses the shelf order and shelfitem type. There is no
        // origin flag, office event, share event or extra-info request, and tatalChapCount,
        // curChapIndex, hasRead and ext_txt2 are not written.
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
        // Converts the book into a BookHistory and stores it through the BookHistory overload,
        // which updates by bookid or inserts. The read time is now, and the percent is scaled by
        // 100 and truncated, so 0.456 becomes 45.
        BookHistory bookHistory = new BookHistory();
        bookHistory.bookName = PluginRely.getUserName();
        bookHistory.bookId = bookItem.mBookID;
        bookHistory.resourceType = bookItem.mResourceType;
        bookHistory.bookName = bookItem.mName;
        bookHistory.filePath = bookItem.mFile;
        bookHistory.currentChapterName = bookItem.mCurChapName;
        bookHistory.currentChapterIndex = bookItem.mCurChapIndex;
        bookHistory.readLastTime = System.currentTimeMillis();
        bookHistory.readPercent = (int) (bookItem.mReadPercent * 100);
        bookHistory.readPosition = bookItem.mReadPosition;
        return DBAdapter.getInstance().insertBookReadHistory(bookHistory);
    }

    public long insertDrama(BookshelfItem drama, int orderId, int type) {
        // A null item gives -1, and counts that are not positive are stored as 1.
        if (drama == null) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("drama_id", drama.getDramaId());
        values.put("short_play_name", drama.getIxdaTraName());
        values.put("drama_status", drama.getDramaStatus());
        values.put("url", drama.getUrl());
        values.put("total_count", drama.getTotalCount() > 0 ? drama.getTotalCount() : 1);
        values.put("current_count", drama.getCurrentCount() > 0 ? drama.getCurrentCount() : 1);
        values.put("drama_update_time", drama.getUpdateTime());
        values.put("drama_type", drama.getType());
        values.put("shelfItemType", type);
        values.put("shelfItemOrder", orderId);
        // With CONFLICT_IGNORE and the UNIQUE drama_id, a drama that is already saved keeps its
        // row and order. The override returns 0 when the base call throws.
        long mResult = insertWithOnConflict("dramaitem", null, values,SQLiteDatabase.CONFLICT_IGNORE);
        return mResult;
    }

    public long insertDramaFirst(BookshelfItem drama) {
        // Only drama items are handled. A readable first order, which is 1000000 for an empty
        // table, puts the drama at first minus one. -1 means the order query failed, and the
        // fallback queries once more.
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
        if (firstOrder == -1) {
            id =  insertDramaAtFirstOrder(drama);
        } else {
            firstOrder = firstOrder - 1;
            id = insertDrama(drama,firstOrder, 7);
        }
        // Moves an existing row with this id to the front as well, which covers the case that
        // CONFLICT_IGNORE left in place.
        updateDramaOrder2First(drama.getId());
        return id;
    }

    public long insertHighLight(BookHighLight i) {
        // A style of 0 is replaced by the current time in milliseconds and a color of 0 by
        // 0xFFFF7200. Only the insert is synchronized; the attached idea is then saved with
        // notesId set to the new row id.
        if (i.style == 0) {
            i.style = System.currentTimeMillis();
        }
        if (i.color == 0) {
            i.color = 0xFFFF7200;
        }
        long result;
        synchronized (this) {
            result = insert("highlight2", null,
                    highLightToContentValues(i));
        }
        if (result != -1 && i != null) {
            if (null != i.mIdea) {
                i.mIdea.notesId = result;
                ParagraphIdeaDao.getInstance().insert(i.mIdea);
            }
        }
        return result;
    }

    public long insertHistory(History item) {
        // Stores only the info text of the OnlineInfo.
        ContentValues values = new ContentValues();
        putOnlineInfo(values, item);
        long mResult = insert("history", null, values);
        return mResult;
    }

    public void insertMagazine(long magazineId, int resourceId, int resourceVersion, int resourceType, String resourceName) {
        // book_list_id is the primary key, so a second call for the same booklist row cannot
        // insert another row. insertUpdateMagazine updates that row instead.
        ContentValues values = new ContentValues();
        values.put("book_list_id", magazineId);
        values.put("resource_id", resourceId);
        values.put("resource_version", resourceVersion);
        values.put("resource_type", resourceType);
        values.put("resource_name", resourceName);
        insert("book_ext", null, values);
    }

    public void insertOpenModeAC(CartoonOpenMode openMode) {
        // Replaces the row for this bookId and screenMode: the delete runs first, so at most one
        // such row remains. Errors are logged.
        String tableName = "openmode";
        try {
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
        // Writes one shelfitem row as given. Callers pass -1 for the level the item is not ordered
        // on: the in-folder order for top-level books and the top-level order for folder members.
        ContentValues values = new ContentValues();
        values.put("shelfItemId", itemId);
        values.put("shelfItemType", itemType);
        values.put("shelfItemOrder", itemOrder);
        values.put("shelfItemOrderInFolder", itemOrderInFolder);
        values.put("shelfItemClass", shelfItemClass);
        insert("shelfitem", null, values);
    }

    public long insertShelfItemFolder(String className, int shelfOrder) {
        // Creates a folder row with shelfItemId -1, type 2 and an in-folder order of -1. The
        // pinyin of the class name is stored in item_ext_txt1.
        ContentValues values = new ContentValues();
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
            // The file name goes into bookname and the other argument into username, the same pair
            // that haveUploaded(username, book) checks.
            values.put("bookname", strFile);
            values.put("username", strUrl);
            insert("txtupload", null, values);
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    public synchronized long insertUpdateBook(BookItem bookItem, int BookId) {
        // Upserts a book that may already be stored under its new online id, under an older id
        // BookId, or under the same path. A BookId of 0 becomes -1 so that it does not match rows
        // without an online id.
        if (null == bookItem || TextUtils.isEmpty(bookItem.mFile)) return -1;
        long id = -1;
        long tempId = -1;
        String temClass = "";
        String classValue = "";
        HashMap<Long, String> maps = new HashMap<>();
        if (BookId == 0) {
            BookId = -1;
        }
        Cursor c = query("booklist", new String[]{"id", "bookid", "class", "path"}
                , "bookid= " + bookItem.mBookID + " or bookid =" + BookId + " or path=?", new String[]{bookItem.mFile}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                long newId = c.getInt(c.getColumnIndex("id"));
                int newBookId = c.getInt(c.getColumnIndex("bookid"));
                String newClass = c.getString(c.getColumnIndex("class"));
                String oldPath = c.getString(c.getColumnIndex("path"));
                // id is the row holding the new online id and tempId the row holding the old one.
                // When BookId equals the new id, only id is set, because the first branch wins.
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

        // If both rows exist, the old one is deleted and the class of the new one is kept. If only
        // the old one exists it becomes the target and keeps its class. For example, new id 200,
        // old id 100 and a row 7 with bookid 100 give id 7, and row 7 is updated to bookid 200.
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
        // Every other matched row, such as a row with the same path but another online id, is
        // deleted by path.
        maps.remove(id);
        for (String path : maps.values()) {
            deleteBook(path);
        }
        if (id <= 0) {
            id = insertBook(bookItem);
        } else {
            BookItem tempBook = queryBook(id);

            bookItem.mID = id;

            // An existing readable cover file is kept in place of the incoming cover path.
            if (tempBook != null && !TextUtils.isEmpty(tempBook.mCoverPath) && new File(tempBook.mCoverPath).canRead()) {
                bookItem.mCoverPath = tempBook.mCoverPath;
            }

            updateBook(bookItem);
        }
        return id;
    }
    // Cached values, -1 until they are first looked up.
    private static int sFirstCachedIndex = -1;
    private static int sSecondCachedIndex = -1;
    private static int sThirdCachedIndex = -1;
    private static int sFourthCachedIndex = -1;
    private static int sFifthCachedIndex = -1;
    private static int sSixthCachedIndex = -1;
    private static int sSeventhCachedIndex = -1;

    public void insertUpdateMagazine(long bookId, int resId, int resVersion, int type, String name) {
        // Updates the book_ext row of this booklist id, and inserts one when the update changed no
        // rows.
        ContentValues values = new ContentValues();
        values.put("book_list_id", bookId);
        values.put("resource_id", resId);
        values.put("resource_version", resVersion);
        values.put("resource_type", type);
        values.put("resource_name", name);
        String whereClause = "book_list_id=?";
        String[] whereArgs = new String[]{String.valueOf(bookId)};
        if (update("book_ext", values, whereClause, whereArgs) <= 0) {
            insert("book_ext", null, values);
        }
    }

    public void insertUpdateShelfItem(long bookId, int type, int order, int folderOrder, String clazz) {
        // Updates the shelfitem row with this shelfItemId, and inserts one when the update changed
        // no rows.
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
        // Counts the sqlite_master table entries with this name. Any error leaves i at -1, which
        // reports false.
        boolean exists = true;
        Cursor cursor = null;
        int i = -1;
        try {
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
            exists = false;
        }
        return exists;
    }

    public boolean isTmpInsertBookIdOrPath(int bookId, String path) {
        // True when bookId equals the pending temporary id or when path equals the pending path.
        // An empty pending path never matches.
        if (dbVersion == bookId) {
            return true;
        }
        if (TextUtils.isEmpty(tmpInsertBookPath) || !tmpInsertBookPath.equals(path)) {
            return false;
        }
        return true;
    }

    public long localInsertBook(BookItem bookItem, int i) {
        // Inserts a local book into the folder named by mClass, cut to its first 10 characters;
        // mClass must not be null. The shelfitem row gets type i and a top-level order of -1.
        if (bookItem == null || TextUtils.isEmpty(bookItem.mFile)) {
            return -1;
        }
        if (bookItem.mClass.length() > 10) {
            bookItem.mClass = bookItem.mClass.substring(0, 10);
        }
        if (bookItem.mName != null) {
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
        if (!(insert == -1 || bookItem.mResourceType != 1)) {
            insertMagazine(insert, bookItem.mResourceId, bookItem.mResourceVersion, bookItem.mResourceType, bookItem.mResourceName);
        }
        if (!(insert == -1)) {
            // In an existing folder the book goes in front of the first member, for example 999999
            // before 1000000. Otherwise a folder row is created at the front of the shelf and the
            // book becomes its first member at 1000000.
            if (queryIfExisClassNameFolder(bookItem.mClass)) {
                insertShelfItem(insert, i, -1, queryFirstInFolderOrder(bookItem.mClass) - 1, bookItem.mClass);
            } else {
                int firstOrder = queryFirstOrder() - 1;
                insertShelfItemFolder(bookItem.mClass, firstOrder);
                insertShelfItem(insert, i, -1, 1000000, bookItem.mClass);
            }
        }
        return insert;
    }

    @Override
    public synchronized void open() {
        // Re-initialises only when the database is not open, so repeated calls do not open a
        // second connection.
        if (!isOpen()) {
            init();
        }
    }

    public void patchDeleteRecord(String bodyIds) {
        // Takes a comma-separated id list, in the format of queryNeedUploadRecord's primary_keyId,
        // and deletes those recordlist rows. Each part is trimmed and parsed as a long before it
        // enters the SQL, so "12, 15" becomes "id IN (12,15)" and any non-numeric part aborts the
        // whole call.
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
        // Removes every record of one online book id, adds and deletes alike, inside a
        // transaction.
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

    public void pushBookToFirstOrder(long bookId) {
        // Moves a shelf item to the front; bookId is the booklist row id that is stored as
        // shelfItemId. A top-level book (type 1) gets first order minus one unless it is already
        // first. Other types are left alone.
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
        // Moves the folder row in front of the first top-level item unless it is already there.
        int classElementOrder = queryShelfOrderByClass(className);
        int firstOrder = queryFirstOrder();
        if (classElementOrder != firstOrder) {
            updateShelfOrderByClass(className, firstOrder - 1);
        }
    }

    public ArrayList<BookItem> queryALLBook() {
        // Reads every booklist row. An empty table or an error gives an empty list.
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
        // Returns every bookid, including 0 for books without an online id.
        // getValidShlefBookIdsFromDao filters those out.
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
        // Binds the six class values QUERY_ALL_BOOK_WITHOUT_CATEGORY expects, so books without a
        // folder are listed in shelf order. The caller closes the cursor.
        return rawQuery(QUERY_ALL_BOOK_WITHOUT_CATEGORY, new String[]{"全部图书", "书架", "全部分类", "", "-1", "0"});
    }

    public Cursor queryAllBooks(String selection, String orderBy, String[] selectionArgs) {
        // Without an order the most recently read book comes first. The row id is returned as _id.
        if (orderBy == null) {
            orderBy = "readlasttime desc";
        }
        return query("booklist", new String[]{"id AS _id", "name", "bookid", "path", "coverpath", "type", "coverusedef", "readposition", "readpercent"}, selection, selectionArgs, null, null, orderBy);
    }

    public LinkedList<String> queryAllClassfy() {
        // Returns the class names of all folder rows in table order. An Exception keeps the names
        // read so far; any other Throwable closes the cursor and is rethrown.
        LinkedList<String> folders = new LinkedList<>();
        Cursor query = rawQuery("select shelfItemClass from shelfitem where shelfItemType == 2", null);
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    folders.add(query.getString(0));
                }
            } catch (Exception e) {
                // keep the folders read before the error
            } catch (Throwable t) {
                Util.close(query);
                throw t;
            }
        }
        Util.close(query);
        return folders;
    }

    public Cursor queryAllShelfFolder() {
        // Returns all folder rows, or null when the query throws; the caller closes the cursor.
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
        // Each of these book lookups first deletes booklist rows whose path is null, so such rows
        // are never returned to callers.
        getInstance().execSQL("delete from booklist where path is null");
        Cursor c = null;
        try {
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
        // Returns the first book with this ISBN, or null.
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
        // Returns the cover of the first book with this name, or "" when none is found.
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
        // The subquery may return several shelved copies of the magazine; in that case SQLite
        // compares with the first id it returns.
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

    public boolean queryBookFirstCoinShow(String bookId) {
        // True only when hasChapShowFirstCoin holds exactly 1. No row, a null value or an error
        // gives false.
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
        } catch (Throwable t) {
            if (cursor != null) {
                cursor.close();
            }
            throw t;
        }
        return false;
    }

    public BookItem queryBookForBookId(long bookId) {
        // Returns the first row with this online id, or null.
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

    public synchronized BookHistory queryBookHistory(int bookId) {
        // Walks all rows with this bookid and keeps the last one read; null when there are none.
        BookHistory bookHistory;
        bookHistory = null;
        String query = "select * from " + TABLENAME_BOOKREADHISTORY + " where bookid = '" + bookId + "'";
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

	private static int sFirstColumnIndex = -1;
	private static int sSecondColumnIndex = -1;
	private static int sThirdColumnIndex = -1;
	private static int sFourthColumnIndex = -1;
	private static int sFifthColumnIndex = -1;
	// Book id that was added to the shelf table only temporarily, without the user's consent
	private int mTempShelfBookId = -1;

	/**
	 * True when any booklist row has this online id.
	 */
	public boolean queryBookIDIsExist(int bookID) {
		getInstance().execSQL("delete from booklist where path is null");
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, "bookid=" + bookID, null, null, null, null);
			if (cursor.moveToFirst())
				return true;

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public BookItem queryBookIDWithoutPath(int bookID, String path) {
		// Finds another row with the same online id but a different path, which is a duplicate of
		// the book at path. An id of 0 or an empty path gives null.
		if ((bookID == 0) || (TextUtils.isEmpty(path)))
		{
			return null;
		}
		BookItem book = null;
		getInstance().execSQL("delete from booklist where path is null");
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, "bookid=" + bookID + " and path!=?", new String[] { path },
					null, null, null);
			if (cursor.moveToFirst()) {
				book = new BookItem("");
				fillBookItemFromCursor(book, cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();

		}
		return book;
	}

	public String queryBookListClassById(String path) {
		// The argument is a file path. Returns "" when no row matches or on error.
		Cursor cursor = null;
		String iClass = "";
		try {
			cursor = rawQuery("select class from booklist where path=?", new String[] { path });
			if (cursor.moveToNext())
			{
				iClass = cursor.getString(0);
			}
		} catch (Exception e) {
			LOG.E("SQL", e.getMessage());
		} finally {
			Util.close(cursor);
		}

		return iClass;
	}

	public Cursor queryBookMarks(long bookID) {
		// Returns a cursor over the marks of one book id, unsorted; the caller closes it.
		return query("marklist", null,
				"markbookid=" + bookID, null, null,
				null, null);
	}

	public ArrayList<BookMark> queryBookMarksA(long bookID) {
		// Returns the marks of one book, newest marktime first.
		Cursor cursor = query("marklist", null, "markbookid="
				+ bookID, null, null, null, "marktime DESC");
		ArrayList<BookMark> marks = new ArrayList<BookMark>();
		try {
			while (cursor.moveToNext()) {
				BookMark mark = new BookMark();
				mark.mID = cursor.getLong(cursor
						.getColumnIndex("id"));
				mark.mBookID = cursor.getLong(cursor
						.getColumnIndex("markbookid"));
				mark.mPositon = cursor.getString(cursor
						.getColumnIndex("markposition"));
				mark.mPercent = cursor.getFloat(cursor
						.getColumnIndex("markpercent"));
				mark.mSummary = cursor.getString(cursor
						.getColumnIndex("marksummary"));
				mark.mStyle = cursor.getInt(cursor
						.getColumnIndex("markstyle"));
				mark.mDate = cursor.getLong(cursor
						.getColumnIndex("marktime"));
				marks.add(mark);
			}
			if (cursor != null)
				cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return marks;
	}

	public BookMark queryBookMarksByKeyId(long markID) {
		// Returns one mark by its row id, or null when it is not found.
		Cursor cursor = query("marklist", null, "id="
				+ markID, null, null, null, null);

		BookMark mark = null;
		if (cursor.moveToFirst()) {
			mark = new BookMark();
			mark.mID = cursor.getInt(cursor.getColumnIndex("id"));
			mark.mBookID = cursor.getLong(cursor
					.getColumnIndex("markbookid"));
			mark.mPositon = cursor.getString(cursor
					.getColumnIndex("markposition"));
			mark.mPercent = cursor.getFloat(cursor
					.getColumnIndex("markpercent"));
			mark.mSummary = cursor.getString(cursor
					.getColumnIndex("marksummary"));
			mark.mStyle = cursor.getInt(cursor
					.getColumnIndex("markstyle"));
			mark.mDate = cursor.getLong(cursor
					.getColumnIndex("marktime"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return mark;
	}

	public BookShelfBook queryBookWithHolder(long bookID) {
		// Appends the booklist row id to QUERY_BOOK_WITH_HOLDER and builds a BookShelfBook from
		// the first row; null when the book is not on the shelf.
		String sql = QUERY_BOOK_WITH_HOLDER + bookID;
		BookShelfBook book = null;
		Cursor cursor = null;
		try {
			cursor = execRawQuery(sql);
			if (cursor.moveToNext()) {
				book = creatHolder(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return book;
	}

	public Cursor queryBooks(String condition, String order, String[] params) {
		// Selects the shelf display columns of booklist with the row id as _id. The default order
		// is latest read first, and null is returned on error.
		String[] columns = { "id AS _id", "name", "path", "coverpath", "bookid",
				"coverusedef", "type", "downstatus", "downurl", "downtotalsize",
				"shelfweight",

				"shelfcandel", "shelfhide", "newchapcount", "autoorder", "readlasttime",
				"readpercent", "class",
				"bookstatus", "author",
				"readsummary", "pinyin", "readposition",
				"ext_txt3", "ext_int1", "isbn" };
		if (order == null) {
			order = "readlasttime desc";
		}
		Cursor cursor = null;
		try {
			cursor = query("booklist", columns, condition, params, null, null, order);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;

	}

	public boolean queryByUniQuecheckBookMarkExsit(long bookId, String unique) {
		// Builds the key the same way insertBookMark does, book id followed by position text, and
		// checks whether it is already stored.
		Cursor cursor = query("marklist", null,
				"uniquecheck =?",
				new String[] { bookId + unique }, null, null, null);
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}

	public CartoonOpenMode queryCartoonOpenType(String bookId, boolean isHHFullScreen) {

		CartoonOpenMode mark = null;

		// screenMode is compared with '1' for the full-screen case and '2' otherwise. The book id
		// is placed unquoted into the SQL.
		String query = "select * from openmode where " + "bookId" + " = "+ bookId + " and " + "screenMode" + " = " + (isHHFullScreen ? "'1'" : "'2'");

		Cursor cursor = null;
		try {
			cursor = rawQuery(query, null);
			if (cursor.moveToFirst()) {
				mark = new CartoonOpenMode();
				mark.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
				mark.initialOpenType = cursor.getInt(cursor.getColumnIndex("initialOpenType"));
				mark.customOpenType = cursor.getInt(cursor.getColumnIndex("customOpenType"));
				mark.readType = cursor.getInt(cursor.getColumnIndex("readType"));
				mark.screenMode = cursor.getInt(cursor.getColumnIndex("screenMode"));
			}

		} catch (Exception e) {
			LOG.E("DB", e.toString());
		} finally {
			Util.close(cursor);
		}
		return mark;
	}

	public Cursor queryCatalogItemById(long itemID) {
		// Returns the book_ext row of one booklist row id as a cursor.
		return query("book_ext", new String[] { "book_list_id", "resource_id", "resource_type", "resource_version",
				"resource_name" }, "book_list_id=" + itemID, null, null, null, null);
	}

	public Cursor queryDownload(String condition, String order) {
		// The default order is _id, which is insertion order.
		if (order == null) {
			order = "_id";
		}
		return query("download", new String[] { "_id", "type", "path", "name",
				"url", "image_url", "file_size", "status", "size_str" }, condition,
				null, null, null, order);

	}

	public int queryDramaFirstOrder() {
		// Returns the smallest drama order of type 7, 1000000 when there is none, and -1 on error.
		Cursor cursor = null;
		try {
			String sql = "select shelfItemOrder" + " from dramaitem where shelfItemType == " + 7 + " order by shelfItemOrder";
			cursor = rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int order = cursor.getInt(0);
				return order;
			} else {
				return 1000000;
			}
		} catch (Exception e) {
			LOG.E("SQL", e.getMessage());

		} finally {
			Util.close(cursor);
		}
		return -1;
	}

	public boolean queryDramaIdIsExist(int dramaId) {
		// Ids below 1 return false; otherwise true when a dramaitem row has this drama_id.
		if (dramaId < 1) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = query("dramaitem", null, "drama_id=" + dramaId, null, null, null, null);
			if (cursor.moveToFirst())
			{
				return true;
			}

			return false;
		} catch (Exception e) {
			LOG.e(e);
			return false;
		} finally {
			Util.close(cursor);
		}
	}

	public BookItem queryFirstBook() {
		Cursor cursor = null;
		BookItem book = null;
		try {
			// AND binds tighter than OR in SQL, so the filter reads as type 1, or type 2 with an
			// order other than 50000.
			String sql = "select" + " * from shelfitem where shelfItemType == " + 1 + " or shelfItemType == " + 2 + " and " + "shelfItemOrder"
					+ " != " + 50000 + " order by " + "shelfItemOrder";
			cursor = rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int itemId = cursor.getInt(cursor.getColumnIndex("shelfItemId"));
				int itemType = cursor.getInt(cursor.getColumnIndex("shelfItemType"));
				String className = cursor.getString(cursor.getColumnIndex("shelfItemClass"));
				// A book in front is loaded by row id. A folder in front is replaced by its first
				// member, which is read through a join with booklist and book_ext that skips the
				// 100000000 entry.
				if (itemType == 1) {
					book = queryBook(itemId);
				} else if (itemType == 2) {
					Util.close(cursor);

					StringBuilder sb = new StringBuilder();
						sb.append("select * from shelfitem x ");
						sb.append(" left join booklist y ");
						sb.append(" on x.shelfItemId= y.id");
						sb.append(" left join book_ext z ");
						sb.append(" on y.id= z.book_list_id");
						sb.append(" where shelfItemType = " + 3 + " and shelfItemType = ");
						sb.append(3);
						sb.append(" and shelfItemOrder <> 100000000 and shelfItemClass=?");
						sb.append(" order by shelfItemOrderInFolder");

					String sql2 = sb.toString();

					cursor = rawQuery(sql2, new String[] { className });
					if (cursor.moveToNext()) {
						book = new BookItem("");
						fillBookItemFromCursor(book, cursor);
					}
				}
			}

		} catch (Exception e) {
		} finally {
			Util.close(cursor);
		}

		return book;
	}

	public int queryFirstInFolderOrder(String className) {
		// Returns the smallest in-folder order of a class's members, or -1 when the folder is
		// empty or the query fails.
		Cursor cursor = null;
		try {
			String sql = "select" + " shelfItemOrderInFolder" + " from shelfitem where shelfItemClass == ?" + " and shelfItemType == " + 3
					+ " order by shelfItemOrderInFolder";
			cursor = rawQuery(sql, new String[] { className });
			if (cursor.moveToNext()) {
				int order = cursor.getInt(0);
				return order;
			}
		} catch (Exception e) {
			LOG.E("SQL", e.getMessage());

		} finally {
			Util.close(cursor);
		}
		return -1;
	}

	public int queryFirstOrder() {
		// Returns the smallest top-level order, 1000000 for an empty shelf and -1 on error. New
		// items are placed at this value minus one.
		Cursor cursor = null;
		try {
			String sql = "select shelfItemOrder" + " from shelfitem where shelfItemType == " + 1 + " or shelfItemType == " + 2 + " and "
					+ "shelfItemOrder" + " != " + 50000 + " order by " + "shelfItemOrder";
			cursor = rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int order = cursor.getInt(0);
				return order;
			} else {
				return 1000000;
			}
		} catch (Exception e) {
			LOG.E("SQL", e.getMessage());

		} finally {
			Util.close(cursor);
		}
		return -1;
	}

	public void queryHighLight(BookHighLight light, Cursor cursor) {
		// Fills a highlight from a highlight2 row, optionally joined with paragrahIdea. The
		// defaults for zero style and color match insertHighLight, and the idea is read by
		// ParagraphIdeaDao from the same row.
		light.id = cursor.getLong(cursor.getColumnIndex("id"));
		light.bookId = cursor.getLong(cursor.getColumnIndex("bookid"));
		light.style = cursor.getLong(cursor.getColumnIndex("style"));
		light.color = cursor.getInt(cursor.getColumnIndex("color"));

		light.positionSL = cursor.getLong(cursor.getColumnIndex("positionstartL"));
		light.positionEL = cursor.getLong(cursor.getColumnIndex("positionendL"));

		light.summary = cursor.getString(cursor.getColumnIndex("summary"));
		light.remark = cursor.getString(cursor.getColumnIndex("remark"));

		light.positionS = cursor.getString(cursor.getColumnIndex("positionstart"));
		light.positionE = cursor.getString(cursor.getColumnIndex("positionend"));
		light.unique = cursor.getString(cursor.getColumnIndex("uniquecheck"));
		if (light.style == 0) {
			light.style = System.currentTimeMillis();
		}
		if (light.color == 0) {
			light.color = 0xFFFF7200;
		}
		light.mIdea = ParagraphIdeaDao.getInstance().fromCursor(cursor);
	}

	public BookHighLight queryHighLightByKeyID(long highLightID) {
		// Loads the highlight together with its idea when the idea table exists.
		return queryHighLightByKeyID(highLightID, true);
	}

	public Cursor queryHighLightByKeyIds(long[] highLightIDs) {
		// Builds "id in (1,2,3)" from the ids; the caller closes the cursor.
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		boolean start = true;
		for (int i = 0; i < highLightIDs.length; i++) {
			if (start) {
				start = false;
			} else {
				sb.append(",");
			}
			sb.append(highLightIDs[i]);
		}
		sb.append(")");
		return query("highlight2", null, "id" + " in " + sb.toString(), null, null, null, null);
	}

	public BookHighLight queryHighLightByUnique(int bookID, String unque) {
		BookHighLight h = null;
		// highlight2.bookid holds the booklist row id, so it is matched against y.id while the
		// argument is compared with booklist.bookid. The highlight is therefore found through its
		// book row by online id.
		String where = " where " + "y.bookid" + "=" + bookID + " and " + "x.bookid" + "=" + "y.id" + " and "
				+ "x.uniquecheck" + "=?";
		String query = "select * from " + "highlight2"
				+ " x, " + "booklist" + " y " + where;
		String[] args = { String.valueOf(unque) };
		Cursor cursor = null;
		// When the idea table exists, the result is wrapped and left-joined with paragrahIdea on
		// noteid so that the idea columns come along.
		if (isTBExist("paragrahIdea")) {
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append(" a ");

			queryBuilder.append("left join ");

			queryBuilder.append("paragrahIdea");
			queryBuilder.append(" b ");
			queryBuilder.append("on ").append("a.").append("id").append("=").append("b.").append("noteid");
			String paragrahIdeaQuery = "select * from ( " + query + " ) " + queryBuilder.toString();
			cursor = rawQuery(paragrahIdeaQuery, args);
		} else {
			cursor = rawQuery(query, args);
		}
		if (cursor.moveToFirst()) {
			h = new BookHighLight();

			queryHighLight(h, cursor);
		}
		if (cursor != null) {
			cursor.close();
		}

		return h;
	}

	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, HashMap<Double, ParagraphIdeaSet>> queryHighLightMap(long bookID) {
		Cursor cursor = null;
		HashMap<Integer, HashMap<Double, ParagraphIdeaSet>> map = null;
		StringBuilder queryBuilder;
		queryBuilder = new StringBuilder();
		queryBuilder.append(" where ").append("bookid").append("=").append(bookID);
		String query = queryBuilder.toString();
		ArrayList<BookHighLight> highlights = new ArrayList<BookHighLight>();
		try {
			if (isTBExist("paragrahIdea")) {
				queryBuilder = new StringBuilder();
				queryBuilder.append(" select * ");
				queryBuilder.append(" from (select * from ").append("highlight2").append(query).append(") a ");

				queryBuilder.append("left join ");

				queryBuilder.append("paragrahIdea");
				queryBuilder.append(" b ");
				queryBuilder.append("on ").append("a.").append("id").append("=").append("b.").append("noteid");

				queryBuilder.append(" where ").append("chapterId !=").append(0);

				queryBuilder.append(" order by ").append("chapterId").append(",").append("paragraphId");
				query = queryBuilder.toString();
			} else {
				return null;
			}
			cursor = rawQuery(query, null);

			BookHighLight h;
			ParagraphIdeaSet mParagraphIdeaSet = null;
			int curChapterId = -1;
			map = new HashMap<Integer, HashMap<Double, ParagraphIdeaSet>>();
			HashMap<Double, ParagraphIdeaSet> paragrapMap = null;
			double curParagrahId = 0;
			while (cursor.moveToNext()) {
				h = new BookHighLight();
				queryHighLight(h, cursor);
				if (h.mIdea == null) {
					continue;
				}
				if (h.mIdea.chapterId == 0) {
					continue;
				}
				if (curChapterId != h.mIdea.chapterId) {
					paragrapMap = new HashMap<Double, ParagraphIdeaSet>();
					curChapterId = h.mIdea.chapterId;
					map.put(curChapterId, paragrapMap);
					// Clearing the set makes the null check below create a fresh set when a new
					// chapter starts with the same paragraph id as the previous one. For example,
					// rows (1, 2.0) and then (3, 2.0) end up in different sets.
					mParagraphIdeaSet = null;
				}
				if (curParagrahId != h.mIdea.paragraphId) {
					mParagraphIdeaSet = new ParagraphIdeaSet();
					curParagrahId = h.mIdea.paragraphId;
					paragrapMap.put(curParagrahId, mParagraphIdeaSet);
				}
				if (mParagraphIdeaSet == null) {
					mParagraphIdeaSet = new ParagraphIdeaSet();
					paragrapMap.put(h.mIdea.paragraphId, mParagraphIdeaSet);
				}
				mParagraphIdeaSet.add(h);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return map;
	}

	public Cursor queryHighLights(long bookID) {
		// Returns all highlights of one booklist row id, or null when the query throws.
		try {
			return query("highlight2", null, "bookid" + "=" + bookID, null, null, null, null);
		} catch (Exception e) {
			return null;
		}

	}

	public ArrayList<BookHighLight> queryHighLightsList(long bookID) {
		// Passes a where clause on the booklist row id; the idea join is added when its table
		// exists.
		String where = " where " + "bookid" + "=" + bookID;
		return queryHighLightsList(where, null);
	}

	public Cursor queryHistory(String condition, String order) {
		// The default order is newest first.
		if (order == null) {
			order = "_id desc";
		}
		return query("history", new String[] { "_id", "info" }, condition, null, null, null, order);
	}

	public boolean queryIfExisClassNameFolder(String className) {
		// True when a folder row with this class exists.
		Cursor cursor = null;
		try {
			String sql = "select" + " * from shelfitem where shelfItemClass== ?" + " and shelfItemType == " + 2;
			cursor = rawQuery(sql, new String[] { className });
			if (cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			LOG.E("SQL", e.getMessage());

		} finally {
			Util.close(cursor);
		}
		return false;
	}

	public boolean queryIsExistInBookshelf(int bookId){
		// A book inserted only temporarily, or recorded as not added, counts as absent. Only after
		// those checks is booklist asked.
		if(mTempShelfBookId == bookId){	//临时加入了书架且没有同意
			if(PluginRely.isDebuggable()){
			 LOG.D("bk-exist", "查询是否加入了书架："+bookId+"--临时加入了书架数据库，但是用户没有同意");
			}
			return false;
		}else if(ChapterRecBookManager.getInstance().unAddToShelfByRecordList(bookId)){   //记录为没有加入书架
			if(PluginRely.isDebuggable()){
				 LOG.D("bk-exist", "逐级返回记录中，记录了之前打开本书时未加入书架："+bookId);
			}
			return false;
		}
		return queryBookIDIsExist(bookId);
	}

	public Cursor queryItemsByClassOrderByInFolderOrder(String className) {
		// Returns the members of one folder in folder order. deleteEmptyFolders uses it and closes
		// the cursor.
		String sql = "select" + " * from shelfitem where shelfItemClass== ?" + " and shelfItemType == " + 3 + " order by shelfItemOrderInFolder";
		Cursor cursor = rawQuery(sql, new String[] { className });
		return cursor;
	}
    private static int sCachedColumnIndex = -1;
    private static int sCachedColumnOffset = -1;
    private static int sCachedColumnPosition = -1;
    private static int sCachedColumnSlot = -1;
    private static int sCachedColumnKey = -1;

    public int queryLastOrder() {
        // Returns the largest top-level order of books and folders, or -1 when there are none.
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
        // Runs the caller's own SQL with its arguments; the caller closes the cursor.
        return rawQuery(bookIdClause, whereArg);
    }

    public FolderInfo queryShelfItemById(long id) {
        // Returns order, in-folder order and class of the first shelfitem row with this id, or
        // null when there is none.
        String sql = "select * from shelfitem where shelfItemId==" + id;
        FolderInfo ret = null;
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c != null && c.moveToNext()) {
                ret = new FolderInfo();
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
        // Returns the shelf class of the row, or null.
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

    public boolean queryShelfItemIsExistById(long id) {
        // True when a shelfitem row with this id exists.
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
        // Returns the shelf class of the first shelved copy of a magazine, or null.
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

    public boolean queryShelfItemTableExist() {
        // Checks sqlite_master for a table named shelfitem; a query error counts as missing.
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
        // Returns as strings the online ids of books whose author is null, so that their info can
        // be fetched.
        ArrayList<String> items = new ArrayList<String>();
        {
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


    public Cursor queryShelfAllBooks() {
        // Returns the top-level books in shelf order; the caller closes the cursor.
        String sql = "select * from shelfitem where shelfItemType == 1 order by shelfItemOrder";
        return rawQuery(sql, null);
    }

    public ArrayList<String> queryShelfItemAllClass() {
        // Returns the folder class names in shelf order.
        ArrayList<String> ret = new ArrayList<String>();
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
        // Only itemClass is bound; the other arguments are not used.
        return rawQuery(QUERY_SHELFITEM_BOOKS, new String[]{itemClass});
    }

    public int queryShelfOrderByClass(String className) {
        {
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
        // Returns the in-folder order of the first row with this shelfItemId, or -1.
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
        // Takes the first limit shelfitem rows, with no order given, and keeps those that are
        // magazines, so fewer than limit items can come back.
        ArrayList<BookUpdateItem> items = new ArrayList<BookUpdateItem>();
        {
            String sql = "select b.bookid,c.resource_id from (select shelfItemId from shelfitem limit " + limit + ") a,booklist b,book_ext c where a.shelfItemId=b.id and a.shelfItemId=c.book_list_id";
            Cursor c = null;
            try {
                c = rawQuery(sql, null);
                while (c.moveToNext()) {
                    BookUpdateItem item = new BookUpdateItem();
                    item.bookId = c.getInt(c.getColumnIndex("bookid"));
                    item.putIntParam("magicId", c.getInt(c.getColumnIndex("resource_id")));
                    item.type = BookUpdateItem.UpdateType.MAGIC;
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
        // Returns the book_ext rows of one magazine resource; the caller closes the cursor.
        return query("book_ext", null, "resource_id=" + resourceid, null, null, null, null);
    }

    public ArrayList<BookItem> selectAllMagazineById(long bookItemId) {
        // Returns all booklist rows that share the magazine resource of the given booklist row id.
        ArrayList<BookItem> items = new ArrayList<BookItem>();
        {
            String sql = "select resource_id from book_ext where book_list_id=" + bookItemId;
            Cursor c = null;
            try {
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
        // Turns up to 200 recordlist rows, newest action first, into {primary_keyId: "3,7",
        // post_data: [...]}. Rows with bookid 0 or below are skipped and left in the table. The
        // guard only checks that an account exists: rows of every user are read, and each one
        // carries its own user field. Returns an empty object when nothing qualifies and null
        // without a user.
        String userName = Account.getInstance().getUserName();
        if (TextUtils.isEmpty(userName)) {
            ignorePath("查询可以上报的数据时，没有账号，无法查询");
            return null;
        }

        beginTransaction();

        int num = 200;
        Cursor cur = null;
        JSONObject postData = new JSONObject();
        JSONArray postArray = new JSONArray();
        StringBuilder builder = new StringBuilder();
        try {
            String sql = "select * from recordlist order by action_timestamp DESC  limit " + num;
            cur = execRawQuery(sql);
            if (cur != null) {
                while (cur.moveToNext()) {
                    JSONObject obj = new JSONObject();
                    int bid = cur.getInt(cur.getColumnIndex("bookid"));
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
        return postData;
    }

    public ArrayList<BookHighLight> queryOldHighLightList(long bookid) {
        // Returns highlights without chapter info: without the idea table all of the book's
        // highlights, otherwise those whose joined chapterId is null or 0.
        String where = " where bookid=" + bookid;
        Cursor c = null;
        ArrayList<BookHighLight> highlightList = null;
        try {
            if (isTBExist("paragrahIdea")) {
                c = rawQuery("select * from (select * from highlight2 " + where + ") a left join paragrahIdea b on a.id=b.noteid where chapterId is null or chapterId=0 order by chapterId,paragraphId", null);
            } else {
                c = rawQuery("select * from highlight2 " + where, null);
            }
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
        // Returns the notesId of the idea attached to the first highlight at exactly these
        // positions, or 0 when there is none.
        BookHighLight hl = null;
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
        // Returns the book with the latest readlasttime, or null.
        BookItem bookItem = null;
        Cursor cursor = null;
        try {
            cursor = getInstance().execRawQuery("select * from booklist order by readlasttime desc");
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


    public Cursor queryShelfInFolderItemsByClass(String filterClass) {
        // Returns the members of one folder, unsorted; the caller closes the cursor.
        String sql = "select * from shelfitem where shelfItemClass== ? and shelfItemType == 3";
        Cursor c = rawQuery(sql, new String[]{filterClass});
        return c;
    }

    public String[] queryStoreBookIdsByClass(String itemClass) {
        // Returns the positive online ids of a folder's members as strings. An empty folder gives
        // an empty array, never null.
        String sql = "select bookid from booklist x,shelfitem y where class== ? and shelfItemType == 3 and x.id = y.shelfItemId and bookid > 0";
        Cursor c = rawQuery(sql, new String[]{itemClass});
        String[] bookids = new String[0];
        if (c == null || c.getCount() <= 0) {
            return bookids;
        }
        try {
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
        // Clears the pending temporary insert when either the id or the path matches the caller's.
        // Otherwise it is left alone, so a different book cannot cancel it.
        if (PluginRely.isDebuggable()) {
            LOG.D("bk-exist", "resetTmpInsertBookIdAndPath：外界传入的bookid: " + bookid + "--path： " + (TextUtils.isEmpty(path) ? "empty" : path));
            LOG.D("bk-exist", "resetTmpInsertBookIdAndPath：内存持有的的临时加入书架 bookid: " + dbVersion + "--path： " + (TextUtils.isEmpty(tmpInsertBookPath) ? "empty" : tmpInsertBookPath));
        }
        if (bookid == dbVersion) {
            setTmpInsertBookIdAndPath(-1, "");
            return;
        }
        if (!TextUtils.isEmpty(tmpInsertBookPath) && tmpInsertBookPath.equals(path)) {
            setTmpInsertBookIdAndPath(-1, "");
            return;
        }
    }

    public void setTmpInsertBookIdAndPath(int i, String path) {
        // Sets both in-memory ids and the path, and saves id and path to SPHelperTemp, where
        // fixTmpInsertBook reads them back.
        this.dbVersion = i;
        this.mTempShelfBookId = i;
        this.tmpInsertBookPath = path;
        if (PluginRely.isDebuggable()) {
            LOG.D("bk-exist", "记录临时加入书架的书籍信息：bookId: " + i + "---filePath: " + path);
        }
        SPHelperTemp.getInstance().setInt(CONSTANT.SP_KEY_TMP_INSERT_BOOK_ID, i);
        SPHelperTemp.getInstance().setString(CONSTANT.SP_KEY_TMP_INSERT_BOOK_PATH, path);
    }

    public boolean tableIsExist(String tableName) {
        // The name is trimmed and its single quotes doubled before it is pasted into the query. A
        // null name returns false.
        boolean result = false;
        Cursor cursor = null;
        if (tableName == null) {
            return false;
        }
        try {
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
        // When the stored version preference differs from Device.APP_UPDATE_VERSION, every
        // booklist row is rewritten through updateBook, which recomputes the pinyin columns from
        // each item.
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

    @Override
    public int update(String table, ContentValues cv, String strWhere, String[] aryArg) {
        int rowsAffected = 0;
        try {
            rowsAffected = super.update(table, cv, strWhere, aryArg);
            if (TextUtils.equals(table, "booklist")) {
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
        return rowsAffected;
    }

    public int updateBook(BookItem item) {
        // Writes every booklist column from the item by row id mID, not by path, and strips 《 and
        // 》 from the name. A successful write also refreshes the user's recordlist rows for that
        // path.
        LOG.I("LOG", "UpdateBook:" + item.mDownStatus + " BookId:" + item.mBookID + " Path:" + item.mFile);
        if (item.mName != null) {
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
            if (ret > 0) {
                updateShelfRecord(item);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Extra info is requested when the online id has no extra row, the user is valid and the
        // type is neither 26 nor 27.
        if (item.mBookID > 0 && !hasBookIdExist(item.mBookID) && Account.getInstance().isUserValid() && item.mType != 26 && item.mType != 27) {
            APP.getBooksExtraInfo("" + item.mBookID);
        }
        return ret;
    }

    public int updateBookClass(long bookId, String bookClass) {
        // Sets the class of one booklist row by row id.
        ContentValues cv = new ContentValues();
        cv.put("class", bookClass);
        return update("booklist", cv, "id=" + bookId, null);
    }

    public int updateBookClassMagazine(int magazineId, String className) {
        // Gives every booklist copy of a magazine the same class.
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
        // Changes the path of every row with this online id.
        try {
            ContentValues cv = new ContentValues();
            cv.put("path", bookPath);
            update("booklist", cv, "bookid =?", new String[]{bookId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int updateBookFirstCoinShow(String bookId, boolean hasShowFirstCoin) {
        // Stores the flag as 1 or 0, the value that queryBookFirstCoinShow compares with 1.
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
        // Writes only the server-side fields (author, chapter count and status), keyed by online
        // id.
        try {
            ContentValues cv = new ContentValues();
            cv.put("author", b.mAuthor);
            cv.put("tatalChapCount", Integer.valueOf(b.mTotalChapCount));
            cv.put("bookstatus", Integer.valueOf(b.mBookOverStatus));
            update("booklist", cv, "bookid =" + b.mBookID, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int updateBookItemByServer(BookItem b) {
        // Writes only the reading progress fields, keyed by row id.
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
        // uniquecheck is not rewritten, so a mark moved to a new position keeps its old unique
        // key.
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
        // Refreshes only the full pinyin column of one row.
        ContentValues cv = new ContentValues();
        cv.put("ext_txt3", b.getPinYinALL());
        return update("booklist", cv, "id=" + b.mID, null);
    }

    public boolean updateBookShelfItem(int bookId, long shelfItemId, String shelfItemClassName) {
        // Repoints the shelfitem row of the first shelved copy of magazine bookId to shelfItemId,
        // so that the shelf entry now refers to another booklist row. Returns false when no copy
        // is found or the row already points there.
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
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
            return false;
        } finally {
            Util.close(c);
        }
    }

    public void updateClass(String oldClassName, String newClassName) {
        // Renames the class on booklist rows only; updateShelfClassByClass handles shelfitem.
        execSQL("update booklist set class = ? where class = ?", new Object[]{newClassName, oldClassName});
    }

    public void updateDramaOrder2First(int dramaId) {
        // The -1 counts mean that only the order is changed.
        updateDramaOrder2First(dramaId, -1, -1);
    }

    public int updateEpisodeInfo(BookshelfItem dramaItem) {
        // The current episode is stored as at least 1. The where clause uses getId() as the
        // drama_id.
        if (dramaItem == null || !dramaItem.isValid()) {
            return 0;
        }
        ContentValues cv = new ContentValues();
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
        // style is always refreshed to now, so edited highlights sort as new. -36352 is 0xFFFF7200
        // read as a signed int, the same default color used elsewhere. The idea is inserted with
        // notesId set to this highlight's id.
        b.style = System.currentTimeMillis();
        if (b.color == 0) {
            b.color = -36352;
        }
        int ret = 0;
        try {
            synchronized (this) {
                ret = update("highlight2", highLightToContentValues(b), "id=" + b.id, null);
            }
            if (b.mIdea != null) {
                b.mIdea.notesId = b.id;
                ParagraphIdeaDao.getInstance().insert(b.mIdea);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int updateHighLightByPostion(BookHighLight b) {
        // Updates by unique key and refreshes the style time.
        return updateHighLightByPostion(b, true);
    }

    public void updateHighLightTable() {
        // Keeps only the highest id per book and position pair in the old highlight table, then
        // fills uniquecheck of highlight2 rows that lack one as
        // bookid||positionstart||positionend, with style set to now.
        try {
            execSQL("delete from highlight where id not in(select maxid from (select max(id) as maxid,bookid,positionstart,positionend from highlight group by bookid,positionstart,positionend) b)");
            execSQL("update highlight2 set uniquecheck = bookid || positionstart || positionend ,style = " + System.currentTimeMillis() + " where uniquecheck is NULL");
        } catch (Exception th) {
        }
    }

    public int updateMagazineItem(BookItem b) {
        // Only resource type 1 books are handled. An existing book_ext row is updated and the
        // count returned; otherwise a row is inserted and -1 returned.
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
        // Brings the first shelved copy of a magazine to the front of the shelf.
        String sql = "select b.shelfItemId from book_ext a, shelfitem b where a.book_list_id = b.shelfItemId and a.resource_id=" + magazineId;
        Cursor c = null;
        try {
            c = rawQuery(sql, null);
            if (c.moveToFirst()) {
                pushBookToFirstOrder(c.getInt(c.getColumnIndex("shelfItemId")));
            }
        } catch (Exception e) {
            LOG.E("SQL", e.getMessage());
        } finally {
            Util.close(c);
        }
    }

    public void updateOrinsertExtraTable(BookExtraInfo b) {
        // Writes only for a book that is in booklist and whose file exists or whose cartoon is
        // complete. The row is updated by online id and inserted when nothing changed.
        try {
            BookItem item = queryBookID(b.bookId);
            if (item != null && (FILE.isExist(item.mFile) || CartoonUtil.isBookComplete(item))) {
                ContentValues cv = new ContentValues();
                cv.put("bookid", Integer.valueOf(b.bookId));
                cv.put("name", b.bookName);
                cv.put("publisherId", Integer.valueOf(b.publisherId));
                cv.put("pubisher", b.publisher);
                cv.put("categoryId", Integer.valueOf(b.categoryId));
                cv.put("categoryName", b.categoryName);
                cv.put("author", b.authorJson);
                if (update("extra", cv, "bookid =" + b.bookId, null) <= 0) {
                    insert("extra", null, cv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int updateShelfClassByClass(String oldClassName, String newClassName) {
        // Renames every shelfitem row of the class, members included, and stores the new pinyin in
        // item_ext_txt1 on all of them.
        ContentValues cv = new ContentValues();
        cv.put("shelfItemClass", newClassName);
        cv.put("item_ext_txt1", SearchLocalBookUtil.getPinYin(newClassName));
        return update("shelfitem", cv, "shelfItemClass=?", new String[]{oldClassName});
    }

    public int updateShelfItemAll(long shelfId, String classname, int orderinFolder, int shelfOrder, int shelfType) {
        // The pinyin column is refreshed only for folder rows (type 2).
        ContentValues cv = new ContentValues();
        cv.put("shelfItemClass", classname);
        cv.put("shelfItemOrderInFolder", Integer.valueOf(orderinFolder));
        cv.put("shelfItemOrder", Integer.valueOf(shelfOrder));
        cv.put("shelfItemType", Integer.valueOf(shelfType));
        if (shelfType == 2) {
            cv.put("item_ext_txt1", SearchLocalBookUtil.getPinYin(classname));
        }
        return update("shelfitem", cv, "shelfItemId=" + shelfId, null);
    }

    public int updateShelfItemFolderQuanPin(String className, String quanPin) {
        // Sets the pinyin of one folder row.
        ContentValues cv = new ContentValues();
        cv.put("item_ext_txt1", quanPin);
        return update("shelfitem", cv, "shelfItemClass = ?  and shelfItemType  = ? ", new String[]{className, 2 + ""});
    }

    public void updateShelfOrderByBookId(int bookId, int shelfOrderAll) {
        // The subselect maps the online id to its booklist row id, and only that shelf row gets
        // the new order.
        execSQL("update shelfitem set shelfItemOrder = " + shelfOrderAll + " where shelfItemId =  ( select id from shelfitem,booklist where shelfItemId = id and bookid = ?)", new Object[]{Integer.valueOf(bookId)});
    }

    public int updateShelfOrderByClass(String className, int orderAll) {
        // Sets the top-level order of a folder row by class.
        ContentValues cv = new ContentValues();
        cv.put("shelfItemOrder", Integer.valueOf(orderAll));
        return update("shelfitem", cv, "shelfItemType == 2 and shelfItemClass == ?", new String[]{className});
    }

    public void updateShelfOrderByFolderPlus1FromTo(int start, int end) {
        // Moves every top-level order in [start, end] up by one, both ends included.
        execSQL("update shelfitem set shelfItemOrder = shelfItemOrder + 1 where shelfItemOrder >= ? and shelfItemOrder <= ? ", new Object[]{Integer.valueOf(start), Integer.valueOf(end)});
    }

	public int updateShelfOrderById(long shelfId, int order)
	{
		ContentValues values = new ContentValues();
		values.put("shelfItemOrder", order);

		return update("shelfitem", values, "shelfItemId=" + shelfId, null);
	}

	/**
	 * 更新指定id文件在文件夹中的排序值
	 * 
	 * @param itemId
	 *            文件id
	 */
	public int updateShelfOrderInFolder(long itemId, int order)
	{
		ContentValues values = new ContentValues();
		values.put("shelfItemOrderInFolder", order);

		return update("shelfitem", values, "shelfItemId=" + itemId, null);

	}

	/**
	 * 更新指定id文件在文件夹中的排序值
	 * 
	 * @param itemId
	 *            文件id
	 */
	public int updateShelfOrderInFolderById(long itemId, int order)
	{
		ContentValues values = new ContentValues();
		values.put("shelfItemOrderInFolder", order);

		return update("shelfitem", values, "shelfItemId=" + itemId, null);

	}

	public void updateShelfOrderInFolderPlus1FromTo(int from, int to, String foldername)
	{
		execSQL("update shelfitem set shelfItemOrderInFolder = shelfItemOrderInFolder + 1 where shelfItemOrderInFolder >= ? and shelfItemOrderInFolder < ?  and shelfItemClass == ?", new Object[] { from, to, foldername });
	}

	public void updateShelfOrderInFolderPlusNFromTo(int from, int to, String foldername, int MoveN)
	{
		execSQL("update shelfitem set shelfItemOrderInFolder = shelfItemOrderInFolder + " + MoveN + " where shelfItemOrderInFolder >= ? and shelfItemOrderInFolder < ?  and shelfItemClass == ?", new Object[] { from, to, foldername });
	}

	public void updateShelfOrderInFolderSubtract1FromTo(int from, int to, String foldername)
	{
		execSQL("update shelfitem set shelfItemOrderInFolder = shelfItemOrderInFolder - 1 where shelfItemOrderInFolder > ? and shelfItemOrderInFolder <= ?  and shelfItemClass == ?", new Object[] { from, to, foldername });
	}

	// 追加一个
	public void updateShelfOrderPlus1FromTo(int from, int to)
	{
		execSQL("update shelfitem set shelfItemOrder = shelfItemOrder + 1 where shelfItemOrder >= ? and shelfItemOrder < ? ", new Object[] { from, to });
	}

	public void updateShelfOrderPlusNFromTo(int from, int to, int MoveN)
	{
		execSQL("update shelfitem set shelfItemOrder = shelfItemOrder + " + MoveN + " where shelfItemOrder >= ? and shelfItemOrder < ? ", new Object[] { from, to });
	}

	// 删除一个
	public void updateShelfOrderSubtract1FromTo(int from, int to)
	{
		execSQL("update shelfitem set shelfItemOrder = shelfItemOrder - 1 where shelfItemOrder > ? and shelfItemOrder <= ? ", new Object[] { from, to });
	}

	public int updateShelftype(long bookId, int type)
	{
		ContentValues values = new ContentValues();
		values.put("shelfItemType", type);
		return update("shelfitem", values, "shelfItemId == " + bookId, null);
	}

	public boolean deleteBookMark(long bookId, String positionStart)
	{
		return delete("marklist", "markbookid=" + bookId + " and markposition = ?", new String[] { positionStart }) > 0;
	}

	public boolean deleteHistory(String sMarkbookpath)
	{
		return delete("history", "info =?", new String[] { sMarkbookpath }) > 0;
	}

	/**
	 * Receives the diagnostic messages of the record and account paths; the body is empty, so they
	 * do not change behaviour.
	 */
	private void ignorePath(String path)
	{
	}

	/**
	 * 根据id查询高亮标注，append为true且存在想法表时一并查询想法
	 */
	public BookHighLight queryHighLightByKeyID(long keyID, boolean append)
	{
		// Without the join, rows are sorted by style descending, newest first.
		boolean isIdea = isTBExist("paragrahIdea");
		BookHighLight bookHigh = null;
		Cursor cursor;
		if (isIdea && append) {
			String sql = "select * from " + "(select * from highlight2 where id=" + keyID + ") " + "a left join paragrahIdea b on a.id=b.noteid";
			cursor = rawQuery(sql, null);
		} else {
			String selection = "id=" + keyID;
			cursor = query("highlight2", null, selection, null, null, null, "style DESC");
		}
		if (cursor.moveToFirst()) {
			bookHigh = new BookHighLight();
			queryHighLight(bookHigh, cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return bookHigh;
	}

	/**
	 * 查询本书的高亮标注 (append为true时只查有评论的，指定高亮对应的章和段落)
	 */
	public ArrayList<BookHighLight> queryHighLightsList(long bookId, boolean append, int chapIdx, int pos)
	{
		StringBuilder query = new StringBuilder();
		query.append(" where bookid=").append(bookId);

		if (append) {
			query.append(" and remark!=\"\"");
		}

		// andWhere filters the joined rows by chapterId and paragraphId. It takes effect only when
		// the idea table exists, because queryHighLightsList(String, String) drops it otherwise.
		StringBuilder andWhere = new StringBuilder();
		andWhere.append(" where chapterId=").append(chapIdx).append(" and paragraphId=").append(String.valueOf(pos));

		return this.queryHighLightsList(query.toString(), andWhere.toString());
	}

	/**
	 * 将指定剧集排到第一位，并更新其当前集数和总集数
	 * 
	 * @param comicId
	 * @param serialId
	 * @param count
	 */
	public void updateDramaOrder2First(int comicId, int serialId, int count)
	{
		if (comicId < 1) {
			return;
		}
		// Only a type 7 row changes. Count columns are looked up only for arguments of 0 or more,
		// so -1 leaves that count untouched. For example, first order 999990 and a row at 999995
		// with current_count 3 and serialId 4 become order 999989 and current_count 4 in one
		// update.
		final int begin = queryDramaFirstOrder();

		final String dramaItemSQl = "select * from dramaitem where drama_id = " + comicId + " order by shelfItemOrder";
		Cursor cursor = null;
		try {
			cursor = getInstance().execRawQuery(dramaItemSQl);
			if (cursor != null && cursor.moveToNext()) {
				int typeIdx = cursor.getColumnIndex("shelfItemType");
				int orderIdx = cursor.getColumnIndex("shelfItemOrder");
				int serialIdx = serialId < 0 ? -1 : cursor.getColumnIndex("current_count");
				int countIdx = count < 0 ? -1 : cursor.getColumnIndex("total_count");
				if (typeIdx > -1 && orderIdx > -1) {
					int type = cursor.getInt(typeIdx);
					int order = cursor.getInt(orderIdx);
					int dbSerialId = serialIdx < 0 ? -1 : cursor.getInt(serialIdx);
					int dbCount = countIdx < 0 ? -1 : cursor.getInt(countIdx);
					if (type == 7) {
						ContentValues values = new ContentValues();
						if (order != begin) {
							values.put("shelfItemOrder", begin - 1);
						}
						if (dbSerialId != -1 && dbSerialId != serialId) {
							values.put("current_count", serialId);
						}
						if (dbCount != -1 && dbCount != count) {
							values.put("total_count", count);
						}
						if (values.size() > 0) {
							update("dramaitem", values, "drama_id=" + comicId, null);
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.e(e);
		} finally {
			Util.close(cursor);
		}
	}

	public int updateHighLightByPostion(BookHighLight bookHigh, boolean modifyTime)
	{
		// 根据当前系统Time毫秒数来重新进行排序
		if (modifyTime) {
			bookHigh.style = System.currentTimeMillis();
		}
		if (bookHigh.color == 0) {
			int colorValue = 0xffff7200;
			bookHigh.color = colorValue;
		}

		int row = 0;
		try {
			ContentValues values = highLightToContentValues(bookHigh);
			String where = "uniquecheck= ? ";
			row = update("highlight2", values, where, new String[] { bookHigh.getUnique() });
			if (bookHigh.mIdea != null) {
				ParagraphIdeaDao.getInstance().update(bookHigh.mIdea);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/***
	 * 在高亮或者点击笔迹之后会用到，根据id和startPos和endPos来删除笔记
	 * 
	 * @param id
	 *            图书id
	 * @param startPos
	 *            高亮图书起始位置
	 * @param endPos
	 *            高亮图书终点位置
	 * @return false：失败，true:成功
	 **/
	public boolean deleteHighLight(long id, String startPos, String endPos)
	{
		// id is highlight2.bookid, the booklist row id, and the positions must match exactly.
		return delete("highlight2", "bookid=" + id + " and positionstart = ? and positionend = ?", new String[] { startPos, endPos }) > 0;
	}

	public ArrayList<BookHighLight> queryHighLightsList(String query, String andWhere)
	{
		Cursor cursor = null;
		ArrayList<BookHighLight> booksHigh = new ArrayList<BookHighLight>();
		if (TextUtils.isEmpty(query)) {
			query = "";
		}
		if (TextUtils.isEmpty(andWhere)) {
			andWhere = "";
		}
		try {
			boolean isIdea = isTBExist("paragrahIdea");
			query = !isIdea ? "select * from highlight2 " + query : "select * from " + "(select * from highlight2 " + query + ") " + "a left join paragrahIdea b on a.id=b.noteid" + andWhere;

			cursor = rawQuery(query, null);

			while (cursor.moveToNext()) {
				BookHighLight bookHigh = new BookHighLight();
				queryHighLight(bookHigh, cursor);
				booksHigh.add(bookHigh);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return booksHigh;
	}

	@Override
	public void execSQL(String sql, Object[] bindArgs)
	{
		try {
			LOG.E("AbsDBAdapter", "execSQL2:" + sql);
			this.mDB.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteFolderIfIsEmpty(ArrayList<String> names)
	{
		Cursor cursor = null;
		try {
			for (String name : names) {
				if (cursor != null) {
					cursor.close();
				}
				cursor = getInstance().queryShelfInFolderItemsByClass(name);
				if (!cursor.moveToNext()) {
					getInstance().deleteShelfItemFolder(name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	@VersionCode(780)
	public boolean queryBookIDIsExist(int bookId, int type)
	{
		// Like queryBookIDIsExist(int), but the type must match as well.
		getInstance().execSQL("delete from booklist where path is null");
		String cmd = "bookid=" + bookId + " and type=" + type;
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, cmd, null, null, null, null);
			if (cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return false;
	}

	/**
	 * Maps a read-history entry onto the history columns that fillBookFromCursor reads back.
	 */
	private ContentValues toRecordValues(BookHistory item)
	{
		// Does not write currentchapterid, ext_int1 or ext_txt1, so an update keeps their old
		// values and a fresh insert leaves them null.
		ContentValues values = new ContentValues();
		values.put("bookid", item.bookId);
		values.put("name", item.bookName);
		values.put("path", item.filePath);
		values.put("type", item.resourceType);
		values.put("readlasttime", item.readLastTime);
		values.put("currentchaptername", item.currentChapterName);
		values.put("currentchapterindex", item.currentChapterIndex);
		values.put("readpercent", item.readPercent);
		values.put("readposition", item.readPosition);
		return values;
	}

	public synchronized long insertBookReadHistory(BookHistory bookitem)
	{
		// A null item or an empty name returns -1. The result is the number of updated rows when a
		// row with that bookid existed, and otherwise the new row id.
		if (bookitem == null || TextUtils.isEmpty(bookitem.bookName)) {
			return -1;
		}

		String name = bookitem.bookName;
		if (name != null) {
			name = name.replace("《", "").replace("》", "");
			bookitem.bookName = name;
		}

		ContentValues value = toRecordValues(bookitem);

		long result = update("bookreadhistory", value, "bookid=?", new String[] { String.valueOf(bookitem.bookId) });
		if (result <= 0) {
			result = insert("bookreadhistory", null, value);
		}

		return result;
	}

	public boolean deleteBook(String bookpath)
	{
		Cursor cursor = query("booklist", null, "path =?", new String[] { bookpath }, null,
				null, null);
		boolean result = true;
		long itemid = -1;
		int ibookid = 0;
		BookItem bookitemCache = null;
		LinkedList<String> tmplist = new LinkedList<String>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					BookItem bookitem = new BookItem("");
					bookitemCache = bookitem;
					fillBookItemFromCursor(bookitem, cursor);
					itemid = bookitem.mID;
					ibookid = bookitem.mBookID;
					try {
						ShelfItemManager.getInstance().removeById(itemid);
						String className = bookitem.mClass;
						if (!TextUtils.isEmpty(className)) {
							tmplist.add(className);
						}
					} catch (Exception e) {
					}
					break;
				}
			} catch (Exception e) {
			} finally {
				Util.close(cursor);
				cursor = null;
			}
		}
		int deleteBookCount = delete("booklist", "path =?",
				new String[] { bookpath });
		if (deleteBookCount <= 0) {
			result = false;
		}
		if (result) {
			addDeleteRecord(bookitemCache);
			deleteShelfItemBookById(itemid);
			deleteMagazineByLineId(itemid);
			clearInvalidClass(tmplist);
			deleteBookExtraInfoByBookId(ibookid);

			BookSourceManager.getInstance().onBookDeleted(String.valueOf(ibookid));

			ShelfManager.getInstance().onBookDeleted(String.valueOf(ibookid));
		}

		return result;
	}

	public BookItem queryBook(String path)
	{
		getInstance().execSQL("delete from booklist where path is null");
		BookItem bookItem = null;
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, "path=?", new String[] { path }, null, null, null);
			if (cursor.moveToFirst()) {
				bookItem = new BookItem("");
				fillBookItemFromCursor(bookItem, cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return bookItem;
	}

	public BookItem queryBookID(int bookId, int type)
	{
		getInstance().execSQL("delete from booklist where path is null");
		BookItem bookItem = null;
		String cmd = "bookid=" + bookId + " and type=" + type;
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, cmd, null, null, null, null);
			if (cursor.moveToFirst()) {
				bookItem = new BookItem("");
				fillBookItemFromCursor(bookItem, cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return bookItem;
	}

	public boolean queryIsExistInBookshelf(String path, int bookId)
	{
		if (this.dbVersion == bookId) {
			if (PluginRely.isDebuggable()) {
				LOG.D("bk-exist", "查询是否加入了书架：" + bookId + "--临时加入了书架数据库，但是用户没有同意");
			}
			return false;
		}
		if (!TextUtils.isEmpty(this.tmpInsertBookPath) && this.tmpInsertBookPath.equals(path)) {
			if (PluginRely.isDebuggable()) {
				LOG.D("bk-exist", "查询是否加入了书架：" + path + "--临时加入了书架数据库，但是用户没有同意");
			}
			return false;
		}
		// 查询是否在“未加入书架”的记录列表中
		if (ChapterRecBookManager.getInstance().unAddToShelfByRecordList(bookId)) {
			if (PluginRely.isDebuggable()) {
				LOG.D("bk-exist", "逐级返回记录中，记录了之前打开本书时未加入书架：" + bookId);
			}
			return false;
		}
		boolean isExistInBookShelf = false;
		BookItem bi = queryBook(path, String.valueOf(bookId));
		if (bi != null) {
			isExistInBookShelf = true;
		}
		return isExistInBookShelf;
	}

	/**
	 * 通过路径或者bookid查询book
	 */
	public BookItem queryBook(String path, String bookId)
	{
		getInstance().execSQL("delete from booklist where path is null");
		BookItem bookItem = null;
		String where = "path=? or bookid=?";
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, where, new String[] { path, bookId }, null, null, null);
			if (cursor.moveToFirst()) {
				bookItem = new BookItem("");
				fillBookItemFromCursor(bookItem, cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return bookItem;
	}

	/**
	 * 根据BookId删除书籍
	 */
	public boolean deleteBookByBookId(int bookId)
	{
		return deleteBookByBookId(bookId, true);
	}
}
