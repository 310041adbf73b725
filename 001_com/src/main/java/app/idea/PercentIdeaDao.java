/*
 * Stores position-based ideas in the percentIdea table of the DBAdapter database and answers
 * lookups by row id, by book, by chapter and percent range, and by uniquecheck value. The
 * uniquecheck column is declared UNIQUE and is the key for update and delete(bean), so the
 * inherited insert updates the row with the same uniquecheck and inserts otherwise. getPercentMap
 * walks a book's rows sorted by chapter and percent to count ideas at each position. The list
 * queries share queryList to turn cursor rows into beans.
 */
package app.idea;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.DBAdapter.ColumnDef;
import com.torbedor.iReader.DB.SqlDatabase;
import com.torbedor.iReader.idea.bean.IdeaCountSource;
import com.torbedor.iReader.idea.bean.IdeaCountSource.PercentCount;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class PercentIdeaDao extends BaseDao<PercentIdeaBean> {
	/**
	 * Eagerly built single instance returned by getInstance.
	 */
	private static PercentIdeaDao INSTANCE = new PercentIdeaDao();
	public final static String TABLE_NAME = "percentIdea", COLUMN_BOOK_ID = "bookId", COLUMN_CHAPTER_ID = "chapterId", COLUMN_CHAPTER_NAME = "chapterName",
			COLUMN_REMARK = "remark", COLUMN_POSITION_S = "positionS", COLUMN_POSITION_E = "positionE", COLUMN_SUMMARY = "summary",
			COLUMN_UNIQUE_CHECK = "uniquecheck", COLUMN_MARK_TIME = "markTime", COLUMN_PERCENT = "percent",
			COLUMN_NOTE_TYPE = "noteType", COLUMN_EXT1 = "ext1", COLUMN_EXT2 = "ext2", COLUMN_EXT3 = "ext3"/* 扩展字段 */;

	public static PercentIdeaDao getInstance() {
		return INSTANCE;
	}

	@Override
	protected SqlDatabase getDatabase() {
		return DBAdapter.getInstance();
	}

	@Override
	public ArrayList<ColumnDef> getColumns() {
		// The _id key comes from BaseDao. uniquecheck carries a UNIQUE constraint, so SQLite
		// rejects a second row with the same value.
		ArrayList<ColumnDef> list = new ArrayList<DBAdapter.ColumnDef>();
		list.add(new DBAdapter.ColumnDef(BaseDao.idColumn, primaryKeyType));
		list.add(new ColumnDef(COLUMN_BOOK_ID, "integer"));
		list.add(new ColumnDef(COLUMN_CHAPTER_ID, "integer"));
		list.add(new ColumnDef(COLUMN_CHAPTER_NAME, "text"));
		list.add(new ColumnDef(COLUMN_REMARK, "text"));
		list.add(new ColumnDef(COLUMN_POSITION_S, "text"));
		list.add(new ColumnDef(COLUMN_POSITION_E, "text"));
		list.add(new ColumnDef(COLUMN_SUMMARY, "text"));
		list.add(new ColumnDef(COLUMN_UNIQUE_CHECK, "text UNIQUE"));
		list.add(new ColumnDef(COLUMN_MARK_TIME, "text"));
		list.add(new ColumnDef(COLUMN_PERCENT, "DOUBLE(0, 17)"));
		list.add(new ColumnDef(COLUMN_NOTE_TYPE, "integer"));
		list.add(new ColumnDef(COLUMN_EXT1, "text"));
		list.add(new ColumnDef(COLUMN_EXT2, "text"));
		list.add(new ColumnDef(COLUMN_EXT3, "text"));
		return list;
	}

	/**
	 * Removes every idea of the book; failures are printed and otherwise ignored.
	 */
	public void deleteByBookId(long bookId) {
		try {
			SqlDatabase sd = getDatabase();
			sd.delete(getTableName(), COLUMN_BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public PercentIdeaBean fromCursor(Cursor c) {
		PercentIdeaBean bean = new PercentIdeaBean();
		bean.id = c.getInt(c.getColumnIndex(BaseDao.idColumn));
		bean.bookId = c.getInt(c.getColumnIndex(COLUMN_BOOK_ID));
		bean.chapterId = c.getInt(c.getColumnIndex(COLUMN_CHAPTER_ID));
		bean.chapterName = c.getString(c.getColumnIndex(COLUMN_CHAPTER_NAME));
		bean.remark = c.getString(c.getColumnIndex(COLUMN_REMARK));
		bean.positionS = c.getString(c.getColumnIndex(COLUMN_POSITION_S));
		bean.positionE = c.getString(c.getColumnIndex(COLUMN_POSITION_E));
		bean.summary = c.getString(c.getColumnIndex(COLUMN_SUMMARY));
		bean.unique = c.getString(c.getColumnIndex(COLUMN_UNIQUE_CHECK));
		bean.style = c.getLong(c.getColumnIndex(COLUMN_MARK_TIME));
		bean.percent = c.getDouble(c.getColumnIndex(COLUMN_PERCENT));
		bean.noteType = c.getInt(c.getColumnIndex(COLUMN_NOTE_TYPE));
		bean.chapterName = c.getString(c.getColumnIndex(COLUMN_CHAPTER_NAME));
		bean.floor = c.getInt(c.getColumnIndex(COLUMN_EXT1));
		LOG.I("PercentIdeaBean", "PercentIdeaBean idea.floor:" + bean.floor);
		return bean;
	}

	@Override
	public ContentValues toContentValues(PercentIdeaBean bean) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_BOOK_ID, bean.bookId);
		cv.put(COLUMN_CHAPTER_ID, bean.chapterId);
		cv.put(COLUMN_CHAPTER_NAME, bean.chapterName);
		cv.put(COLUMN_REMARK, bean.remark);
		cv.put(COLUMN_POSITION_S, bean.positionS);
		cv.put(COLUMN_POSITION_E, bean.positionE);
		cv.put(COLUMN_SUMMARY, bean.summary);
		cv.put(COLUMN_UNIQUE_CHECK, bean.unique);
		// When style is 0, markTime falls back to the current time in milliseconds, so an update
		// of such a bean rewrites markTime with the write time.
		cv.put(COLUMN_MARK_TIME, bean.style == 0 ? System.currentTimeMillis() : bean.style);
		cv.put(COLUMN_PERCENT, bean.percent);
		cv.put(COLUMN_NOTE_TYPE, bean.noteType);
		cv.put(COLUMN_EXT1, bean.floor);
		return cv;
	}

	/**
	 * True when at least one row has this value. String.valueOf turns a null argument into the
	 * text "null" before the search, and any failure yields false.
	 */
	public boolean existsByUniqueCheck(String uniquecheck) {
		Cursor cursor = null;
		try {
			SqlDatabase db = getDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(getTableName()).append(" where ").append(COLUMN_UNIQUE_CHECK).append("=?");
			cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(uniquecheck)});
			int count = cursor.getCount();
			return count > 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			Util.close(cursor);
		}
		return false;
	}

	/**
	 * Newest markTime comes first; bookId is appended into the SQL as a number rather than bound
	 * as an argument.
	 */
	public ArrayList<PercentIdeaBean> listByBookId(long bookId) {
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append(getTableName()).append(" where ").append(COLUMN_BOOK_ID).append("=").append(bookId)
				.append(" order by ").append(COLUMN_MARK_TIME).append(" desc");
		return queryList(sql.toString());
	}

	/**
	 * Returns rows of one chapter whose percent is at least minPercent and at most maxPercent plus
	 * the literal 0.0000000000000001 added in SQL. For example, bookId 5, chapter 3, 0.2 and 0.3
	 * build "... percent>=0.2 and percent<= 0.3+0.0000000000000001".
	 */
	public ArrayList<PercentIdeaBean> listByChapterAndPercent(long bookId, int chapterId, double minPercent, double maxPercent) {
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append(getTableName()).append(" where ").append(COLUMN_BOOK_ID).append("=").append(bookId)
				.append(" and ").append(COLUMN_CHAPTER_ID).append("=").append(chapterId).append(" and ").append(COLUMN_PERCENT)
				.append(">=").append(String.valueOf(minPercent)).append(" and ").append(COLUMN_PERCENT).append("<= ").append(maxPercent).append("+0.0000000000000001");
		return queryList(sql.toString());
	}

	/**
	 * Returns chapterId → (percent → PercentCount). Rows come sorted by chapter and then percent,
	 * so equal keys are adjacent and a new map or count is made only when the chapter or percent
	 * changes. count counts every row at that point, and privateCount counts those whose noteType
	 * is not 2. For example, chapter 1 rows at 0.5 with noteType 2 and 1, then 0.7 with noteType
	 * 1, give {1: {0.5: count 2, private 1; 0.7: count 1, private 1}}.
	 */
	public HashMap<Integer, HashMap<Double, PercentCount>> getPercentMap(long bookId) {
		HashMap<Integer, HashMap<Double, PercentCount>> chapterPercentMap = new HashMap<Integer, HashMap<Double, PercentCount>>();
		HashMap<Double, PercentCount> percentCountMap = null;
		Cursor cursor = null;
		try {
			SqlDatabase sd = getDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(getTableName()).append(" where ").append(COLUMN_BOOK_ID).append("= ").append(bookId)
					.append(" order by ").append(COLUMN_CHAPTER_ID).append(",").append(COLUMN_PERCENT);
			cursor = sd.rawQuery(sql.toString(), null);
			// -1 and 0d only seed the comparisons; the null checks on percentCountMap and count
			// force the first group whatever the first row holds.
			int lastTypeClassifyId = -1;
			double lastClassifyId = 0d;
			int typeClassifyId = -1;
			double classifyId = 0d;
			int noteType;
			PercentCount count = null;
			while (cursor.moveToNext()) {
				typeClassifyId = cursor.getInt(cursor.getColumnIndex(COLUMN_CHAPTER_ID));
				classifyId = cursor.getDouble(cursor.getColumnIndex(COLUMN_PERCENT));
				noteType = cursor.getInt(cursor.getColumnIndex(COLUMN_NOTE_TYPE));
				if (percentCountMap == null || typeClassifyId != lastTypeClassifyId) {
					lastTypeClassifyId = typeClassifyId;
					percentCountMap = new HashMap<Double, PercentCount>();
					chapterPercentMap.put(lastTypeClassifyId, percentCountMap);
					// a new chapter always starts a new percent group
					count = null;
				}
				if (count == null || classifyId != lastClassifyId) {
					lastClassifyId = classifyId;
					count = new PercentCount();
					percentCountMap.put(lastClassifyId, count);
				}
				count.count++;
				if (noteType != 2) {
					count.privateCount++;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chapterPercentMap;
	}

	/**
	 * Returns an empty list when there are no rows and null if getDatabase or rawQuery throws; a
	 * failure while reading rows returns the beans read so far.
	 */
	private ArrayList<PercentIdeaBean> queryList(String sql) {
		Cursor cursor = null;
		ArrayList<PercentIdeaBean> result = null;
		try {
			SqlDatabase db = getDatabase();
			cursor = db.rawQuery(sql, null);
			result = new ArrayList<PercentIdeaBean>();
			while (cursor.moveToNext()) {
				result.add(fromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return result;
	}

	/**
	 * Looks up by the _id primary key and returns null when the row is absent or on error.
	 */
	public PercentIdeaBean query(long id) {
		Cursor cursor = null;
		PercentIdeaBean model = null;
		try {
			SqlDatabase sd = getDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(getTableName()).append(" where ").append(BaseDao.idColumn).append("=").append(id);
			cursor = sd.rawQuery(sql.toString(), null);
			if (cursor.moveToFirst()) {
				model = fromCursor(cursor);
			}
			return model;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return null;
	}

	/**
	 * Deletes by _id, ignoring the result and any failure.
	 */
	public void delete(long id) {
		try {
			SqlDatabase sd = getDatabase();
			sd.delete(getTableName(), BaseDao.idColumn + "=?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public long update(PercentIdeaBean model) {
		long result = 0;
		try {
			SqlDatabase db = getDatabase();
			result = db.update(getTableName(), toContentValues(model), COLUMN_UNIQUE_CHECK + "=?", new String[]{model.unique});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public long delete(PercentIdeaBean model) {
		// -1 means the delete threw.
		long result = -1;
		try {
			SqlDatabase db = getDatabase();
			result = db.delete(getTableName(), COLUMN_UNIQUE_CHECK + "=?", new String[]{model.getUnique()}); // 返回0或1
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same lookup as existsByUniqueCheck, but returns the first matching bean, or null when none
	 * matches or on error.
	 */
	public PercentIdeaBean query(String unique) {
		Cursor cursor = null;
		PercentIdeaBean model = null;
		try {
			SqlDatabase sd = getDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(getTableName()).append(" where ").append(COLUMN_UNIQUE_CHECK).append("=?");
			cursor = sd.rawQuery(sql.toString(), new String[]{String.valueOf(unique)});
			if (cursor.moveToFirst()) {
				model = fromCursor(cursor);
			}
			return model;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return null;
	}

	public String getTableName() {
		return TABLE_NAME;
	}
}
