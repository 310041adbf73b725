/*
 * Stores a per-user cloud shelf of book records in SQLite, one table per account named by the
 * prefix plus the user name, reached through a lazily created singleton. init opens the database
 * through CloudBookDbHelper, whose onCreate builds the table with getSQLCreateBookList. Callers
 * write rows with insertOrReplaceBooks or replaceBook and read them back as CloudBook objects via
 * fromCursor, which also settles which file on disk a record points at. Rows with status 1 count
 * as hidden: markBooksHidden sets that status, the list queries skip those rows, and
 * deleteStaleBooks prunes old hidden rows.
 */
package app.cloud.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudBookDatabase extends SqlDatabase {

    public static final String DB_NAME = "cloud.db";

    public static final String TABLE_PREFIX = "cloudbook_";

    /**
     * Passed to the helper as the schema version; onUpgrade has no body, so raising it leaves
     * existing tables as they are.
     */
    public static final int DB_VERSION = 10;

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_BOOK_ID = "bookid";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_PATH = "path";

    public static final String COLUMN_AUTHOR = "author";

    public static final String COLUMN_UPDATE_TIME = "updatetime";

    public static final String COLUMN_LASTEST_CID = "lastestcid";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_STATUS = "status";

    public static final String COLUMN_PINYIN = "pinyin";

    public static final String COLUMN_PINYIN_ALL = "pinyinall";

    /**
     * ext_txt1 holds mEpubSerial and ext_txt2 holds mIsAsset; ext_txt3 to ext_txt5 are only
     * created here, never read or written.
     */
    public final static String COLUMN_EXT_TXT1 = "ext_txt1";

    public final static String COLUMN_EXT_TXT2 = "ext_txt2";

    public final static String COLUMN_EXT_TXT3 = "ext_txt3";

    public final static String COLUMN_EXT_TXT4 = "ext_txt4";

    public final static String COLUMN_EXT_TXT5 = "ext_txt5";

    /**
     * Set by getInstance and cleared by close, so the first getInstance after a close builds and
     * opens a fresh instance.
     */
    private static CloudBookDatabase INSTANCE;

    /**
     * Plain concatenation with no separator, so rootPath must end with a path separator; "root/"
     * gives "root/cloud.db".
     */
    public static String buildDbPath(String rootPath) {
        return rootPath + DB_NAME;
    }

    /**
     * Resolved from the current account on every call, so after a user switch all later statements
     * target another table; user "abc" uses cloudbook_abc.
     */
    public static String getTableName() {
        return TABLE_PREFIX + Account.getInstance().getUserName();
    }

    private CloudBookDatabase() {
        init();
    }

    /**
     * Reads the row at the cursor's current position; the ext columns are read as ints although
     * declared text, which relies on SQLite converting the stored numeric text.
     */
    public static CloudBook fromCursor(Cursor cursor) {
        CloudBook book = new CloudBook();
        book.mBookId = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
        book.mAuthor = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR));
        book.mLastestCid = cursor.getInt(cursor.getColumnIndex(COLUMN_LASTEST_CID));
        book.mResType = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
        book.mUpdateTime = cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME));
        book.setBookName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        book.setPinYinAll(cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN_ALL)));
        book.mEpubSerial = cursor.getInt(cursor.getColumnIndex(COLUMN_EXT_TXT1));
        book.mIsAsset = cursor.getInt(cursor.getColumnIndex(COLUMN_EXT_TXT2));

        String path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
        // A type 1 book not counted as serialized whose stored file is gone is switched to the
        // serialized form: the flag becomes 1 and the path becomes the per-book serialized
        // directory plus the old base name with ".zyepub", so "a/Tale.epub" turns into that
        // directory plus "Tale.zyepub".
        if (book.mResType == 1 && !book.isEpubSerial() && !FILE.isExist(path)) {
            book.mEpubSerial = 1;
            path = PATH.getSerializedEpubBookDir(book.mBookId) + FILE.getNameNoPostfix(path) + ".zyepub";
        }
        // A whole .epub with the same base name in the book directory takes precedence over the
        // serialized copy, so the flag goes back to 0 and that file is used.
        if (book.isEpubSerial()) {
            String epub = PATH.getBookDir() + FILE.getNameNoPostfix(path) + ".epub";
            if (FILE.isExist(epub)) {
                book.mEpubSerial = 0;
                path = epub;
            }
        }

        book.setFilePath(path);
        return book;
    }

    /**
     * Returns null rather than an empty list when the cursor is null or has no rows; it reads
     * onward from the cursor's current position through moveToNext and leaves closing to the
     * caller.
     */
    public static List<CloudBook> listFromCursor(Cursor cursor) {
        List<CloudBook> books = null;
        if (cursor != null && cursor.getCount() > 0) {
            books = new ArrayList<>();
            while (cursor.moveToNext()) {
                books.add(fromCursor(cursor));
            }
        }
        return books;
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both passed the first test from each creating an instance.
     */
    public static CloudBookDatabase getInstance() {
        if (INSTANCE == null) {
            synchronized (CloudBookDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CloudBookDatabase();
                }
            }
        }
        return INSTANCE;
    }

    // ////////////////////////////////以下是方法函数///////////////////////////////////
    public void replaceBook(int bookId, CloudBook book) {
        // The delete text is built before the null check, so a null book returns without deleting
        // anything.
        String ss = "delete from " + getTableName() + " where " + COLUMN_BOOK_ID + "=" + bookId + ";";
        if (book == null) {
            return;
        }

        // Delete and insert are run as two separate execSQL calls.
        execSQL(ss);
        // Relies on the UNIQUE bookid column for the replace; text values pass through
        // StringUtil.escapeSql before being spliced in, while numeric fields go in as literals.
        ss = "insert or replace into " + getTableName() + " (" + COLUMN_BOOK_ID + "," + COLUMN_NAME + "," + COLUMN_PATH
                + "," + COLUMN_AUTHOR + "," + COLUMN_UPDATE_TIME + "," + COLUMN_LASTEST_CID + "," + COLUMN_TYPE + ","
                + COLUMN_STATUS + "," + COLUMN_PINYIN + "," + COLUMN_PINYIN_ALL+ "," + COLUMN_EXT_TXT1 + "," + COLUMN_EXT_TXT2+ ") values (" +
                book.mBookId + "," + StringUtil.escapeSql(book.getBookName())
                + "," + StringUtil.escapeSql(book.getFilePath()) + "," + StringUtil.escapeSql(book.mAuthor) + "," + book.mUpdateTime
                + "," + book.mLastestCid + "," + book.mResType + "," + book.mStatus + "," + StringUtil.escapeSql(book.getPinYin())
                + "," + StringUtil.escapeSql(book.getPinYinALL()) + "," + book.mEpubSerial + "," + book.mIsAsset + ")";
        execSQL(ss);

    }

    @Override
    public synchronized void close() {
        // Clearing the singleton first means a later getInstance opens a new connection instead of
        // handing back this closed one.
        INSTANCE = null;
        if (mDB != null) {
            mDB.close();
        }
        this.mDB = null;
    }

    public void deleteStaleBooks() {
        Cursor cursor = null;
        try {
            final String TABLENAME = getTableName();
            // Takes the newest update time among hidden rows; the delete then keeps only the
            // hidden rows stamped with that time, so hidden rows at 300, 300 and 250 leave the two
            // at 300.
            cursor = rawQuery("select max(" + COLUMN_UPDATE_TIME + ") from " + TABLENAME + " where " + COLUMN_STATUS
                    + " = 1", null);
            if (cursor != null && cursor.moveToFirst()) {
                execSQL("delete from " + TABLENAME + " where " + COLUMN_STATUS + " = 1 and " + COLUMN_UPDATE_TIME
                        + " <> " + cursor.getLong(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
    }

    /**
     * Unlike queryBooksByUpdateTime, errors are swallowed and null is returned; the caller owns
     * any returned cursor and must close it.
     */
    @Override
    public Cursor execRawQuery(String sql) {
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Falls back to 0 when the query throws or yields no row; the cursor is always closed here.
     */
    public long getLatestUpdateTime() {
        long time = 0;
        Cursor cursor = null;
        try {
            cursor = rawQuery("select max(" + COLUMN_UPDATE_TIME + ") from " + getTableName(), null);
            if (cursor != null && cursor.moveToFirst()) {
                time = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return time;
    }

    /**
     * Takes the first sqlite_master name matching the prefix pattern and strips the prefix to get
     * the user part, so "cloudbook_abc" gives "abc"; null when nothing matches or the query fails.
     */
    public String getUserSuffixFromTable() {
        String user = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(
                    "select name from sqlite_master where name like ?", new String[]{TABLE_PREFIX + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                user = cursor.getString(cursor.getColumnIndex("name"));
                user = user.substring(TABLE_PREFIX.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return user;
    }

    @Override
    public void init() {
        // On first use getWritableDatabase creates the file and runs the helper's onCreate, which
        // builds the table for whichever account is current at that moment.
        CloudBookDbHelper dbHelper = new CloudBookDbHelper();
        try {
            mDB = dbHelper.getWritableDatabase();
        } catch (Throwable e) {
            // 打开数据库失败时忽略, mDB保持原值
        }
    }

    /**
     * Synchronized so concurrent callers do not each re-init; a connection that is still open is
     * kept.
     */
    @Override
    public synchronized void open() {
        if (!isOpen()) {
            init();
        }
    }


    /**
     * The type and name are bound as arguments; the result is true only when sqlite_master has a
     * row for that table, and false when it is missing or the query throws.
     */
    public boolean tableExists(String tableName) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            cursor = rawQuery("select * from sqlite_master where type=? and name=?", new String[]{"table", tableName});
            if (cursor == null) {
                return exist;
            }
            if (cursor.moveToFirst()) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return exist;
    }

    /**
     * 将指定id的书籍标记为隐藏
     */
    public boolean markBooksHidden(String cloudBookIds) {
        // cloudBookIds is spliced verbatim into an IN list, so it must be comma-separated numeric
        // ids such as "12,34"; the result is true when at least one row changed. Hidden rows stay
        // stored, and the list queries skip them.
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, Integer.valueOf(1));
        int updateCount = update(getTableName(),
                values, COLUMN_BOOK_ID
                        + " in (" + cloudBookIds + ")", null);
        return updateCount > 0;
    }

    /**
     * Android's SQLiteStatement.bindString rejects null, so null is mapped to "" before binding.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * A null or empty list does nothing, and null entries inside the list are skipped.
     */
    public void insertOrReplaceBooks(List<CloudBook> books) {
        if (books == null || books.isEmpty()) {
            return;
        }
        final String DEFAULT_INSERT =
                "insert or replace into " + getTableName() +
                        " (" + COLUMN_BOOK_ID +
                        "," + COLUMN_NAME +
                        "," + COLUMN_PATH +
                        "," + COLUMN_AUTHOR +
                        "," + COLUMN_UPDATE_TIME +
                        "," + COLUMN_LASTEST_CID +
                        "," + COLUMN_TYPE +
                        "," + COLUMN_STATUS +
                        "," + COLUMN_PINYIN +
                        "," + COLUMN_PINYIN_ALL +
                        "," + COLUMN_EXT_TXT1 +
                        "," + COLUMN_EXT_TXT2 +
                        ") values " +
                        "(?,?,?,?,?,?,?,?,?,?,?,?)";
        // One transaction covers every insert and the later delete, so they are committed
        // together. The transaction is ended and the statement closed even if an exception is thrown.
        beginTransaction();
        SQLiteStatement saveBooksStatement = null;
        try {
        // One compiled statement is rebound and executed for every book instead of building SQL
        // text per row.
        saveBooksStatement = compileStatement(DEFAULT_INSERT);
        int size = books.size();
        CloudBook book = null;
        StringBuilder cloudBookIds = null;
        for (int i = 0; i < size; i++) {
            book = books.get(i);
            if (book == null) {
                continue;
            }
            saveBooksStatement.bindLong(1, book.mBookId);
            // Values are bound as parameters, so the text is stored as is; null is stored as "".
            saveBooksStatement.bindString(2, orEmpty(book.getBookName()));
            saveBooksStatement.bindString(3, orEmpty(book.getFilePath()));
            saveBooksStatement.bindString(4, orEmpty(book.mAuthor));
            saveBooksStatement.bindLong(5, book.mUpdateTime);
            saveBooksStatement.bindLong(6, book.mLastestCid);
            saveBooksStatement.bindLong(7, book.mResType);
            saveBooksStatement.bindLong(8, book.mStatus);
            saveBooksStatement.bindString(9, orEmpty(book.getPinYin()));
            saveBooksStatement.bindString(10, orEmpty(book.getPinYinALL()));
            saveBooksStatement.bindLong(11, book.mEpubSerial);
            saveBooksStatement.bindLong(12, book.mIsAsset);
            saveBooksStatement.execute();

            // 收集关联书籍的id, 稍后从表中删除
            if(book.mRelEbkId > 0){
                // Builds a comma-separated id list: books related to 7 and 9 give "7,9".
                if(cloudBookIds == null){
                    cloudBookIds = new StringBuilder();
                    cloudBookIds.append(book.mRelEbkId);
                } else {
                    cloudBookIds.append(",");
                    cloudBookIds.append(book.mRelEbkId);
                }
            }
        }
        // Runs only after all inserts and only when some related id was seen, so rows whose bookid
        // is a collected id are removed even if this same batch just inserted them.
        if(cloudBookIds != null){
           delete(getTableName() ,COLUMN_BOOK_ID  + " in (" + cloudBookIds.toString() + ")", null);
        }
        // Success is marked only after every insert and the delete have run; if anything throws
        // first, endTransaction rolls the whole batch back.
        setTransactionSuccessful();
        } finally {
            if (saveBooksStatement != null) {
                saveBooksStatement.close();
            }
            endTransaction();
        }
    }

    /**
     * Returns the non-hidden books sorted by pinyin, or null instead of an empty list when none
     * exist or the query fails; the cursor is closed here.
     */
    public List<CloudBook> getVisibleBooks() {
        List<CloudBook> books = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery(
                    "select * from " + getTableName() + " where " + COLUMN_STATUS + " <> " + 1
                            + " order by " + COLUMN_PINYIN, null);
            if (cursor != null && cursor.getCount() > 0) {
                books = new ArrayList<>();
                while (cursor.moveToNext()) {
                    books.add(fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return books;
    }

    /**
     * The caller owns the cursor and must close it; exceptions propagate, unlike in execRawQuery.
     */
    public Cursor queryBooksByUpdateTime() {
        return rawQuery("select * from " + getTableName() + " where " + COLUMN_STATUS + " <> "
                + 1 + " order by " + COLUMN_UPDATE_TIME + " desc", null);
    }

    /**
     * Pages non-hidden rows from newest to oldest: offset 20 with limit 10 yields the 21st to 30th
     * rows. The result is null when the page is empty.
     */
    public List<CloudBook> queryBooksPage(int offset, int limit) {
        List<CloudBook> books = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery("select * from " + getTableName()
                    + " where " + COLUMN_STATUS + " <> " + 1
                    + " order by " + COLUMN_UPDATE_TIME + " desc"+" limit "+limit+" offset "+offset, null);
            if (cursor != null && cursor.getCount() > 0) {
                books = new ArrayList<>();
                while (cursor.moveToNext()) {
                    books.add(fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return books;
    }

    /**
     * The asset flag lives in ext_txt2; true selects rows equal to 1 and false rows equal to 0, so
     * any other stored value appears in neither list.
     */
    public Cursor queryBooksByAsset(boolean isAsset) {
        return rawQuery("select * from " + getTableName() + " where " + COLUMN_STATUS + " <> "
                + 1 + " and " + COLUMN_EXT_TXT2 + " == " + (isAsset ? 1 : 0) +
                " order by " + COLUMN_UPDATE_TIME + " desc", null);
    }

    /**
     * The UNIQUE constraint on bookid is what lets "insert or replace" swap out an existing row
     * for the same book. Commas go only between entries, giving "create table if not exists
     * cloudbook_<user> (_id integer primary key autoincrement,bookid integer UNIQUE,...);".
     */
    public static String getSQLCreateBookList() {
        final List<Column> colums = new ArrayList<>();
        colums.add(new Column(COLUMN_ID, "integer primary key autoincrement"));
        colums.add(new Column(COLUMN_BOOK_ID, "integer UNIQUE"));
        colums.add(new Column(COLUMN_NAME, "text"));
        colums.add(new Column(COLUMN_PATH, "text"));
        colums.add(new Column(COLUMN_AUTHOR, "text"));
        colums.add(new Column(COLUMN_UPDATE_TIME, "text"));
        colums.add(new Column(COLUMN_LASTEST_CID, "integer"));
        colums.add(new Column(COLUMN_TYPE, "text"));
        colums.add(new Column(COLUMN_STATUS, "text"));
        colums.add(new Column(COLUMN_PINYIN, "text"));
        colums.add(new Column(COLUMN_PINYIN_ALL, "text"));
        colums.add(new Column(COLUMN_EXT_TXT1, "text"));
        colums.add(new Column(COLUMN_EXT_TXT2, "text"));
        colums.add(new Column(COLUMN_EXT_TXT3, "text"));
        colums.add(new Column(COLUMN_EXT_TXT4, "text"));
        colums.add(new Column(COLUMN_EXT_TXT5, "text"));

        StringBuilder buffer = new StringBuilder();
        buffer.append("create table if not exists ");
        buffer.append(getTableName());
        buffer.append(" (");
        final int size = colums.size();
        Column column;
        for (int i = 0; i < size; i++) {
            column = colums.get(i);
            if (column != null) {
                buffer.append(column.name);
                buffer.append(" " + column.type + "");
                if (i != size - 1) {
                    buffer.append(",");
                }
            }
        }
        buffer.append(");");
        return buffer.toString();
    }

}
