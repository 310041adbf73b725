/*
 * Gives each table DAO a shared base: subclasses supply the table name, column list, database and
 * row mapping, and this class builds the create-table statement and adds insert, batch and delete
 * helpers on top. A single insert goes through the subclass's update first, so insert acts as
 * insert-or-update on whatever key that update matches. Batch calls run the single-row methods
 * inside one transaction on the database returned by getDatabase.
 */
package app.idea;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {
    /**
     * Shared primary-key column name and its SQL type, used by subclasses when they list their
     * columns.
     */
    public static final String idColumn = "_id";
    public static final String primaryKeyType = "integer primary key autoincrement";
    public final static int MODE_NONE = 0, MODE_DEFAULT = 1;

    protected abstract ContentValues toContentValues(T model);

    public abstract long update(T model);

    public abstract long delete(T model);

    protected abstract T fromCursor(Cursor cursor);

    protected abstract SqlDatabase getDatabase();

    public abstract String getTableName();

    public abstract ArrayList<DBAdapter.ColumnDef> getColumns();

    /**
     * Tries update first and inserts a row only when update changed zero rows. Returns the new row
     * id, or -1 when update matched rows or anything throws; for example, update returning 1 gives
     * -1 and no insert.
     */
    public long insert(T newMember) {
        try{
            long result = update(newMember);
            if (result==0) {
                return getDatabase().insert(getTableName(), null, toContentValues(newMember));
            } else {
                return -1;
            }
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 批量更新
     *
     * @param list
     */
    public long update(List<T> list) {
        SqlDatabase db = getDatabase();
        if ((list == null) || (list.size() == 0) || (db == null)) {
            return -1;
        }
        try {
            // All rows share one transaction, and setTransactionSuccessful is skipped if an
            // exception reaches the catch. The subclass update methods shown catch their own
            // errors, so one failing row does not stop the loop.
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                update(list.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return -1;
    }

    /**
     * 批量插入
     */
    public long insert(ArrayList<T> list) {
        SqlDatabase db = getDatabase();
        if ((list == null) || (list.size() == 0) || (db == null)) {
            return -1;
        }
        try {
            // Each insert(T) catches its own exceptions and returns -1, so a failing row does not
            // end the loop or the transaction.
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                insert(list.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return -1;
    }

    /**
     * Returns the number of deleted rows, or 0 when there is no database or the delete throws.
     */
    public long delete(String whereClause, String[] whereArgs) {
        SqlDatabase db = getDatabase();
        if (db == null) {
            return 0;
        }
        long count = 0;
        try {
            count = db.delete(getTableName(), whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public void createTable() {
        try {
            SqlDatabase db = getDatabase();
            String sql = buildCreateTableSql();
            db.execSQL(sql);
            // Optional second statement that subclasses can supply by overriding getExtraSql; an
            // empty or null result is not executed.
            String extSql = getExtraSql();
            if (!StringUtil.isEmpty(extSql)) {
                db.execSQL(extSql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getExtraSql() {
        return null;
    }

    /**
     * Builds a "create table if not exists" statement from getColumns, skipping null entries and
     * separating the rest with commas. For example, columns (_id, integer primary key
     * autoincrement) and (name, text) on table t give "create table if not exists t (_id integer
     * primary key autoincrement,name text);". Returns null when getColumns returns null.
     */
    public String buildCreateTableSql() {
        ArrayList<DBAdapter.ColumnDef> columns = getColumns();
        if (columns == null)
            return null;
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ");
        sql.append(getTableName());
        sql.append(" (");
        int size = columns.size();
        for (int i = 0; i < size; i++) {
            DBAdapter.ColumnDef column = columns.get(i);
            if (column == null) {
                continue;
            }
            sql.append(column.first).append(" ").append(column.second);
            if (i != size - 1) {
                sql.append(",");
            }
        }
        sql.append(");");
        return sql.toString();
    }
}
