/*
 * Stores and reads per-user reading and listening history in one SQLite table, through a lazily
 * created singleton that extends SqlDatabase. Writes go through saveModel, an insert-or-replace
 * keyed by the model's unique id, or through updateModel, which updates by that id and falls back
 * to saveModel when no row matches. Each successful write sends a local broadcast. Reads filter by
 * user and type, order newest first, and turn rows into ReadHistoryModel objects with
 * cursorToModel. The grouped list methods mix header rows (uiType 4) with book rows (uiType 3),
 * and filterBookModels strips the headers again. saveModel ends by calling close(), which clears
 * the singleton, so the next getInstance() builds and opens a new adapter.
 */
package app.readhistory;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.ReadTimeDatabase;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 阅读历史数据库访问
 *
 */
public class ReadHistoryDbAdapter extends SqlDatabase {
    public static final String TAG = "ReadHistory_DB";

    // 数据库名
    public static final String DB_NAME = "read_history.db";

    // 数据库版本号
    public static final int DB_VERSION = 2;

    /** 阅读历史表 */
    public static final String TABLE_NAME = "read_history";

    /** 删除多余条目触发器 */
    public static final String TRIGGER_DELETE_TOP = "trigger_delete_top";

    /** 数据库历史上保存最多条目数量 */
    public static final int MAX_ROWS = 20000;

    // 阅读历史唯一标识
    public static final String COLUMN_UNIQUE_ID = "_uniqueId";

    // 用户id
    public static final String COLUMN_USER_ID = "userId";

    // 书籍id
    public static final String COLUMN_BOOK_ID = "bookId";

    // 书籍名
    public static final String COLUMN_NAME = "name";

    // 书籍拼音简拼
    public static final String COLUMN_PINYIN = "pinyin";

    // 书籍拼音全拼
    public static final String COLUMN_PINYIN_ALL = "pinyinAll";

    // 书籍路径(book file path)
    public static final String COLUMN_PATH = "path";

    // 书籍作者
    public static final String COLUMN_AUTHOR = "author";

    // 书籍类型
    public static final String COLUMN_TYPE = "type";

    // 历史更新时间
    public static final String COLUMN_UPDATE_TIME = "updateTime";

    // 章节名
    public static final String COLUMN_CHAPTER_NAME = "extTxt1";

    // 章首位置
    public static final String COLUMN_READ_POSITION = "extTxt2";

    // 章索引
    public static final String COLUMN_CHAP_INDEX = "extTxt3";

    // 读的百分比
    public static final String COLUMN_PERCENT = "extTxt4";

    // 听读状态
    public static final String COLUMN_IS_LAST_READ_STATUS_TTS = "extTxt5";

    // 总章节数
    public static final String COLUMN_TOTAL_CHAPTER_COUNT = "extTxt6";

    // 预留字段
    public static final String COLUMN_EXT_TXT_X = "";

    public static final String COLUMN_EXT_TXT_Y = "";

    public static final String COLUMN_EXT_TXT_Z = "";

    public static final String COLUMN_EXT_TXT_A = "";

    public static final String COLUMN_EXT_TXT_B = "";

    public static final String COLUMN_EXT_TXT_G = "";

    // 实例
    private static ReadHistoryDbAdapter mInstance;
    
    /**
     * Private so that instances come only from getInstance(). The database is opened here through
     * init().
     */
    private ReadHistoryDbAdapter() {
        init();
    }

    /**
     * Creation is double-checked on the class lock. Because close() sets mInstance to null, the
     * next call after a close creates a new adapter and reopens the database.
     */
    public static ReadHistoryDbAdapter getInstance() {
        if (mInstance == null) {
            synchronized (ReadHistoryDbAdapter.class) {
                if (mInstance == null)
                    mInstance = new ReadHistoryDbAdapter();
            }
        }
        return mInstance;
    }

