/*
 * Opens iReader.db at version 18 through one shared helper. For a new file, onCreate runs the
 * create statements supplied by DBAdapter and several DAOs, adds booklist columns with ALTER
 * TABLE, then copies shelf entries from an older database file named iReader. For an existing
 * file, onUpgrade replays the column and table steps that its old version lacks.
 * FileItemClickListener manages its own tables through both paths.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.logic.DownloadTaskDao;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;

import java.io.File;

import app.channel.ChannelDao;
import app.belvera.BookStatsHelper;
import app.idea.ParagraphIdeaDao;
import app.idea.PercentIdeaDao;

public class IreaderDbHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade compares newVersion to the literal 18, so raising this without updating those
     * checks would skip every upgrade step.
     */
    private final static int VERSION_LASTST = 18;// 数据库版本，有表字段变动的时候递增
    /**
     * 本地的数据库名称
     */
    private final static String DATABASE_NAME = "iReader.db";
    private static IreaderDbHelper instance;

    private IreaderDbHelper() {
        super(IreaderApplication.getInstance(), DATABASE_NAME, null, VERSION_LASTST);
    }

    /**
     * ALTER TABLE ADD COLUMN fails if the column already exists, so each of these helpers may run
     * only once per database; onCreate and the version checks in onUpgrade keep to that.
     */
    private void addLastReadStatusTtsColumn(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("alter table ").append("booklist").append(" add column ").append("isLastReadStatusTTS").append(" integer");
        db.execSQL(sql.toString());
    }

    /**
     * Adds curChapName, tatalChapCount and curChapIndex together; onUpgrade calls it only for
     * databases older than version 11.
     */
    private void addChapterColumns(SQLiteDatabase db) {
        {
            StringBuilder sql = new StringBuilder();
            sql.append("alter table ").append("booklist").append(" add column ").append("curChapName").append(" text");
            db.execSQL(sql.toString());
        }
        {
            StringBuilder sql = new StringBuilder();
            sql.append("alter table ").append("booklist").append(" add column ").append("tatalChapCount").append(" text");
            db.execSQL(sql.toString());
        }
        {
            StringBuilder sql = new StringBuilder();
            sql.append("alter table ").append("booklist").append(" add column ").append("curChapIndex").append(" integer");
            db.execSQL(sql.toString());
        }
    }

    private void addHasReadColumn(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("alter table ").append("booklist").append(" add column ").append("hasRead").append(" integer");
        db.execSQL(sql.toString());
    }

    private void addHasChapShowFirstCoinColumn(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("alter table ").append("booklist").append(" add column ").append("hasChapShowFirstCoin").append(" integer");
        db.execSQL(sql.toString());
    }

    // 用存储根目录补全书籍路径，文件存在时替换
    private synchronized void fixBookFilePath(BookItem book) {
        // Worked case: with storage path /storage/emulated/0 the first segment is /storage, so a
        // stored path /emulated/0/Books/a.txt becomes /storage/emulated/0/Books/a.txt. That path
        // is kept only if the file exists; otherwise mFile stays as read.
        try {
            if (book != null) {
                String path = book.mFile;
                String cardPath = StorageUtil.getStoragePath();
                String filepath = cardPath;
                // indexOf returns -1 when the storage path has no second slash, substring then
                // throws, and the catch leaves mFile unchanged.
                String ss = filepath.substring(0, filepath.indexOf("/", 1));
                String realPath = (ss == null || ss.equals("")) ? "" : ss;
                realPath += path;
                File file = new File(realPath);
                if (file.exists()) {
                    book.mFile = realPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 通过单例模式获取当前类的实例
    // Get an instance of DBHelper
    public static IreaderDbHelper getInstance() {
        if (null == instance) {
            synchronized (IreaderDbHelper.class) {
                if (null == instance) {
                    instance = new IreaderDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Writes booklist columns that onCreate adds after the create statements, so the migration
     * runs after those columns are added.
     */
    private synchronized void insertBookItem(SQLiteDatabase dtb, BookItem book) {
        ContentValues values = new ContentValues();
        values.put("name", book.mName);
        values.put("path", book.mFile);
        values.put("type", book.mType);
        values.put("coverpath", book.mCoverPath);
        values.put("coverusedef", book.mIsUserDefCover);
        values.put("charset", book.mCharset);
        values.put("pinyin", book.mPinYin);
        values.put("readposition", book.mReadPosition);
        values.put("readpercent", book.mReadPercent);
        values.put("readlasttime", book.mReadTime);
        values.put("readtotaltime", book.mReadPosition);
        values.put("readsummary", book.mReadSumary);
        values.put("readzoom", book.mReadZoom);
        values.put("readoffsetx", book.mReadOffsetX);
        values.put("readoffsety", book.mReadOffsetY);
        values.put("author", book.mAuthor);
        values.put("bookid", book.mBookID);
        values.put("isbn", book.mISBN);
        values.put("pubisher", book.mPublisher);
        values.put("publishdate", book.mDRMToken);
        values.put("class", book.mClass);
        values.put("tags", book.mTags);
        values.put("downstatus", book.mDownStatus);
        values.put("downtotalsize", book.mDownTotalSize);
        values.put("downurl", book.mDownUrl);
        values.put("shelfcandel", book.mIsDeleteable);
        values.put("shelfweight", book.mShelfOrderWeight);
        values.put("shelfhide", book.mShelfHide);
        values.put("newchapcount", book.mNewChapCount);
        values.put("autoorder", book.mAutoOrder);
        values.put("curChapName", book.mCurChapName);
        values.put("tatalChapCount", book.mTotalChapCount);
        values.put("isLastReadStatusTTS", book.mIsLastReadStatusTTS);
        dtb.insert("booklist", null, values);
    }

    // 从旧版数据库 iReader 的 booklist 表迁移书架记录到新库
    private synchronized void migrateOldDatabase(SQLiteDatabase db) {
        // The old database is the file iReader in the data directory; when it is absent nothing is
        // migrated. Entries go into db, the database being created.
        String sDBName = PATH.getDataBaseDir() + "iReader";
        if (!FILE.isExist(sDBName)) {
            return;
        }
        Cursor c = null;
        try {
            // The old file is opened read-only, and only its booklist table is read.
            SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(sDBName, null, SQLiteDatabase.OPEN_READONLY);
            c = oldDb.query("booklist", null, null, null, null, null, null);
            while (c.moveToNext()) {
                BookItem book = new BookItem();
                book.mName = c.getString(c.getColumnIndex("name"));
                book.mFile = c.getString(c.getColumnIndex("path"));
                book.mCharset = c.getString(c.getColumnIndex("charset"));
                book.mCoverPath = c.getString(c.getColumnIndex("cover"));
                book.mReadPosition = c.getString(c.getColumnIndex("last_page"));
                book.mReadTime = c.getLong(c.getColumnIndex("last_date"));
                // long_data3 非空且不为0的记录视为已删除，跳过
                if (c.getColumnIndex("long_data3") != -1) {
                    boolean notNull = !c.isNull(c.getColumnIndex("long_data3"));
                    int deletedFlag = c.getInt(c.getColumnIndex("long_data3"));
                    if (notNull && deletedFlag != 0) {
                        continue;
                    }
                }
                // The path is resolved before the type switch, so every imported entry, whatever
                // its type, gets the corrected path when the file exists.
                fixBookFilePath(book);
                int type = c.getInt(c.getColumnIndex("type"));
                // Maps old type codes to new ones: 4 becomes 2, 2 becomes 1, 1 becomes 3, 10
                // becomes 5, 12 becomes 8, 14 becomes 9 and 15 becomes 10. Types 14 and 15 also
                // carry last_page_title as the summary, and any other code is skipped without an
                // insert.
                switch (type) {
                    case 4:
                        book.mType = 2;
                        insertBookItem(db, book);
                        break;
                    case 2:
                        book.mType = 1;
                        insertBookItem(db, book);
                        break;
                    case 1:
                        book.mType = 3;
                        // Entries of old type 1 start with an empty read position.
                        book.mReadPosition = "";
                        insertBookItem(db, book);
                        break;
                    case 10:
                        book.mType = 5;
                        insertBookItem(db, book);
                        break;
                    case 15:
                        book.mType = 10;
                        book.mReadSumary = c.getString(c.getColumnIndex("last_page_title"));
                        insertBookItem(db, book);
                        break;
                    case 14:
                        book.mType = 9;
                        book.mReadSumary = c.getString(c.getColumnIndex("last_page_title"));
                        insertBookItem(db, book);
                        break;
                    case 12:
                        book.mType = 8;
                        insertBookItem(db, book);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(c);
        }
    }

    /**
     * Statements run in order inside the transaction SQLiteOpenHelper opens for onCreate, so an
     * exception from any of them fails the whole creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // 创建书架表
        // 1
        db.execSQL(DBAdapter.getSQLCreateBookList());
        // 2
        db.execSQL(DBAdapter.getSQLCreateMarkList());
        // 3
        db.execSQL(DBAdapter.getSQLCreateHighLightList());
        // 4
        db.execSQL(DBAdapter.getSQLCreateDownloadList());
        // 5
        db.execSQL(DBAdapter.getSQLCreateHistoryList());
        // 6
        db.execSQL(DBAdapter.getInstance().getSQLCreateExtraTable());
        // 7
        db.execSQL(DBAdapter.getInstance().getSQLCreateTxtUploadTable());
        // 8
        db.execSQL(ParagraphIdeaDao.getInstance().buildCreateTableSql());
        // 9
        db.execSQL(PercentIdeaDao.getInstance().buildCreateTableSql());

        db.execSQL(ChannelDao.getInstance().buildCreateTableSql());

        db.execSQL(DownloadTaskDao.getInstance().buildCreateTableSql());

        // 10
        db.execSQL(DBAdapter.getSQLCreateRecordList());
        // 11
        db.execSQL(BookStatsHelper.getCreateTableSql());

        db.execSQL(DBAdapter.getInstance().createDramaFAVSQL());

        db.execSQL(DBAdapter.getSQLCreateBookReadHistory());

        // FileItemClickListener creates its own tables here, and its upgradeTables runs at the
        // start of every onUpgrade.
        FileItemClickListener.getInstance().createTables(db);

        // These are the same ALTERs onUpgrade applies to older files, run after the create
        // statements so that booklist exists.
        addChapterColumns(db);
        addHasReadColumn(db);
        addHasChapShowFirstCoinColumn(db);

        addLastReadStatusTtsColumn(db);

        // 从老版本升级
        migrateOldDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs on every upgrade, before and regardless of the version checks below.
        FileItemClickListener.getInstance().upgradeTables(db);
        // Each step is gated by the version that introduced it, in ascending order, so a database
        // gets only the steps it lacks. From version 12, for example, the steps for below 13
        // through below 18 run, adding hasChapShowFirstCoin, the highlight, record and book stats
        // tables, the TTS column and the createDramaFAVSQL table.
        if (newVersion > oldVersion && newVersion == 18 && oldVersion < 11) {
            addChapterColumns(db);
        }
        if (newVersion > oldVersion && newVersion == 18 && oldVersion < 12) {
            addHasReadColumn(db);
        }
        if (newVersion > oldVersion && newVersion == 18 && oldVersion < 13) {
            addHasChapShowFirstCoinColumn(db);
        }
        if (newVersion > oldVersion && newVersion == 18 && oldVersion < 14) {
            db.execSQL(DBAdapter.getSQLCreateHighLightList());
        }
        if (newVersion > oldVersion && newVersion == 18 && oldVersion < 15) {
            db.execSQL(DBAdapter.getSQLCreateRecordList());
        }
        if (newVersion > oldVersion && newVersion == 18 && oldVersion < 16) {
            db.execSQL(BookStatsHelper.getCreateTableSql());
        }
        if (newVersion > oldVersion && newVersion == 18 && oldVersion < 17) {
            addLastReadStatusTtsColumn(db);
        }
        // Unlike the steps above, this one omits the newVersion > oldVersion test, which
        // newVersion 18 with oldVersion below 18 already implies.
        if (newVersion == 18 && oldVersion < 18) {
            db.execSQL(DBAdapter.createDramaFAVSQL());
        }
    }

    /**
     * An empty override replaces SQLiteOpenHelper's default, which throws on downgrade, so a file
     * from a newer version opens unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
