/*
 * Maps emoticon pack rows of the zyeditorpack table to EmotPackInfo beans and back, through one
 * shared instance that is created eagerly. getColumns lists the columns with their SQL types, and
 * fromCursor and toContentValues convert between a row and a bean field by field. queryAll, update
 * and delete use those conversions to read every pack or to write one pack keyed by id. No column
 * filters the pack list, so queryAll returns every stored pack in display order.
 */
package editor.emoticon.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.idea.BaseDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;

public class EmotPackDao extends BaseDao<EmotPackInfo> {
    /**
     * Created at class load, so getInstance always hands back this same object and never null.
     */
    private static EmotPackDao instance = new EmotPackDao();
    
    public static EmotPackDao getInstance() {
        return instance;
    }

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SUPPORT_ENTRACE = "support_entrace";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_PACK_URL = "pack_url";
    public static final String COLUMN_SHOW_WIDTH = "show_width";
    public static final String COLUMN_SHOW_HEIGHT = "show_height";
    public static final String COLUMN_EDIT_WIDTH = "edit_width";
    public static final String COLUMN_EDIT_HEIGHT = "edit_height";
    public static final String COLUMN_ROW = "row";
    public static final String COLUMN_COL = "col";
    public static final String COLUMN_SHOW_ORDER = "show_order";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_DESC1 = "desc1";
    public static final String COLUMN_DESC2 = "desc2";
    public static final String COLUMN_BASE_PRICE = "base_price";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_IS_FREE = "is_free";
    public static final String COLUMN_OWN = "own";
    public static final String COLUMN_UPDATED_TIME = "updated_time";
    public static final String COLUMN_EXT1 = "ext1";
    public static final String COLUMN_EXT2 = "ext2";
    
    @Override
    protected SqlDatabase getDatabase() {
        return DBAdapter.getInstance();
    }

    @Override
    public ArrayList<DBAdapter.ColumnDef> getColumns() {
        // ext1 and ext2 are declared in the schema, but neither fromCursor nor toContentValues
        // reads or writes them, so this class leaves whatever they hold untouched.
        ArrayList<DBAdapter.ColumnDef> columns = new ArrayList<DBAdapter.ColumnDef>();
        columns.add(new DBAdapter.ColumnDef(COLUMN_ID, "integer primary key autoincrement"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_NAME, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_SUPPORT_ENTRACE, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_TYPE, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_PACK_URL, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_SHOW_WIDTH, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_SHOW_HEIGHT, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_EDIT_WIDTH, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_EDIT_HEIGHT, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_ROW, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_COL, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_SHOW_ORDER, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_ICON, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_DESC1, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_DESC2, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_BASE_PRICE, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_AMOUNT, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_IS_FREE, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_OWN, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_UPDATED_TIME, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_EXT1, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_EXT2, "text"));
        return columns;
    }

