package app.belvera;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

/**
 * The table of per-book counters of the shelf database: how often a book was opened for reading
 * (plugins report it through MineRely.updateBookTrack) and when last. The counters go with the
 * reading-behaviour events (ReadDurationTracker).
 */
public class BookStatsHelper {

    public static final String TABLE = "book_stats";

    private static final String COL_BOOK_ID = "bookid";
    private static final String COL_OPENS = "opens";
    private static final String COL_UPDATED = "updated";

    public static String getCreateTableSql() {
        return "create table if not exists " + TABLE
                + " (id integer primary key autoincrement, bookid integer, opens integer default 0,"
                + " read_time integer default 0, updated integer default 0)";
    }

    private final String bookId;
    private int opens;
    private long updated;

    private BookStatsHelper(String bookId) {
        this.bookId = bookId;
    }

    /** The counters of the book as stored (zero for an unknown book). */
    public static BookStatsHelper forBook(String bookId) {
        BookStatsHelper stats = new BookStatsHelper(bookId);
        stats.load();
        return stats;
    }

    /**
     * Counts one more open of the book being read. Name and path identify the book in the log
     * only; books without a numeric id are not counted.
     */
    public static void update(String bookId, String bookName, String path) {
        int id = parseId(bookId);
        if (id <= 0) {
            LOG.D("BookStats", "not counted: " + bookName + " " + path);
            return;
        }
        BookStatsHelper stats = forBook(bookId);
        ContentValues cv = new ContentValues();
        cv.put(COL_BOOK_ID, id);
        cv.put(COL_OPENS, stats.opens + 1);
        cv.put(COL_UPDATED, System.currentTimeMillis());
        try {
            DBAdapter db = DBAdapter.getInstance();
            int rows = db.update(TABLE, cv, COL_BOOK_ID + "=?", new String[]{String.valueOf(id)});
            if (rows <= 0) {
                db.insert(TABLE, null, cv);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** Puts the counters into the event's parameters ("book_opens", "book_last_open"). */
    public void fillEventParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        params.put("book_opens", String.valueOf(opens));
        params.put("book_last_open", String.valueOf(updated));
    }

    public int getOpens() {
        return opens;
    }

    private void load() {
        int id = parseId(bookId);
        if (id <= 0) {
            return;
        }
        Cursor c = null;
        try {
            c = DBAdapter.getInstance().query(TABLE, new String[]{COL_OPENS, COL_UPDATED},
                    COL_BOOK_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
            if (c != null && c.moveToFirst()) {
                opens = c.getInt(0);
                updated = c.getLong(1);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static int parseId(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return 0;
        }
        try {
            return Integer.parseInt(bookId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
