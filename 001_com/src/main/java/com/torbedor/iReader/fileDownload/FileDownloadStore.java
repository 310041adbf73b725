/*
 * Persists file download records in a local SQLite table keyed by file path and rebuilds
 * FileDownload objects from its rows. loadAll opens the connection and must run before saving or
 * deleting does anything, since those paths return early while the connection is closed.
 * DownloadDatabase.save inserts a row when no row has the path and otherwise updates only the
 * changing columns; saveIfChanged puts an in-memory status cache in front of it. Every public or
 * protected entry point synchronizes on the store, so the cache and the connection are used by one
 * thread at a time.
 */
package com.torbedor.iReader.fileDownload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class FileDownloadStore {
    protected static final String TABLE_NAME = "TBFileDownload";
    protected static final int DATABASE_VERSION = 1;

    private DownloadDatabase database;
    /**
     * Last download status written per path, letting saveIfChanged skip unchanged writes. It
     * starts empty and entries are only added or replaced, so the first save of each path always
     * reaches the database.
     */
    private LinkedHashMap<String, Integer> statusCache = new LinkedHashMap<>();

    /**
     * Only builds the wrapper; no connection exists until loadAll calls open.
     */
    protected FileDownloadStore() {
        database = new DownloadDatabase();
    }


    /**
     * Joins the column list in order with commas and none after the last, giving for example
     * "create table if not exists TBFileDownload (id integer primary key autoincrement,FilePath
     * text UNIQUE,...,Ext6 text);". The UNIQUE FilePath column is the row key that query, save and
     * delete match on.
     */
    public static final String createTableSql() {
        ArrayList<ColumnDef> cols = new ArrayList<ColumnDef>();
        cols.add(new ColumnDef(COLUMN_ID, "integer primary key autoincrement"));
        cols.add(new ColumnDef(COLUMN_FILE_PATH, "text UNIQUE"));
        cols.add(new ColumnDef(COLUMN_BASE, "text"));
        cols.add(new ColumnDef(COLUMN_EXT, "text"));
        cols.add(new ColumnDef(COLUMN_DOWNLOAD_STATUS, "integer"));
        cols.add(new ColumnDef(COLUMN_DOWNLOAD_FILE_NAME, "text"));
        cols.add(new ColumnDef(COLUMN_DOWNLOAD_FILE_SIZE, "integer"));
        cols.add(new ColumnDef(COLUMN_DOWNLOAD_URL, "text"));
        cols.add(new ColumnDef(COLUMN_AUTO_STATUS, "integer"));
        cols.add(new ColumnDef(COLUMN_EXT2, "text"));
        cols.add(new ColumnDef(COLUMN_EXT3, "text"));
        cols.add(new ColumnDef(COLUMN_EXT4, "text"));
        cols.add(new ColumnDef(COLUMN_EXT5, "text"));
        cols.add(new ColumnDef(COLUMN_EXT6, "text"));
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(TABLE_NAME).append(" (");
        int count = cols.size();
        for (int i = 0; i < count; i++) {
            ColumnDef col = cols.get(i);
            if (col != null) {
                sql.append(col.name).append(" ").append(col.type);
                if (i != (count - 1)) {
                    sql.append(",");
                }
            }
        }
        sql.append(");");
        return sql.toString();
    }

    /**
     * Rebuilds one FileDownload from the cursor's current row. Base must hold a JSON object and
     * Ext2, when non-empty, a decimal millisecond count; any parse or column error is swallowed
     * and null is returned, so loadAll skips that row instead of failing.
     */
    private final FileDownload cursorToDownload(Cursor c) {
        FileDownload fd = null;
        try {
            String base = c.getString(c.getColumnIndex(COLUMN_BASE));
            String ext = c.getString(c.getColumnIndex(COLUMN_EXT));
            boolean isAutoDownload = c.getInt(c.getColumnIndex(COLUMN_AUTO_STATUS)) == 1;
            boolean needBuy = c.getInt(c.getColumnIndex(COLUMN_EXT3)) == 1;
            String time = c.getString(c.getColumnIndex(COLUMN_EXT2));

            FileDownloadInfor prop = FileDownloadInfor.toBaseProperty(new JSONObject(base));
            prop.mAutoDownload = isAutoDownload;
            prop.mNeedBuy = needBuy;
            // An empty Ext value, as written when the request parameters were null, becomes an
            // empty JSON object.
            JSONObject jsonExt = StringUtil.isEmpty(ext) ? new JSONObject() : new JSONObject(ext);
            prop.mFileName = c.getString(c.getColumnIndex(COLUMN_DOWNLOAD_FILE_NAME));
            prop.mDownloadURL = c.getString(c.getColumnIndex(COLUMN_DOWNLOAD_URL));
            int size = c.getInt(c.getColumnIndex(COLUMN_DOWNLOAD_FILE_SIZE));
            int status = c.getInt(c.getColumnIndex(COLUMN_DOWNLOAD_STATUS));
            String path = c.getString(c.getColumnIndex(COLUMN_FILE_PATH));


            // A row with no stored path falls back to the configured download location for the
            // file name; a stored path is checked on disk unless it contains that package string,
            // and an unreadable file has its status reset to 0.
            if (StringUtil.isEmpty(path)) {
                path = FileDownloadConfig.getDownloadFullPath(prop.mFileName);
            } else if (!path.contains("com.dorvadex.ddRead")) {
                //验证本地文件是否可访问，不可访问复位下载状态
                File file = new File(path);
                if (!file.canRead()) {
                    status = 0;
                }
            }
            DownloadRequestParams ext2 = DownloadRequestParams.fromJson(jsonExt);
            prop.mDownload_INFO = new DOWNLOAD_INFO(path, prop.mDownloadURL, size, prop.isRange, true);
            // Stored status 1 loads as 2 and every other value is kept, e.g. 1 gives 2, 4 stays 4,
            // and the 0 set for an unreadable file stays 0.
            prop.mDownload_INFO.downloadStatus = status == 1 ? 2 : status;
            prop.mFileInforExt = ext2;
            // Defaults the start time to now; replaced below when Ext2 holds a value.
            prop.mStartDownloadTime = System.currentTimeMillis();
            if (time != null && !time.equals("")) {
                prop.mStartDownloadTime = Long.parseLong(time);
            }
            fd = new FileDownload(prop);
        } catch (Exception e) {
        }
        return fd;
    }


    /**
     * 比较当前下载的状态与数据状态,减少磁盘刷新率
     */
    public synchronized void saveIfChanged(FileDownload download) {
        // A null download is ignored. When the cached status for this path equals the current one
        // nothing is written, e.g. saving status 2 twice writes once.
        if (download == null) {
            return;
        }
        String bid = download.mFileProperty.mDownload_INFO.filePathName;
        if (statusCache.containsKey(bid)) {
            int status = statusCache.get(bid);
            if (status == download.mFileProperty.mDownload_INFO.downloadStatus) {
                return;
            }
        }
        // The cache is updated before the write, keyed by the property's download path.
        statusCache.put(bid, download.mFileProperty.mDownload_INFO.downloadStatus);
        database.save(download);
    }


    /**
     * Opens the connection and puts every row that rebuilds into the caller's map keyed by file
     * path, a later equal key replacing an earlier entry. Errors are printed and leave whatever
     * was loaded so far; the cursor is always closed while the connection stays open for later
     * saves.
     */
    protected synchronized void loadAll(LinkedHashMap<String, FileDownload> list) {

        Cursor c = null;
        try {
            database.open();
            c = database.queryAll();

            if (c != null) {
                while (c.moveToNext()) {
                    FileDownload download = cursorToDownload(c);
                    if (download != null) {
                        list.put(download.mFileProperty.getFilePath(), download);
                    }
                }

            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
                c = null;
            }

        }

    }


    /**
     * 从DB中删除一条下载记录
     */
    protected final synchronized boolean delete(String bookID) {

        // Returns false without touching the database for a null or empty id; otherwise true only
        // when at least one row with that FilePath was removed.
        if (StringUtil.isEmptyNull(bookID) || database == null) {
            return false;
        }

        if (database.delete(bookID)) {
            return true;
        }
        return false;
    }

    public synchronized void closeDatabase() {

        // After this, saves and deletes are silently skipped until loadAll opens the connection
        // again.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }


    /**
     * Unlike saveIfChanged, always writes, and neither reads nor updates the status cache.
     */
    protected synchronized void saveDownload(FileDownload down) {

        if (down == null || database == null) {
            return;
        }

        database.save(down);

    }

    private static final String COLUMN_ID = "id";
    /**
     * Row key: unique, and matched by query, update and delete.
     */
    private static final String COLUMN_FILE_PATH = "FilePath";

    private static final String COLUMN_BASE = "Base";
    //json格式的数据
    private static final String COLUMN_EXT = "Ext";
    //下载状态
    private static final String COLUMN_DOWNLOAD_STATUS = "DownloadStatus";

    private static final String COLUMN_DOWNLOAD_FILE_NAME = "DownloadFileName";

    private static final String COLUMN_DOWNLOAD_FILE_SIZE = "DownloadFileSize";

    private static final String COLUMN_DOWNLOAD_URL = "DownloadURL";

    /**
     * Stored as 1 or 0; on load only 1 reads as true.
     */
    private static final String COLUMN_AUTO_STATUS = "AutoStatus";

    /**
     * Holds the start time in milliseconds, read back with Long.parseLong.
     */
    private static final String COLUMN_EXT2 = "Ext2";

    /**
     * Holds the need-buy flag as 1 or 0.
     */
    private static final String COLUMN_EXT3 = "Ext3";

    private static final String COLUMN_EXT4 = "Ext4";

    private static final String COLUMN_EXT5 = "Ext5";

    private static final String COLUMN_EXT6 = "Ext6";

    private static final String COLUMN_UNDERSCORE_ID = "_id";

    /**
     * Name and SQL type pair used only to assemble the CREATE statement.
     */
    private static final class ColumnDef {

        public String name;
        public String type;

        public ColumnDef(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }


    /**
     * Opens a database file named after the table at version 1 and creates the table on first use.
     * The empty upgrade and downgrade hooks leave existing rows untouched; overriding onDowngrade
     * also replaces SQLiteOpenHelper's default, which throws when the version goes down.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {


        private DatabaseHelper() {
            super(IreaderApplication.getInstance(), TABLE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }


    /**
     * Owns the helper and the single SQLiteDatabase handle; each query and write method checks
     * that the handle is open and otherwise does nothing.
     */
    private class DownloadDatabase {
        private DatabaseHelper helper;
        private SQLiteDatabase db;


        private boolean delete(String bookID) {
            try {

                if (db != null && db.isOpen()) {
                    // Deletes by exact FilePath; SQLite errors are swallowed and reported as
                    // false.
                    int result = db.delete(TABLE_NAME, COLUMN_FILE_PATH + " =?", new String[]{bookID});
                    if (result > 0) {
                        return true;
                    }
                }
            } catch (SQLiteException e) {
            }
            return false;
        }

        private boolean exists(String key) {
            // Existence is judged by rebuilding the whole row through cursorToDownload, so a row
            // that fails to parse counts as absent.
            FileDownload f = query(key);
            return f != null;
        }

        private Cursor queryAll() {
            if (isOpen()) {
                // The caller owns the returned cursor and must close it; null means the connection
                // is closed.
                Cursor result = db.rawQuery("select * from " + TABLE_NAME, null);
                return result;
            }
            return null;
        }


        private void save(FileDownload down) {

            try {
                if (!isOpen()) {
                    return;
                }
                if (down != null) {

                    ContentValues v = new ContentValues();
                    DownloadRequestParams param = down.mFileProperty.mFileInforExt;
                    // Null request parameters are stored as an empty string, which
                    // cursorToDownload reads back as an empty JSON object.
                    String jsonExt = (param == null) ? "" : param.toJson().toString();

                    // Keyed by the download info's path: a new path inserts every column, an
                    // existing one takes the update branch.
                    if (!exists(down.mDownloadInfo.filePathName)) {

                        v.put(COLUMN_FILE_PATH, down.mDownloadInfo.filePathName);
                        v.put(COLUMN_BASE, down.mFileProperty.toBaseStr());
                        v.put(COLUMN_EXT, jsonExt);

                        v.put(COLUMN_AUTO_STATUS, down.mFileProperty.mAutoDownload ? 1 : 0);
                        v.put(COLUMN_EXT2, down.mFileProperty.mStartDownloadTime);
                        v.put(COLUMN_DOWNLOAD_FILE_NAME, down.mFileProperty.mFileName);
                        v.put(COLUMN_DOWNLOAD_STATUS, down.mFileProperty.mDownload_INFO.downloadStatus);
                        v.put(COLUMN_DOWNLOAD_FILE_SIZE, down.mFileProperty.mDownload_INFO.fileTotalSize);
                        v.put(COLUMN_DOWNLOAD_URL, down.mFileProperty.mDownloadURL);
                        v.put(COLUMN_EXT3, down.mFileProperty.mNeedBuy ? 1 : 0);
                        db.insert(TABLE_NAME, null, v);

                    } else {
                        // Updates only the fields that change during a download; Base, file name,
                        // URL and start time keep their inserted values.
                        v.put(COLUMN_EXT, jsonExt);
                        v.put(COLUMN_AUTO_STATUS, down.mFileProperty.mAutoDownload ? 1 : 0);
                        v.put(COLUMN_DOWNLOAD_STATUS, down.mFileProperty.mDownload_INFO.downloadStatus);
                        v.put(COLUMN_DOWNLOAD_FILE_SIZE, down.mFileProperty.mDownload_INFO.fileTotalSize);
                        v.put(COLUMN_EXT3, down.mFileProperty.mNeedBuy ? 1 : 0);
                        db.update(TABLE_NAME, v, COLUMN_FILE_PATH + "= ?", new String[]{down.mDownloadInfo.filePathName});
                    }
                    v = null;
                }
            } catch (Exception e) {
            }

        }

        private FileDownload query(String bId) {

            if (!isOpen()) {
                return null;
            }

            Cursor c = null;
            try {
                // Selects all columns for one FilePath; the finally block closes the cursor even
                // when the first row is returned.
                c = db.query(TABLE_NAME, null,
                        COLUMN_FILE_PATH + "=?",
                        new String[]{bId}, null, null, null);

                if (c.moveToFirst()) {

                    return cursorToDownload(c);

                }

                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {


            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            return null;
        }

        /**
         * Nulls the handle so the next open asks the helper for a fresh writable database.
         */
        public synchronized void close() {

            if (isOpen()) {
                db.close();
                db = null;
            }
        }

        /**
         * Creates the helper lazily and reuses an existing handle; a failure is printed and leaves
         * the handle null, so later calls do nothing.
         */
        public synchronized void open() {
            if (helper == null) {
                helper = new DatabaseHelper();
            }
            try {
                if (db == null) {
                    db = helper.getWritableDatabase();
                }
                ensureOpen();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public synchronized boolean isOpen() {
            if (db != null && db.isOpen()) {
                return true;
            } else {
                return false;
            }
        }

        public synchronized void ensureOpen() {
            if (!isOpen()) {
                open();
            }
        }


    }


}
