/*
 * Persists DownloadTask rows in the "batchdownload" table through BaseDao. toContentValues and
 * fromCursor convert between a task and a row; every column is declared as text, yet ids, type,
 * status, progress and size are written as numbers and read back with getInt or getLong. update
 * and delete match rows by bookId and chapterId. Each write and query here catches its exceptions
 * and returns 0, null or the rows gathered so far instead of throwing.
 */
package com.torbedor.iReader.core.download.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.tools.Util;

import app.idea.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDao extends BaseDao<DownloadTask>{

    public static final String COLUMN_TYPE              = "type";
    public static final String COLUMN_BOOK_ID           = "bookId";
    public static final String COLUMN_BOOK_NAME         = "bookName";
    public static final String COLUMN_CHAPTER_ID        = "chapterId";
    public static final String COLUMN_CHAPTER_NAME      = "chapterName";
    public static final String COLUMN_STATUS            = "status";
    public static final String COLUMN_PROGRESS          = "progress";
    public static final String COLUMN_MEDIA_FILE_PATH   = "mediaFilePath";
    public static final String COLUMN_MEDIA_URL         = "mediaUrl";
    public static final String COLUMN_MEDIA_TOKEN       = "mediaToken";
    public static final String COLUMN_TOKEN_FILE_PATH   = "tokenFilePath";
    public static final String COLUMN_FILE_SIZE         = "fileSize";


    /**
     * Created eagerly and shared by all callers through getInstance.
     */
    private static DownloadTaskDao INSTANCE = new DownloadTaskDao();

    public static DownloadTaskDao getInstance() {
        return INSTANCE;
    }

    @Override
    protected SqlDatabase getDatabase() {
        return DBAdapter.getInstance();
    }

    @Override
    public ArrayList<DBAdapter.ColumnDef> getColumns() {
        ArrayList<DBAdapter.ColumnDef> columns = new ArrayList<>();
        // _ID is the only non-text column; it auto-increments and is not mapped onto DownloadTask.
        columns.add(new DBAdapter.ColumnDef(BaseColumns._ID, "integer primary key autoincrement"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_TYPE, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_BOOK_ID, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_BOOK_NAME, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_CHAPTER_ID, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_CHAPTER_NAME, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_STATUS, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_PROGRESS, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_MEDIA_FILE_PATH, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_MEDIA_URL, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_MEDIA_TOKEN, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_TOKEN_FILE_PATH, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_FILE_SIZE, "text"));
        return columns;
    }

    @Override
    public String getTableName() {
        return "batchdownload";
    }

    public long clearAll() {
        // A null where clause deletes every row; returns the count removed, or 0 on failure.
        long result = 0;
        try {
            result = getDatabase().delete(getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected DownloadTask fromCursor(Cursor cursor) {
        // The constructor derives token and media paths from the path manager, and the stored
        // paths then overwrite them. Any failure returns null.
        DownloadTask task  = null;
        try{
            int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
            int bookId = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
            String bookName = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_NAME));
            int chapterId = cursor.getInt(cursor.getColumnIndex(COLUMN_CHAPTER_ID));
            String chapterName = cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_NAME));
            int status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
            int progress = cursor.getInt(cursor.getColumnIndex(COLUMN_PROGRESS));
            String mediaFilePath = cursor.getString(cursor.getColumnIndex(COLUMN_MEDIA_FILE_PATH));
            String mediaUrl      = cursor.getString(cursor.getColumnIndex(COLUMN_MEDIA_URL));
            String mediaToken    = cursor.getString(cursor.getColumnIndex(COLUMN_MEDIA_TOKEN));
            String tokenFilePath = cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN_FILE_PATH));
            long fileSize        = cursor.getLong(cursor.getColumnIndex(COLUMN_FILE_SIZE));

            task = new DownloadTask(bookId, bookName, chapterId, chapterName, type);
            // Also restores the DownloadStatus enum from the stored code.
            task.setStatus(status);
            task.mProgress = progress;
            task.mMediaFilePath = mediaFilePath;
            task.mMediaUrl = mediaUrl;
            task.mMediaToken = mediaToken;
            task.mTokenFilePath = tokenFilePath;
            task.mFileSize = fileSize;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return task;
    }

    @Override
    protected ContentValues toContentValues(DownloadTask task) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, task.type);
        cv.put(COLUMN_BOOK_ID, task.mBookId);
        cv.put(COLUMN_BOOK_NAME, task.mBookName);
        cv.put(COLUMN_CHAPTER_ID, task.mChapterId);
        cv.put(COLUMN_CHAPTER_NAME, task.mChapterName);
        // getStatus writes -1 when the task has no download info.
        cv.put(COLUMN_STATUS, task.getStatus());
        cv.put(COLUMN_PROGRESS, task.mProgress);
        cv.put(COLUMN_MEDIA_FILE_PATH, task.mMediaFilePath);
        cv.put(COLUMN_MEDIA_URL, task.mMediaUrl);
        cv.put(COLUMN_MEDIA_TOKEN, task.mMediaToken);
        cv.put(COLUMN_TOKEN_FILE_PATH, task.mTokenFilePath);
        cv.put(COLUMN_FILE_SIZE, task.mFileSize);
        return cv;
    }

    public List<DownloadTask> queryAll() {
        // Reads every row; exceptions are swallowed without logging and the cursor is closed in
        // finally, so the list holds whatever was read before a failure, including any null from
        // fromCursor.
        List<DownloadTask> taskList = new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = getDatabase().query(getTableName(),null,null,null,null,null,null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DownloadTask task = fromCursor(cursor);
                    taskList.add(task);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally
        {
            Util.close(cursor);
        }

        return taskList;
    }

    public long updateAllStatus(int status) {
        // Sets status on every row whose status is not -1, so rows stored as errors keep it;
        // updateAllStatus(2) leaves -1 rows alone. Returns the number of rows changed.
        long result = 0;
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_STATUS, status);
        try{
            result = getDatabase().update(getTableName(), cv, "status !=?", new String[]{String.valueOf(-1)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long delete(DownloadTask task){
        // Matches by bookId and chapterId rather than _ID, so every row for that pair is removed.
        long result = 0;
        try {
            result = getDatabase().delete(getTableName(), "bookId=? AND chapterId=?", new String[]{String.valueOf(task.mBookId), String.valueOf(task.mChapterId)});
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long update(DownloadTask task){
        // Rewrites all columns of rows matching the task's book and chapter ids; returns 0 for a
        // null task, no match or a failure.
        long result = 0;
        if (task == null)
            return result;
        try{
            result = getDatabase().update(getTableName(), toContentValues(task),
                    "bookId=? AND chapterId=?",
                    new String[]{String.valueOf(task.mBookId), String.valueOf(task.mChapterId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
