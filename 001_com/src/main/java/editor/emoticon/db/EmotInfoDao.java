/*
 * Maps emoticon rows of the zyeditoremot table to EmotInfo beans and back, through one shared
 * instance that is created eagerly. getColumns gives the schema, and fromCursor and
 * toContentValues convert between a row and a bean. queryAll, update and delete use those
 * conversions for reads and for writes keyed by id, against the database from getDatabase. The
 * ext1 column carries the bean's valid flag: toContentValues writes it, fromCursor turns it back
 * into 0 or 1, and queryAll uses it to leave out invalid emoticons.
 */
package editor.emoticon.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.idea.BaseDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;

import java.util.ArrayList;

public class EmotInfoDao extends BaseDao<EmotInfo> {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one object.
     */
    private static EmotInfoDao instance = new EmotInfoDao();
    
    public static EmotInfoDao getInstance() {
        return instance;
    }

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PACK_ID = "pack_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SHOW_ORDER = "show_order";
    public static final String COLUMN_STICKER_URL = "sticker_url";
    public static final String COLUMN_STYLE = "style";
    public static final String COLUMN_ROW = "row";
    public static final String COLUMN_STICKER_STR = "sticker_str";
    public static final String COLUMN_UPDATED_TIME = "updated_time";
    public static final String COLUMN_EXT1 = "ext1";
    public static final String COLUMN_EXT2 = "ext2";
    
    @Override
    protected SqlDatabase getDatabase() {
        return DBAdapter.getInstance();
    }

    @Override
    public ArrayList<DBAdapter.ColumnDef> getColumns() {
        ArrayList<DBAdapter.ColumnDef> columns = new ArrayList<DBAdapter.ColumnDef>();
        columns.add(new DBAdapter.ColumnDef(COLUMN_ID, "integer primary key autoincrement"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_PACK_ID, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_NAME, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_SHOW_ORDER, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_STICKER_URL, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_STYLE, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_ROW, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_STICKER_STR, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_UPDATED_TIME, "integer"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_EXT1, "text"));
        columns.add(new DBAdapter.ColumnDef(COLUMN_EXT2, "text"));
        return columns;
    }

    @Override
    protected EmotInfo fromCursor(Cursor c) {
        // Any exception while reading a column ends the mapping with null instead of a partly
        // filled bean, and queryAll drops such rows.
        try {
        	EmotInfo bean = new EmotInfo();
            bean.id = c.getInt(c.getColumnIndex(COLUMN_ID));
            bean.pack_id = c.getInt(c.getColumnIndex(COLUMN_PACK_ID));
            bean.name = c.getString(c.getColumnIndex(COLUMN_NAME));
            bean.order = c.getInt(c.getColumnIndex(COLUMN_SHOW_ORDER));
            bean.sticker_url = c.getString(c.getColumnIndex(COLUMN_STICKER_URL));
            bean.style = c.getInt(c.getColumnIndex(COLUMN_STYLE));
            bean.row = c.getInt(c.getColumnIndex(COLUMN_ROW));
            bean.sticker_str = c.getString(c.getColumnIndex(COLUMN_STICKER_STR));
            bean.updated_time = c.getLong(c.getColumnIndex(COLUMN_UPDATED_TIME));
            String ext1 = c.getString(c.getColumnIndex(COLUMN_EXT1));
            // Only the exact text "0" marks an emoticon invalid; null, empty or any other value
            // gives valid 1, so rows stored without ext1 count as valid.
            if(!StringUtil.isEmpty(ext1) && ("0".equals(ext1))) {
            	bean.valid = 0;
            } else {
            	bean.valid = 1;
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected ContentValues toContentValues(EmotInfo bean) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, bean.id);
        values.put(COLUMN_PACK_ID, bean.pack_id);
        values.put(COLUMN_NAME, bean.name);
        values.put(COLUMN_SHOW_ORDER, bean.order);
        values.put(COLUMN_STICKER_URL, bean.sticker_url);
        values.put(COLUMN_STYLE, bean.style);
        values.put(COLUMN_ROW, bean.row);
        values.put(COLUMN_STICKER_STR, bean.sticker_str);
        values.put(COLUMN_UPDATED_TIME, bean.updated_time);
        // The int flag goes into a text column, where SQLite's text affinity stores 0 as '0', the
        // value that fromCursor and queryAll test for; ext2 is not written, so update leaves it as
        // it was.
        values.put(COLUMN_EXT1, bean.valid);
        return values;
    }
    
	public ArrayList<EmotInfo> queryAll() {
		ArrayList<EmotInfo> list = new ArrayList<EmotInfo>();
		StringBuilder sql = new StringBuilder();
		// The null test must stand on its own because NULL != '0' is not true in SQL, and without
		// it rows with no ext1 would vanish; rows are sorted by pack, then show order, then id,
		// e.g. (pack 1, order 2, id 9) before (pack 1, order 2, id 12) before (pack 2, order 0, id
		// 3).
		sql.append("select * from ").append("zyeditoremot")
				.append(" where ").append(COLUMN_EXT1)
				.append(" is null or ").append(COLUMN_EXT1)
				.append("!='0' ")
				.append(" order by ").append(COLUMN_PACK_ID)
				.append(", ").append(COLUMN_SHOW_ORDER)
				.append(", ").append(COLUMN_ID);
		Cursor cursor = null;
		try {
			cursor = getDatabase().execRawQuery(sql.toString());
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					EmotInfo bean = fromCursor(cursor);
					if (bean != null) {
						list.add(bean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including failure, so the cursor is released; an empty table or
			// an error gives an empty list, never null.
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	@Override
	public long delete(EmotInfo bean) {
		long ret = -1L;
		try {
			// Matches only the row with the bean's id; any exception, a null bean included, is
			// swallowed silently and -1 is returned.
			ret = getDatabase().delete(getTableName(), COLUMN_ID + "=?", new String[] {String.valueOf(bean.id)});
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public long update(EmotInfo bean) {
		long ret = 0;
		if (bean == null)
			return ret;
		try {
			ContentValues values = toContentValues(bean);
			// All mapped columns, id included, are rewritten for the row with the bean's id; a
			// null bean returns 0 without a database call, and a failure also leaves 0.
			ret = getDatabase().update(getTableName(), values, COLUMN_ID + "=?", new String[] {String.valueOf(bean.id)});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String getTableName() {
		// Must stay equal to the table name that queryAll writes into its SQL.
		return "zyeditoremot";
	}

}