    @Override
    protected EmotPackInfo fromCursor(Cursor c) {
        // Any exception while reading a column maps the whole row to null, and queryAll skips null
        // beans instead of failing the whole read.
        try {
            EmotPackInfo bean = new EmotPackInfo();
            bean.id = c.getInt(c.getColumnIndex(COLUMN_ID));
            bean.name = c.getString(c.getColumnIndex(COLUMN_NAME));
            bean.support_entrace = c.getString(c.getColumnIndex(COLUMN_SUPPORT_ENTRACE));
            bean.type = c.getInt(c.getColumnIndex(COLUMN_TYPE));
            bean.pack_url = c.getString(c.getColumnIndex(COLUMN_PACK_URL));
            bean.show_width = c.getInt(c.getColumnIndex(COLUMN_SHOW_WIDTH));
            bean.show_height = c.getInt(c.getColumnIndex(COLUMN_SHOW_HEIGHT));
            bean.edit_width = c.getInt(c.getColumnIndex(COLUMN_EDIT_WIDTH));
            bean.edit_height = c.getInt(c.getColumnIndex(COLUMN_EDIT_HEIGHT));
            bean.row = c.getInt(c.getColumnIndex(COLUMN_ROW));
            bean.col = c.getInt(c.getColumnIndex(COLUMN_COL));
            bean.order = c.getInt(c.getColumnIndex(COLUMN_SHOW_ORDER));
            bean.icon = c.getString(c.getColumnIndex(COLUMN_ICON));
            bean.desc1 = c.getString(c.getColumnIndex(COLUMN_DESC1));
            bean.desc2 = c.getString(c.getColumnIndex(COLUMN_DESC2));
            bean.base_price = c.getString(c.getColumnIndex(COLUMN_BASE_PRICE));
            bean.amount = c.getString(c.getColumnIndex(COLUMN_AMOUNT));
            bean.is_free = c.getInt(c.getColumnIndex(COLUMN_IS_FREE));
            bean.own = c.getInt(c.getColumnIndex(COLUMN_OWN));
            bean.updated_time = c.getLong(c.getColumnIndex(COLUMN_UPDATED_TIME));
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected ContentValues toContentValues(EmotPackInfo bean) {
        ContentValues values = new ContentValues();
        // Every mapped field is put, id included, so update rewrites the full row for that id,
        // while ext1 and ext2 are absent from the values and keep their stored content.
        values.put(COLUMN_ID, bean.id);
        values.put(COLUMN_NAME, bean.name);
        values.put(COLUMN_SUPPORT_ENTRACE, bean.support_entrace);
        values.put(COLUMN_TYPE, bean.type);
        values.put(COLUMN_PACK_URL, bean.pack_url);
        values.put(COLUMN_SHOW_WIDTH, bean.show_width);
        values.put(COLUMN_SHOW_HEIGHT, bean.show_height);
        values.put(COLUMN_EDIT_WIDTH, bean.edit_width);
        values.put(COLUMN_EDIT_HEIGHT, bean.edit_height);
        values.put(COLUMN_ROW, bean.row);
        values.put(COLUMN_COL, bean.col);
        values.put(COLUMN_SHOW_ORDER, bean.order);
        values.put(COLUMN_ICON, bean.icon);
        values.put(COLUMN_DESC1, bean.desc1);
        values.put(COLUMN_DESC2, bean.desc2);
        values.put(COLUMN_BASE_PRICE, bean.base_price);
        values.put(COLUMN_AMOUNT, bean.amount);
        values.put(COLUMN_IS_FREE, bean.is_free);
        values.put(COLUMN_OWN, bean.own);
        values.put(COLUMN_UPDATED_TIME, bean.updated_time);
        return values;
    }
    
	public ArrayList<EmotPackInfo> queryAll() {
		ArrayList<EmotPackInfo> list = new ArrayList<EmotPackInfo>();
		StringBuilder sql = new StringBuilder();
		// Packs are sorted by show order and, on equal order, by id, e.g. orders 1, 1, 0 with ids
		// 5, 2, 8 come back as id 8, then 2, then 5; the table name here must match getTableName.
		sql.append("select * from ").append("zyeditorpack")
				.append(" order by ").append(COLUMN_SHOW_ORDER)
				.append(" , ").append(COLUMN_ID);
		Cursor cursor = null;
		try {
			cursor = getDatabase().execRawQuery(sql.toString());
			// An empty table skips the loop and leaves the list empty, and a query error is
			// printed and also gives an empty list, never null.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					EmotPackInfo bean = fromCursor(cursor);
					if (bean != null) {
						list.add(bean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when the query or the mapping throws.
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	@Override
	public long delete(EmotPackInfo bean) {
		long ret = -1L;
		try {
			// Deletes only the row whose id equals the bean's id; any exception, a null bean
			// included, is swallowed without logging and -1 is returned.
			ret = getDatabase().delete(getTableName(), COLUMN_ID + "=?", new String[] {String.valueOf(bean.id)});
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public long update(EmotPackInfo bean) {
		long ret = 0;
		// A null bean returns 0 before any database call, the same value that a failed update
		// leaves.
		if (bean == null)
			return ret;
		try {
			ContentValues values = toContentValues(bean);
			// The id is both written and used to pick the row, so the write keeps the pack under
			// the same id.
			ret = getDatabase().update(getTableName(), values, COLUMN_ID + "=?", new String[] {String.valueOf(bean.id)});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String getTableName() {
		// Must stay equal to the table name that queryAll builds into its SQL; both have to change
		// together.
		return "zyeditorpack";
	}

}
