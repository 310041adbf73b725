package app.belvera;

/**
 * The table of per-book counters (opens, reading time) of the shelf database.
 */
public class BookStatsHelper {

    public static final String TABLE = "book_stats";

    public static String getCreateTableSql() {
        return "create table if not exists " + TABLE
                + " (id integer primary key autoincrement, bookid integer, opens integer default 0,"
                + " read_time integer default 0, updated integer default 0)";
    }
}