    /**
     * Opens the database through ReadHistoryDbHelper, which creates the table and trigger on first
     * use and upgrades from version 1. Any Throwable from opening is dropped, so in that case this
     * call assigns nothing to mDB.
     */
    @Override
    public void init() {
        ReadHistoryDbHelper dbHelper = new ReadHistoryDbHelper(IreaderApplication.getInstance());
        try {
            mDB = dbHelper.getWritableDatabase();
        } catch (Throwable th) {
        }
    }

    /**
     * 判断一个历史是否显示听读
     *
     * @return
     */
    public boolean isListenOrTing(ReadHistoryModel model) {
        // True when either model flag is set. getListenType gives these same two cases separate
        // codes.
        if (model.isListenAndRead() || model.isTingOrAlbum()) {
            return true;
        }
        return false;
    }

    /**
     * 判断类型
     *
     * @param model
     * @return 1： 听读 2： 听书 -1： 其他
     */
    public int getListenType(ReadHistoryModel model) {
        // Listen-and-read is checked first, so a model with both flags set gets 1, not 2.
        if (model.isListenAndRead()) {
            return 1;
        }
        if (model.isTingOrAlbum()) {
            return 2;
        }
        return -1;
    }

    /**
     * 查询书籍阅读记录
     *
     * @return 无记录返回null
     */
    public ReadHistoryModel getLastReadByBook(String bookId) {
        // The user comes from the Account user name, not from a parameter. Ordering by updateTime
        // descending makes the first row the latest, and only that row is read.
        String sql = "select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and " + COLUMN_BOOK_ID
                + "=? order by " + COLUMN_UPDATE_TIME + " DESC";
        String selectionArgs[] = { Account.getInstance().getUserName(), bookId};

        ReadHistoryModel model = null;
        Cursor cursor = null;
        try {
            // Reads run inside a transaction that the finally block always marks successful and
            // ends, even when the query throws. The cursor is closed before the transaction ends.
            beginTransaction();
            cursor = rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToNext()) {
                model = cursorToModel(cursor);
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return model;
    }

    /**
     * 查询最近阅读记录
     *
     * @return 无记录返回null
     */
    public ReadHistoryModel getLastReadByUser(String userId) {
        // Same as getLastReadByBook, but across every type for the given user. Returns null when
        // the user has no rows or the cursor is null.
        String sql = "select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? order by "
                + COLUMN_UPDATE_TIME + " DESC";
        String selectionArgs[] = { userId };

        ReadHistoryModel model = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToNext()) {
                model = cursorToModel(cursor);
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return model;
    }

    /**
     * 查询类型在 -1 到 28 之间的最近记录
     *
     * @param userId
     * @return
     */
    public ReadHistoryModel getLastReadTingOrBook(String userId) {
        // BETWEEN is inclusive, so types -1 and 28 both match. The bounds are bound as string
        // arguments.
        String sql = "select * from " + TABLE_NAME +
                " where " + COLUMN_USER_ID + "=? " +
                "and " + COLUMN_TYPE + " BETWEEN ? AND ? " +
                "order by " + COLUMN_UPDATE_TIME + " DESC";
        String selectionArgs[] = {userId, String.valueOf(-1),
                String.valueOf(28)};
        ReadHistoryModel model = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToNext()) {
                model = cursorToModel(cursor);
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return model;
    }

    /**
     * 查询类型为 26 或 24 的最近记录
     * @param userId
     * @return
     */
    public ReadHistoryModel getLastReadTingAlbum(String userId) {
        // The two type values are written into the SQL; only the user id is bound.
        String sql = "select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and " + " ( " + COLUMN_TYPE + " = 26 or " + COLUMN_TYPE
                + " = 24 )  order by " + COLUMN_UPDATE_TIME + " DESC";
        String selectionArgs[] = { userId };

        ReadHistoryModel model = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToNext()) {
                model = cursorToModel(cursor);
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return model;
    }

    /**
     * 查询类型为 26、24 或 31 的最近记录
     *
     * @return 无记录返回null
     */
    public ReadHistoryModel getLastReadForTypes(String userId) {
        // Adds type 31 to the types matched by getLastReadTingAlbum.
        String sql = "select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and " + " ( "
                + COLUMN_TYPE + " = 26 or " + COLUMN_TYPE + " = 24 or " + COLUMN_TYPE + " = 31 )  order by "
                + COLUMN_UPDATE_TIME + " DESC";
        String selectionArgs[] = new String[] { userId };

        ReadHistoryModel model = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToNext()) {
                model = cursorToModel(cursor);
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return model;
    }

    /**
     * A limit of 0 with containReadOverBooks true adds no LIMIT clause, so every matching row is
     * returned along with the section rows.
     */
    public List<ReadHistoryModel> queryRange(String userId, int startType, int endType) {
        return queryHistory(userId, startType, endType, 0, true);
    }

    /**
     * Like queryHistory with the types fixed at -1 to 27, but rows of type 25 or below whose
     * isLastReadStatusTTS is the string "false" are dropped. The LIMIT is applied in SQL before
     * that filter, so fewer than limit book rows can come back. Exceptions are not caught here;
     * the finally block still closes the cursor and ends the transaction.
     */
    public List<ReadHistoryModel> getGroupedHistory(String userId, int limit, boolean containReadOverBooks) {
        // 查询所有书的历史记录
        String sql = "select * " + "from " + TABLE_NAME + " " + "where " + COLUMN_USER_ID + "=? " + "and "
                + COLUMN_TYPE + " BETWEEN ? AND ? " + "order by " + COLUMN_UPDATE_TIME + " DESC";
        // 限制返回的条数
        if (!containReadOverBooks && limit > 0)
            sql += " limit " + limit;
        String selectionArgs[] = new String[] { userId, String.valueOf(-1),
                String.valueOf(27) };

        List<ReadHistoryModel> mListData = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery(sql, selectionArgs);
            if (cursor != null) {
                mListData = new ArrayList<ReadHistoryModel>();
                // section holds the day offset of the last header added; -1 means no header yet.
                int section = -1;
                long now = System.currentTimeMillis();
                boolean containsReadAndListenOverBooks = false;
                while (cursor.moveToNext()) {
                    ReadHistoryModel model = cursorToModel(cursor);
                    // A skipped row adds no header, so a day whose rows are all skipped gets no
                    // section.
                    if (model.type <= 25 && "false".equals(model.isLastReadStatusTTS)) {
                        continue;
                    }
                    int offsetDay = DATE.getOffsetDay(now, model.updateTime);
                    // There is one header for offset 0, one for offset 1, then a single header for
                    // all older rows. After that header, containsReadAndListenOverBooks stops all
                    // further header checks. Example with offsets 0, 0, 1, 3, 5: header, row, row,
                    // header, row, header, row, row.
                    if (!containsReadAndListenOverBooks) {
                        if (offsetDay == 0) {
                            if (section != offsetDay) {
                                section = addSectionHeader(mListData, section, offsetDay, "");
                            }
                        } else if (offsetDay == 1) {
                            if (section != offsetDay) {
                                section = addSectionHeader(mListData, section, offsetDay, "");
                            }
                        } else {
                            section = addSectionHeader(mListData, section, offsetDay, "");
                            containsReadAndListenOverBooks = true;
                        }
                    }
                    if (offsetDay == 0) {
                        model.position = "";
                    } else if (offsetDay == 1) {
                        model.position = "";
                    } else {
                        model.position = "";
                    }
                    mListData.add(model);
                }
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return mListData;
    }

    /**
     * 查询历史记录
     *
     * @param containReadOverBooks 为 false 且 limit 大于 0 时限制条数
     * @param userId               读书帐号ID
     * @param limit                条目限制
     * @param startType            要查询的开始类型
     * @param endType              要查询的结束类型
     */
    public List<ReadHistoryModel> queryHistory(String userId, int startType, int endType, int limit,
                                               boolean containReadOverBooks) {
        // 查询所有书的历史记录
        String sql = "select * " + "from " + TABLE_NAME + " " + "where " + COLUMN_USER_ID + "=? " + "and "
                + COLUMN_TYPE + " BETWEEN ? AND ? " + "order by " + COLUMN_UPDATE_TIME + " DESC";
        // 限制返回的条数
        if (!containReadOverBooks && limit > 0)
            sql += " limit " + limit;
        // startType and endType are inclusive bounds. If startType is above endType, no row
        // matches.
        String selectionArgs[] = new String[] { userId, String.valueOf(startType), String.valueOf(endType) };

        // Stays null when the cursor is null. An exception during the loop is logged, and the rows
        // added so far are returned.
        List<ReadHistoryModel> mListData = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery(sql, selectionArgs);
            if (cursor != null) {
                mListData = new ArrayList<ReadHistoryModel>();
                int section = -1;
                long now = System.currentTimeMillis();
                boolean containsReadAndListenOverBooks = false;
                while (cursor.moveToNext()) {
                    ReadHistoryModel model = cursorToModel(cursor);
                    int offsetDay = DATE.getOffsetDay(now, model.updateTime);
                    // Same header rules as getGroupedHistory, without the TTS filter.
                    if (!containsReadAndListenOverBooks) {
                        if (offsetDay == 0) {
                            if (section != offsetDay) {
                                section = addSectionHeader(mListData, section, offsetDay, "");
                            }
                        } else if (offsetDay == 1) {
                            if (section != offsetDay) {
                                section = addSectionHeader(mListData, section, offsetDay, "");
                            }
                        } else {
                            section = addSectionHeader(mListData, section, offsetDay, "");
                            containsReadAndListenOverBooks = true;
                        }
                    }
                    if (offsetDay == 0) {
                        model.position = "";
                    } else if (offsetDay == 1) {
                        model.position = "";
                    } else {
                        model.position = "";
                    }
                    mListData.add(model);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return mListData;
    }

    /**
     * Appends a row with uiType 4, which filterBookModels drops, and returns offsetDay for the
     * caller to store as the current section. The incoming section value is only overwritten,
     * never read.
     */
    private int addSectionHeader(List<ReadHistoryModel> mListData, int section, int offsetDay, String position) {
        ReadHistoryModel sectionModel = new ReadHistoryModel();
        sectionModel.uiType = 4;
        sectionModel.bookName = position;
        mListData.add(sectionModel);
        section = offsetDay;
        return section;
    }

    // 转义 SQL 字符串字面量中的单引号
    private static String escapeSql(Object value) {
        // Doubling quotes keeps the value inside one quoted SQL literal. Null becomes an empty
        // string, so null fields are stored as '' rather than NULL.
        return value == null ? "" : String.valueOf(value).replace("'", "''");
    }

    /**
     * 保存阅读历史
     */
    public boolean saveModel(ReadHistoryModel model) {
        boolean isSuccess = false;
        // A null model, an empty book id or the id "0" is not saved, and false is returned.
        if (model == null || TextUtils.isEmpty(model.bookId) || "0".equals(model.bookId))
            return isSuccess;
        // An empty chapter name would overwrite the stored one, so the stored name for this unique
        // id is looked up and written back into the passed model. With no stored row, the model
        // keeps its empty value.
        if (TextUtils.isEmpty(model.chapterName)) {
            String sql = "_uniqueId=?";
            String selectionArgs[] = { model.makeUniqueId() };
            Cursor cursor = null;
            String curChapName = model.chapterName;
            try {
                cursor = query(TABLE_NAME, null, sql, selectionArgs, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    curChapName = cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            model.chapterName = curChapName;
        }
        // insert or replace on the UNIQUE _uniqueId column removes any row with the same id and
        // inserts a new one, so the row gets a fresh _id and the AFTER INSERT trim trigger runs on
        // every save. type is written unquoted. updateTime, chapIndex, percent and
        // mTotalChapterCount go in as quoted literals of their Java values.
        String sql = "insert or replace into "
                + TABLE_NAME
                + " ("
                + COLUMN_UNIQUE_ID + " ," + COLUMN_USER_ID + " ," + COLUMN_BOOK_ID + " ," + COLUMN_NAME + " ,"
                + COLUMN_PINYIN + " ," + COLUMN_PINYIN_ALL + " ," + COLUMN_PATH + " ," + COLUMN_AUTHOR + " ,"
                + COLUMN_TYPE + " ,"
                + "extTxt1" + " ,"
                + COLUMN_UPDATE_TIME + " ,"
                + "extTxt2" + " ,"
                + "extTxt3" + " ,"
                + "extTxt4" + " ,"
                + "extTxt5" + " ,"
                + "extTxt6"
                + ") VALUES ('" +
                escapeSql(model.makeUniqueId()) + "','"
                + escapeSql(model.userId) + "','"
                + escapeSql(model.bookId) + "','"
                + escapeSql(model.bookName) + "','"
                + escapeSql(model.bookPinYin) + "','"
                + escapeSql(model.bookPinYinAll) + "','"
                + escapeSql(model.bookPath) + "','"
                + escapeSql(model.bookAuthor) + "',"
                + model.type + ","
                + "'" + escapeSql(model.chapterName) + "',"
                + "'" + model.updateTime + "',"
                + "'" + escapeSql(model.readposition) + "',"
                + "'" + model.chapIndex + "',"
                + "'" + model.percent + "',"
                + "'" + escapeSql(model.isLastReadStatusTTS) + "',"
                + "'"
                + model.mTotalChapterCount + "')";

        // The transaction is marked successful whether or not execSQL succeeded. The
        // dj.action.read.history.change broadcast is sent only on success.
        beginTransaction();
        if ((isSuccess = execSQL(sql))) {
            if (PluginRely.isDebuggable()) {
                LOG.I("ReadHistoryDBAdapter", model.toString());
            }
            Intent intent = new Intent();
            intent.setAction("dj.action.read.history.change");
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        }
        setTransactionSuccessful();
        endTransaction();
        // close() clears the singleton and mDB, so the next getInstance() call builds and opens a
        // new adapter.
        close();
        return isSuccess;
    }

    /**
     * 更新阅读历史，无匹配记录时保存
     */
    public void updateModel(ReadHistoryModel model) {
        // Same rejection rules as saveModel, but nothing is returned.
        if (model == null || TextUtils.isEmpty(model.bookId) || "0".equals(model.bookId))
            return;
        // userId and the unique id are not put into the values, because the row is matched by
        // _uniqueId and keeps them. Unlike saveModel, an empty chapter name is written as it is.
        ContentValues value = new ContentValues();
        value.put(COLUMN_BOOK_ID, model.bookId);
        value.put(COLUMN_NAME, model.bookName);
        value.put(COLUMN_PINYIN, model.bookPinYin);
        value.put(COLUMN_PINYIN_ALL, model.bookPinYinAll);
        value.put(COLUMN_PATH, model.bookPath);
        value.put(COLUMN_AUTHOR, model.bookAuthor);
        value.put(COLUMN_TYPE, model.type);
        value.put(COLUMN_CHAPTER_NAME, model.chapterName);
        value.put(COLUMN_UPDATE_TIME, model.updateTime);
        value.put(COLUMN_READ_POSITION, model.readposition);
        value.put(COLUMN_CHAP_INDEX, model.chapIndex);
        value.put(COLUMN_PERCENT, model.percent);
        value.put(COLUMN_IS_LAST_READ_STATUS_TTS, model.isLastReadStatusTTS);
        value.put(COLUMN_TOTAL_CHAPTER_COUNT, model.mTotalChapterCount);
        String sql = "_uniqueId=?";
        String selectionArgs[] = { model.makeUniqueId() };
        int number = 0;
        try {
            // When no row matches, saveModel inserts the row and sends the broadcast itself, so a
            // successful write sends one broadcast either way. An exception is printed and sends
            // none.
            number = update(TABLE_NAME, value, sql, selectionArgs);
            if (number > 0) {
                Intent intent = new Intent();
                intent.setAction("dj.action.read.history.change");
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            } else {
                saveModel(model);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Columns are read by name, so the column order of select * does not matter. chapIndex,
     * percent and mTotalChapterCount sit in VARCHAR columns and are read back as int and float
     * through SQLite's type conversion. uiType 3 marks the result as a book row, which
     * filterBookModels keeps.
     */
    private ReadHistoryModel cursorToModel(Cursor cursor) {
        ReadHistoryModel model = new ReadHistoryModel();
        model.userId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
        model.bookId = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_ID));
        model.bookName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        model.bookPinYin = cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN));
        model.bookPinYinAll = cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN_ALL));
        model.bookPath = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
        model.bookAuthor = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR));
        model.type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
        model.chapterName = cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_NAME));
        model.updateTime = cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME));
        model.readposition = cursor.getString(cursor.getColumnIndex(COLUMN_READ_POSITION));
        model.chapIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_CHAP_INDEX));
        model.percent = cursor.getFloat(cursor.getColumnIndex(COLUMN_PERCENT));
        model.isLastReadStatusTTS = cursor.getString(cursor.getColumnIndex(COLUMN_IS_LAST_READ_STATUS_TTS));
        model.mTotalChapterCount = cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_CHAPTER_COUNT));

        model.uiType = 3;
        model.setItemId(model.bookId);
        model.setItemType("book");
        return model;
    }

    @Override
    public synchronized void close() {
        super.close();
        mInstance = null;
        mDB = null;
    }

    public boolean deleteByUniqueId(String id) {
        boolean isSuccess = false;
        // The id is quoted and passed through escapeSql. No broadcast is sent on delete.
        String sql = "delete from  " + TABLE_NAME + " where " + COLUMN_UNIQUE_ID + "='"
                + escapeSql(id) + "'";
        beginTransaction();
        isSuccess = execSQL(sql);
        setTransactionSuccessful();
        endTransaction();
        return isSuccess;
    }

    /**
     * 过滤出书籍条目，去掉分组标题
     *
     * @param modelList
     * @return
     */
    public List<ReadHistoryModel> filterBookModels(List<ReadHistoryModel> modelList) {
        List<ReadHistoryModel> filterList = new ArrayList<>();
        for (ReadHistoryModel model : modelList) {
            // Only uiType 3 rows are kept, which drops the uiType 4 headers from addSectionHeader.
            // An empty input gives an empty list.
            if (model.uiType == 3) {
                filterList.add(model);
            }
        }
        return filterList;
    }

    @Override
    public synchronized void open() {
        super.open();
    }

    /**
     * 最近阅读的图书id
     *
     * @return
     */
    private List<String> getBookIds() {
        // Book ids of the Account user, excluding types 28 and 31, newest first; the user name is
        // written into the SQL through escapeSql. The query runs through execRawQuery outside any
        // transaction, and a null cursor gives an empty list.
        List<String> bookIds = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        String sqlBuildString = "" + "SELECT " + COLUMN_BOOK_ID + " " + "FROM " + TABLE_NAME + " " + "WHERE "
                + COLUMN_TYPE + "!=28 " + "AND " + COLUMN_TYPE + "!=31 " + "AND " + COLUMN_USER_ID + "='"
                + escapeSql(Account.getInstance().getUserName()) + "'" + " order by " + COLUMN_UPDATE_TIME + " DESC";

        sql.append(sqlBuildString);
        Cursor cursor = execRawQuery(sql.toString());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bookId = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_ID));
                bookIds.add(bookId);
            }
        }
        return bookIds;
    }

    /**
     * 最近阅读的图书中阅读时长大于x的图书
     *
     * @param x
     * @return bookId
     */
    public String findBookIdAbove(int x) {
        String hovedModelBookId = "";
        List<String> bookids = ReadHistoryDbAdapter.getInstance().getBookIds();
        if (bookids == null || bookids.size() <= 0)
            return hovedModelBookId;
        // Durations for these ids come from ReadTimeDatabase. A null or empty map ends the search
        // with an empty string.
        HashMap<String, Integer> duration = ReadTimeDatabase.getInstance().getDurationMap(3, bookids);
        if (duration == null || duration.size() <= 0)
            return hovedModelBookId;
        // 从第二条开始查找
        for (int i = 1; i < bookids.size(); i++) {
            Integer value = duration.get(bookids.get(i));
            if (value != null && value > x) {
                hovedModelBookId = bookids.get(i);
                break;
            }
        }
        // Empty string when no book qualifies.
        return hovedModelBookId;
    }

    /**
     * 获取最近x条阅读历史
     */
    public List<ReadHistoryModel> getRecentModels(String userId, int limit) {
        String sql = "select * from " + TABLE_NAME + " " + "where " + COLUMN_USER_ID + "=? " + "and "
                + COLUMN_TYPE + " BETWEEN ? AND ? " + "order by " + COLUMN_UPDATE_TIME + " DESC";
        // limit is always appended. In SQLite, LIMIT 0 returns no rows and a negative limit
        // returns all rows.
        sql += " limit " + limit;
        String selectionArgs[] = new String[] { userId, String.valueOf(-1),
                String.valueOf(28) };
        // No section rows are added here, unlike queryHistory. The list is null when the cursor is
        // null, and exceptions are not caught.
        List<ReadHistoryModel> mListData = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery(sql, selectionArgs);
            if (cursor != null) {
                mListData = new ArrayList<ReadHistoryModel>();
                while (cursor.moveToNext()) {
                    ReadHistoryModel model = cursorToModel(cursor);
                    mListData.add(model);
                }
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return mListData;
    }

    /** Saves a history row (same as saveModel). */
    public boolean insert(ReadHistoryModel model) {
        return saveModel(model);
    }

    /** The latest history row of the signed-in user for the book, or null. */
    public ReadHistoryModel queryByBookId(String bookId) {
        return getLastReadByBook(bookId);
    }

    /** The user's latest read or listened book (types -1 to 28), or null. */
    public ReadHistoryModel queryLastReadBook(String userId) {
        return getLastReadTingOrBook(userId);
    }

    /** The user's latest count books (types -1 to 28), newest first. */
    public List<ReadHistoryModel> queryLastReadBooks(String userId, int count) {
        return getRecentModels(userId, count);
    }

    /** History of the types from startType to endType, with the day section rows (see queryHistory). */
    public List<ReadHistoryModel> queryHistoryByType(String userId, int startType, int endType, int limit,
                                                     boolean containReadOverBooks) {
        return queryHistory(userId, startType, endType, limit, containReadOverBooks);
    }

    /**
     * Listening history (types 24 and 26), newest first, without section rows. limit is applied
     * as in queryHistory: only when containReadOverBooks is false and limit is above 0.
     */
    public List<ReadHistoryModel> queryVoiceHistory(String userId, int limit, boolean containReadOverBooks) {
        String sql = "select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and ( " + COLUMN_TYPE
                + " = ? or " + COLUMN_TYPE + " = ? ) order by " + COLUMN_UPDATE_TIME + " DESC";
        if (!containReadOverBooks && limit > 0) {
            sql += " limit " + limit;
        }
        String[] selectionArgs = new String[] { userId, String.valueOf(24), String.valueOf(26) };
        List<ReadHistoryModel> mListData = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery(sql, selectionArgs);
            if (cursor != null) {
                mListData = new ArrayList<ReadHistoryModel>();
                while (cursor.moveToNext()) {
                    mListData.add(cursorToModel(cursor));
                }
            }
        } catch (Exception e) {
            // The exception is logged, and the rows read so far, or null, are returned.
            LOG.e(e);
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return mListData;
    }

}
