/*
 * Maps paragraph-level ideas to rows of the paragrahIdea table in the database returned by
 * DBAdapter.getInstance. Reads, updates and deletes all match on noteid, so the inherited insert
 * updates the row that has the same noteid when one exists and inserts otherwise. fromCursor and
 * toContentValues mirror each other for the bean fields, with floor kept in ext2.
 */
package app.idea;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ParagraphIdeaDao extends BaseDao<ParagraphIdeaBean> {
    /**
     * Eagerly built single instance returned by getInstance.
     */
    private static ParagraphIdeaDao INSTANCE = new ParagraphIdeaDao();
    public final static String TABLE_NAME = "paragrahIdea";
    public final static String COLUMN_IDEA_ID = "ideaid",// 主键
            COLUMN_NOTE_ID = "noteid",// 想法id
            COLUMN_CHAPTER_ID = "chapterId",// 章节id
            COLUMN_CHAPTER_NAME = "chapterName",// 章节名称
            COLUMN_PARAGRAPH_ID = "paragraphId",// 段落id
            COLUMN_PARAGRAPH_OFFSET = "paragraphOffset",// 段落偏移
            COLUMN_NOTES_TYPE = "notesType",// 类型
            COLUMN_IDEA_BOOK_ID = "ideaBookId",// 书籍Id
            COLUMN_VERSION = "version",// 数据版本
            COLUMN_EXT2 = "ext2",// 楼层
            COLUMN_EXT3 = "ext3";// 扩展字段

    public static ParagraphIdeaDao getInstance() {
        return INSTANCE;
    }

    @Override
    protected SqlDatabase getDatabase() {
        return DBAdapter.getInstance();
    }

    @Override
    public ArrayList<DBAdapter.ColumnDef> getColumns() {
        ArrayList<DBAdapter.ColumnDef> list = null;
        list = new ArrayList<DBAdapter.ColumnDef>();
        list.add(new DBAdapter.ColumnDef(COLUMN_IDEA_ID, primaryKeyType));
        list.add(new DBAdapter.ColumnDef(COLUMN_NOTE_ID, "integer"));
        list.add(new DBAdapter.ColumnDef(COLUMN_CHAPTER_ID, "integer"));
        list.add(new DBAdapter.ColumnDef(COLUMN_CHAPTER_NAME, "text"));
        list.add(new DBAdapter.ColumnDef(COLUMN_PARAGRAPH_ID, "integer"));
        list.add(new DBAdapter.ColumnDef(COLUMN_PARAGRAPH_OFFSET, "integer"));
        list.add(new DBAdapter.ColumnDef(COLUMN_NOTES_TYPE, "integer"));
        list.add(new DBAdapter.ColumnDef(COLUMN_IDEA_BOOK_ID, "text"));
        list.add(new DBAdapter.ColumnDef(COLUMN_VERSION, "integer"));
        list.add(new DBAdapter.ColumnDef(COLUMN_EXT2, "text"));
        list.add(new DBAdapter.ColumnDef(COLUMN_EXT3, "text"));
        return list;
    }

    @Override
    public ParagraphIdeaBean fromCursor(Cursor cursor) {
        try {
            ParagraphIdeaBean bean = new ParagraphIdeaBean();
            // bookId is read with getInt, yet the column is text.
            bean.bookId = cursor.getInt(cursor.getColumnIndex(COLUMN_IDEA_BOOK_ID));
            bean.notesId = cursor.getLong(cursor.getColumnIndex(COLUMN_NOTE_ID));
            bean.noteType = cursor.getInt(cursor.getColumnIndex(COLUMN_NOTES_TYPE));
            bean.chapterId = cursor.getInt(cursor.getColumnIndex(COLUMN_CHAPTER_ID));
            bean.chapterName = cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_NAME));
            bean.paragraphId = cursor.getDouble(cursor.getColumnIndex(COLUMN_PARAGRAPH_ID));
            bean.paragraphOffset = cursor.getInt(cursor.getColumnIndex(COLUMN_PARAGRAPH_OFFSET));
            bean.versionId = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION));
            // floor comes from ext2, the same column toContentValues writes it to.
            bean.floor = cursor.getInt(cursor.getColumnIndex(COLUMN_EXT2));
            LOG.I("ParagraphIdeaBean", "ParagraphIdeaBean idea.floor:" + bean.floor);
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ContentValues toContentValues(ParagraphIdeaBean bean) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NOTE_ID, bean.notesId);
        cv.put(COLUMN_IDEA_BOOK_ID, bean.bookId);
        cv.put(COLUMN_NOTES_TYPE, bean.noteType);
        cv.put(COLUMN_CHAPTER_ID, bean.chapterId);
        cv.put(COLUMN_CHAPTER_NAME, bean.chapterName);
        cv.put(COLUMN_PARAGRAPH_ID, bean.paragraphId);
        cv.put(COLUMN_PARAGRAPH_OFFSET, bean.paragraphOffset);
        cv.put(COLUMN_VERSION, bean.versionId);
        cv.put(COLUMN_EXT2, bean.floor);
        return cv;
    }


    /**
     * Returns the first row whose noteid matches, or null when none matches or the query fails;
     * the break means the loop body runs at most once.
     */
    public ParagraphIdeaBean getByNoteId(long id) {
        ParagraphIdeaBean result = null;
        Cursor cursor = null;
        try {
            SqlDatabase db = getDatabase();
            cursor = db.query(getTableName(), null, COLUMN_NOTE_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
            while (cursor.moveToFirst()) {
                result = fromCursor(cursor);
                break;
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed on every path, including when the query throws.
            Util.close(cursor);
        }
        return result;
    }

    // 根据想法的ID删除想法表中的数据
    @Override
    public long delete(ParagraphIdeaBean nModel) {
        // -1 means the delete threw; otherwise this holds the count of rows removed for that
        // notesId.
        long result = -1;
        try {
            SqlDatabase db = getDatabase();
            result = db.delete(getTableName(), COLUMN_NOTE_ID + "=?", new String[]{String.valueOf(nModel.notesId)});
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public long update(ParagraphIdeaBean nModel) {
        // 0 means nothing was updated, which the inherited insert takes as the cue to insert; a
        // null bean or a failed update also returns 0.
        long result = 0;
        try {
            if (nModel == null)
                return result;
            SqlDatabase db = getDatabase();
            // Matches on noteid rather than the ideaid key, so every row that shares this notesId
            // is rewritten.
            result = db.update(getTableName(), toContentValues(nModel), COLUMN_NOTE_ID + "=?", new String[]{String.valueOf(nModel.notesId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getTableName() {
        return TABLE_NAME;
    }
}
