/*
 * Stores comments fetched for a book in an SQLite table, keyed by book, chapter and a
 * floating-point group position, and reads them back either as flat lists or as nested
 * chapter-to-group maps. The schema from getColumns and the index from getExtraSql are handed to
 * the base class, while fromCursor and toContentValues convert between rows and ServerIdea beans.
 * Every query and delete builds its SQL as a string and runs it on the IdeaDatabase instance. The
 * isPercent column holds the inverse of the bean's notPercent flag, so callers pick a row family
 * with a boolean and the SQL compares against 1 or 0. SQL errors are printed and caught rather
 * than thrown.
 */
package app.idea;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.idea.bean.ServerIdea;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ServerIdeaDao extends BaseDao<ServerIdea> {

    public final static String TABLE_NAME = "serverIdea";

    public final static String BOOK_ID = "bookId";
    public final static String CHAPTER_ID = "chapterId"; // 章节id
    public final static String GROUP_ID = "groupid"; // 组id
    public final static String CIRCLE_ID = "circleid";
    public final static String TOPIC_ID = "topicId"; // 贴id
    public final static String CONTENT = "content"; // 评论内容
    public final static String NICK_NAME = "nickName"; // 用户名
    public final static String USER_ID = "userId"; // 用户id
    public final static String IS_PERCENT = "isPercent"; // 是否包含percent字段
    public final static String UNIQUE_CHECK = "uniquecheck";
    public final static String AVATAR = "avatar"; // 头像
    public final static String AVATAR_FRAME = "avatarFrame"; // 头像框
    public static final String EXT1 = "ext1"; // 扩展字段1
    public static final String EXT2 = "ext2"; // 扩展字段2

    /**
     * Built eagerly when the class loads; getInstance returns this same object on every call.
     */
    private static ServerIdeaDao INSTANCE = new ServerIdeaDao();

    public static ServerIdeaDao getInstance() {
        return INSTANCE;
    }

    @Override
    protected SqlDatabase getDatabase() {
        // ServerIdeaNumDao returns the same database here, so the comment rows and the count rows
        // share it.
        return IdeaDatabase.getInstance();
    }

    @Override
    public String getExtraSql() {
        // Composite index on (bookId, isPercent), the pair that query, queryPercentAtGroup and
        // queryNonPercentRange all filter on before narrowing by chapter and group.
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
        // fromCursor looks columns up by name, so appending a column here does not shift its
        // reads.
        arrayList.add(new DBAdapter.ColumnDef("_id", "integer primary key autoincrement"));
        arrayList.add(new DBAdapter.ColumnDef(BOOK_ID, "integer"));
        arrayList.add(new DBAdapter.ColumnDef(CHAPTER_ID, "integer"));
        // In SQLite a type name containing DOUB gives the column REAL affinity, so group positions
        // such as 3.5 are stored and compared as floating-point numbers.
        arrayList.add(new DBAdapter.ColumnDef(GROUP_ID, "DOUBLE(0, 17)"));
        arrayList.add(new DBAdapter.ColumnDef(CIRCLE_ID, "text"));
        arrayList.add(new DBAdapter.ColumnDef(TOPIC_ID, "text"));
        arrayList.add(new DBAdapter.ColumnDef(CONTENT, "text"));
        arrayList.add(new DBAdapter.ColumnDef(NICK_NAME, "text"));
        arrayList.add(new DBAdapter.ColumnDef(USER_ID, "text"));
        arrayList.add(new DBAdapter.ColumnDef(IS_PERCENT, "integer"));
        arrayList.add(new DBAdapter.ColumnDef(UNIQUE_CHECK, "text"));
        arrayList.add(new DBAdapter.ColumnDef(AVATAR, "text"));
        arrayList.add(new DBAdapter.ColumnDef(EXT1, "text"));
        arrayList.add(new DBAdapter.ColumnDef(EXT2, "text"));
        return arrayList;
    }

    /**
     * Removes this book's rows whose chapter is absent from the list; for example bookId 9 with
     * [1, 3] runs "delete from serverIdea where bookId=9 and chapterId not in (1,3)". Null entries
     * are skipped, and a null or empty list deletes nothing.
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
        // Drops the comma left after the last id, turning "(1,3," into "(1,3" before the closing
        // parenthesis.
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
    public ServerIdea fromCursor(Cursor cursor) {
        ServerIdea record = new ServerIdea();
        // Columns are found by name, so any select * result maps correctly whatever the column
        // order.
        record.bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
        record.chapterId = cursor.getInt(cursor.getColumnIndex(CHAPTER_ID));
        record.groupId = cursor.getDouble(cursor.getColumnIndex(GROUP_ID));
        record.topic_id = cursor.getString(cursor.getColumnIndex(TOPIC_ID));
        record.content = cursor.getString(cursor.getColumnIndex(CONTENT));
        record.nickName = cursor.getString(cursor.getColumnIndex(NICK_NAME));
        record.userId = cursor.getString(cursor.getColumnIndex(USER_ID));
        record.unique = cursor.getString(cursor.getColumnIndex(UNIQUE_CHECK));
        record.avatar = cursor.getString(cursor.getColumnIndex(AVATAR));
        // EXT2 holds the serialized extra object; the liked, likeNum, isAuthor, is_vip and level
        // fields below are copied out of it, so those copies must stay after this parse.
        String ext2 = cursor.getString(cursor.getColumnIndex(EXT2));
        record.extra.parse(ext2);
        record.circle_id = cursor.getString(cursor.getColumnIndex(CIRCLE_ID));
        // Stored 0 becomes notPercent true; 1 or any other non-zero value becomes false.
        record.notPercent = cursor.getInt(cursor.getColumnIndex(IS_PERCENT)) == 0;
        record.ext1 = cursor.getInt(cursor.getColumnIndex(EXT1));
        record.liked = record.extra.liked;
        record.likeNum = record.extra.likeNum;
        record.isAuthor = record.extra.isAuthor;
        record.is_vip = record.extra.is_vip;
        record.level = record.extra.level;
        return record;
    }

    @Override
    public ContentValues toContentValues(ServerIdea entity) {
        ContentValues cv = new ContentValues();
        cv.put(BOOK_ID, entity.bookId);
        cv.put(CHAPTER_ID, entity.chapterId);
        cv.put(GROUP_ID, entity.groupId);
        cv.put(USER_ID, entity.userId);
        cv.put(CIRCLE_ID, entity.circle_id);
        cv.put(TOPIC_ID, entity.topic_id);
        cv.put(CONTENT, entity.content);
        cv.put(NICK_NAME, entity.nickName);
        cv.put(UNIQUE_CHECK, entity.unique);
        cv.put(AVATAR, entity.avatar);
        // Inverse encoding: notPercent true is stored as 0 and false as 1, matching fromCursor and
        // the =0 and =1 filters in the queries.
        cv.put(IS_PERCENT, entity.notPercent ? 0 : 1);
        cv.put(EXT1, entity.ext1);
        // Only the extra object is written for the like, author, vip and level data, so those bean
        // fields reach the row only as far as extra.serialize carries them; fromCursor rebuilds
        // them from extra.
        cv.put(EXT2, entity.extra.serialize());
        return cv;
    }

    /**
     * Returns the percent rows (isPercent=1) at one exact chapter and group, or null when
     * chapterId or groupId is null. The group is written with Double.toString, so 2.0 becomes
     * "groupid=2.0" and must equal the stored value.
     */
    public ArrayList<ServerIdea> queryPercentAtGroup(int bookId, Integer chapterId, Double groupId) {
        if (chapterId == null || groupId == null)
            return null;
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(getTableName());
        sb.append(" where ");
        sb.append(BOOK_ID);
        sb.append(" = ");
        sb.append(bookId);
        sb.append(" and ");
        sb.append(IS_PERCENT);
        sb.append("=1 and ");
        sb.append(CHAPTER_ID);
        sb.append("=");
        sb.append(chapterId.intValue());
        sb.append(" and ");
        sb.append(GROUP_ID);
        sb.append("=");
        sb.append(groupId.doubleValue());
        return queryList(sb.toString());
    }

    /**
     * Returns the non-percent rows (isPercent=0) of one chapter whose group lies in the closed
     * range from startGroup to endgroup; 1.0 to 3.0 includes rows at both 1.0 and 3.0. Any null
     * argument yields null.
     */
    public ArrayList<ServerIdea> queryNonPercentRange(int bookId, Integer chapterId, Double startGroup, Double endgroup) {
        if (chapterId == null || startGroup == null || endgroup == null)
            return null;
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(getTableName());
        sb.append(" where ");
        sb.append(BOOK_ID);
        sb.append(" = ");
        sb.append(bookId);
        sb.append(" and ");
        sb.append(IS_PERCENT);
        sb.append("=0 and ");
        sb.append(CHAPTER_ID);
        sb.append("=");
        sb.append(chapterId.intValue());
        sb.append(" and ");
        sb.append(GROUP_ID);
        sb.append(">=");
        sb.append(startGroup.doubleValue());
        sb.append(" and ");
        sb.append(GROUP_ID);
        sb.append("<=");
        sb.append(endgroup.doubleValue());
        return queryList(sb.toString());
    }

    /**
     * Runs a select and maps each row through fromCursor. Gives null if rawQuery throws, a partial
     * list if a later row fails to convert, and an empty list when nothing matches; the cursor is
     * passed to Util.close in every case.
     */
    private ArrayList<ServerIdea> queryList(String sql) {
        Cursor cursor = null;
        ArrayList<ServerIdea> array = null;
        try {
            cursor = getDatabase().rawQuery(sql, null);
            array = new ArrayList<ServerIdea>();
            while (cursor.moveToNext()) {
                array.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return array;
    }

    /**
     * Loads the rows of the given chapters in one percent family and groups them as chapterId to
     * groupId to list of rows. Returns null for a null or empty chapter array, and null if the
     * query throws before the map is created.
     */
    public ConcurrentHashMap<Integer, ConcurrentHashMap<Double, ArrayList<ServerIdea>>> query(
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
        ConcurrentHashMap<Integer, ConcurrentHashMap<Double, ArrayList<ServerIdea>>> deatalt = null;
        try {
            // Ordering by chapterId then groupId makes the single-pass grouping below work: each
            // chapter, and each group within it, arrives as one contiguous run.
            String sql = "select * from " + getTableName() + " where " + BOOK_ID + "=" +
                    bookId + " and " + IS_PERCENT + "=" + (notPercent ? 0 : 1) + " and " + CHAPTER_ID + " in " + buffer.toString() +
                    " order by " + CHAPTER_ID + "," + GROUP_ID;
            cursor = getDatabase().rawQuery(sql, null);
            deatalt = new ConcurrentHashMap<>();
            // The -1 starting values mean no chapter or group seen yet, so the first row opens new
            // buckets.
            int chapterId = -1;
            double groupId = -1;
            ConcurrentHashMap<Double, ArrayList<ServerIdea>> itemChapters = null;
            ArrayList<ServerIdea> itemGroup = null;
            // Trace: rows a (5, 1.0), b (5, 1.0), c (5, 2.0), d (7, 1.0) give {5: {1.0: [a, b],
            // 2.0: [c]}, 7: {1.0: [d]}}.
            while (cursor.moveToNext()) {
                ServerIdea record = fromCursor(cursor);
                // 判断章节id是否相同
                if (chapterId != record.chapterId) {
                    itemChapters = new ConcurrentHashMap<>();
                    deatalt.put(record.chapterId, itemChapters);
                    chapterId = record.chapterId;
                    // Resetting the group makes the first group of a new chapter get its own list,
                    // even when its groupId equals the previous chapter's last group.
                    groupId = -1;
                }
                // 判断group_id是否相同
                if (groupId != record.groupId) {
                    itemGroup = new ArrayList<>();
                    itemChapters.put(record.groupId, itemGroup);
                    groupId = record.groupId;
                }
                itemGroup.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
        return deatalt;
    }

    /**
     * bookIds is placed inside the parentheses as given, so it is expected as a comma-separated
     * list such as "3,8,12"; null or empty does nothing.
     */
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

    /**
     * Removes every row of one book, across all chapters and both percent families.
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
     * Deletes one percent family of this book for the listed chapters; null entries are skipped,
     * and a null or empty list does nothing.
     */
    public void delete(int bookId, boolean notPercent, ArrayList<Integer> chapterIds) {
        if (chapterIds == null || chapterIds.size() == 0)
            return;
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        for (int i = 0; i < chapterIds.size(); i++) {
            if (chapterIds.get(i) != null) {
                buffer.append(chapterIds.get(i));
                buffer.append(",");
            }
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");

        try {
            String sql = "delete from " + getTableName() + " where " + BOOK_ID + "="
                    + bookId + " and " + IS_PERCENT + "="
                    + (notPercent ? 0 : 1) + " and "
                    + CHAPTER_ID + " in " + buffer.toString();
            getDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the rows at one exact chapter and group within the chosen percent family; a null
     * groupId does nothing.
     */
    public void delete(int bookId, boolean notPercent, int chapterId, Double groupId) {
        if (groupId == null)
            return;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(getTableName())
            .append(" where ").append(BOOK_ID).append("=").append(bookId)
            .append(" and ").append(IS_PERCENT).append("=").append(notPercent ? 0 : 1)
            .append(" and ").append(CHAPTER_ID).append(" = ").append(chapterId)
            .append(" and ").append(GROUP_ID).append(" = ").append(groupId);
            getDatabase().execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes rows whose group is above startGroupId and at most endGroupId, so the start is
     * excluded while queryNonPercentRange includes it; 1.0 to 3.0 removes 2.0 and 3.0 but keeps
     * 1.0. Either bound null does nothing.
     */
    public void delete(int bookId, boolean notPercent, int chapterId, Double startGroupId, Double endGroupId) {
        if (startGroupId == null || endGroupId == null)
            return;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(getTableName())
            .append(" where ").append(BOOK_ID).append("=").append(bookId)
            .append(" and ").append(IS_PERCENT).append("=").append(notPercent ? 0 : 1)
            .append(" and ").append(CHAPTER_ID).append(" = ").append(chapterId)
            .append(" and ").append(GROUP_ID).append("> ").append(startGroupId)
            .append(" and ").append(GROUP_ID).append("<= ").append(endGroupId);
            getDatabase().execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long update(ServerIdea t) {
        return 0;
    }

    @Override
    public long delete(ServerIdea t) {
        return 0;
    }
}
