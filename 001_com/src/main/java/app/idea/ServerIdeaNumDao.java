/*
 * Keeps per-group comment counts for a book in its own SQLite table beside the comments table of
 * ServerIdeaDao, using the same bookId, chapterId, groupid and isPercent keys plus a num column.
 * Rows are written through insert and toContentValues, read back by query as a
 * chapter-to-group-to-count map, and removed by book, by chapter list, or by keeping only the
 * given chapters. As in ServerIdeaDao, isPercent stores the inverse of notPercent, and SQL errors
 * are caught rather than thrown.
 */
package app.idea;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.idea.bean.IdeaRecord;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ServerIdeaNumDao extends BaseDao<IdeaRecord> {

    public static final String TABLE_NAME = "serverIdeaNum";

    public static final String BOOK_ID = "bookId";
    public static final String CHAPTER_ID = "chapterId"; // 章节id
    public static final String GROUP_ID = "groupid"; // 组id
    public static final String IS_PERCENT = "isPercent"; // 是否包含percent字段
    public static final String NUM = "num"; // 总数
    public static final String EXT1 = "ext1"; // 扩展1
    public static final String EXT2 = "ext2"; // 扩展2

    private static ServerIdeaNumDao INSTANCE = new ServerIdeaNumDao();

    public static ServerIdeaNumDao getInstance() {
        return INSTANCE;
    }

    @Override
    protected SqlDatabase getDatabase() {
        return IdeaDatabase.getInstance();
    }

    @Override
    public String getExtraSql() {
        // Same composite index on (bookId, isPercent) that query filters on.
        return "CREATE INDEX IF NOT EXISTS " + getTableName() + "_bookId_isPercent ON " +
                getTableName() + "(" + BOOK_ID + "," + IS_PERCENT + ")";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<DBAdapter.ColumnDef> getColumns() {
        ArrayList<DBAdapter.ColumnDef> arrayList = new ArrayList<DBAdapter.ColumnDef>();
        // fromCursor reads by position and relies on this order: 0 _id, 1 bookId, 2 chapterId, 3
        // groupid, 4 isPercent, 5 num. Inserting a column before num shifts those reads.
        arrayList.add(new DBAdapter.ColumnDef("_id", "integer primary key autoincrement"));
        arrayList.add(new DBAdapter.ColumnDef(BOOK_ID, "integer"));
        arrayList.add(new DBAdapter.ColumnDef(CHAPTER_ID, "integer"));
        arrayList.add(new DBAdapter.ColumnDef(GROUP_ID, "DOUBLE(0, 17)"));
        arrayList.add(new DBAdapter.ColumnDef(IS_PERCENT, "integer"));
        arrayList.add(new DBAdapter.ColumnDef(NUM, "integer"));
        arrayList.add(new DBAdapter.ColumnDef(EXT1, "text"));
        arrayList.add(new DBAdapter.ColumnDef(EXT2, "text"));
        return arrayList;
    }

    /**
     * Deletes this book's count rows for chapters outside the list; null entries are skipped, and
     * a null or empty list does nothing.
     */
    public void deleteChaptersNotIn(int bookId, ArrayList<Integer> chapters) {
        if (chapters == null || chapters.size() == 0)
            return;
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i) != null) {
                buffer.append(chapters.get(i));
                buffer.append(",");
            }
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");

        try {
            String sql = "delete from " + getTableName() + " where " + BOOK_ID + "="
                    + bookId + " and " + CHAPTER_ID + " not in "
                    + buffer.toString();
            getDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IdeaRecord fromCursor(Cursor cursor) {
        IdeaRecord record = new IdeaRecord();
        // Positions assume a select * result in the column order of getColumns, with _id at 0
        // skipped; ext1 and ext2 are not read.
        record.bookId = cursor.getInt(1);
        record.chapterId = cursor.getInt(2);
        record.groupId = cursor.getDouble(3);
        record.notPercent = cursor.getInt(4) == 0;
        record.num = cursor.getInt(5);
        return record;
    }

    @Override
    public ContentValues toContentValues(IdeaRecord entity) {
        ContentValues cv = new ContentValues();
        cv.put(BOOK_ID, entity.bookId);
        cv.put(CHAPTER_ID, entity.chapterId);
        cv.put(GROUP_ID, entity.groupId);
        cv.put(NUM, entity.num);
        // notPercent true is stored as 0 and false as 1; ext1 and ext2 are left unset.
        cv.put(IS_PERCENT, entity.notPercent ? 0 : 1);
        return cv;
    }

    /**
     * Returns chapterId to groupId to num for one percent family of the book; null for a null or
     * empty chapter array or if the query throws before the map is created.
     */
    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> query(
            int bookId, boolean notPercent, Integer... chapters) {
        if (chapters == null || chapters.length == 0)
            return null;
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        for (int i = 0; i < chapters.length; i++) {
            buffer.append(chapters[i]);
            buffer.append(",");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");

        Cursor cursor = null;
        ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> deatalt = null;
        try {
            String sql = "select * from " + getTableName() + " where " + BOOK_ID + " = " +
                    bookId + " and " + IS_PERCENT + "=" + (notPercent ? 0 : 1) + " and " + CHAPTER_ID + " in " + buffer.toString() +
                    " order by " + CHAPTER_ID + "," + GROUP_ID;
            cursor = getDatabase().rawQuery(sql, null);
            deatalt = new ConcurrentHashMap<>();
            int chapterId = -1;
            double groupId = -1;
            ConcurrentHashMap<Double, Integer> itemChapters = null;
            while (cursor.moveToNext()) {
                IdeaRecord record = fromCursor(cursor);
                // 判断章节id是否相同
                if (chapterId != record.chapterId) {
                    itemChapters = new ConcurrentHashMap<>();
                    deatalt.put(record.chapterId, itemChapters);
                    chapterId = record.chapterId;
                    // Reset so that the first group of each chapter is stored, even if its groupId
                    // equals the previous chapter's last group.
                    groupId = -1;
                }
                // 判断group_id是否相同
                if (groupId != record.groupId) {
                    itemChapters.put(record.groupId, record.num);
                    groupId = record.groupId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return deatalt;
    }

    public void delete(String bookIds) {
        if (TextUtils.isEmpty(bookIds))
            return;
        try {
            getDatabase().execSQL("delete from " + getTableName() + " where " + BOOK_ID
                    + " in (" + bookIds + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long delete(IdeaRecord t) {
        return 0;
    }

    @Override
    public long insert(IdeaRecord t) {
        // Stays -1 when the insert throws, because the exception is dropped without logging;
        // otherwise it holds what the database insert returned.
        long row = -1;
        try {
            row = getDatabase().insert(getTableName(), null, toContentValues(t));
        } catch (Exception e) {

        }
        return row;
    }

    @Override
    public long update(IdeaRecord t) {
        return 0;
    }

    /**
     * Removes every count row of one book, across all chapters and both percent families.
     */
    public void delete(int bookId) {
        try {
            getDatabase().execSQL("delete from " + getTableName() + " where " + BOOK_ID
                    + "=" + bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes count rows for the listed chapters within one percent family; a null or empty array
     * does nothing.
     */
    public void delete(int bookId, boolean notPercent, Integer... chapters) {
        if (chapters == null || chapters.length == 0)
            return;
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        for (int i = 0; i < chapters.length; i++) {
            buffer.append(chapters[i]);
            buffer.append(",");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");

        try {
            String sql = "delete from " + getTableName() + " where " + BOOK_ID + "="
                    + bookId + " and " + IS_PERCENT + "="
                    + (notPercent ? 0 : 1) + " and " + CHAPTER_ID + " in " + buffer.toString();
            getDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
