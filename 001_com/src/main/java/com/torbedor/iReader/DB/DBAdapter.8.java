package com.torbedor.iReader.DB;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;

import app.idea.ParagraphIdeaDao;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.cartoon.CartoonOpenMode;
import com.torbedor.iReader.idea.bean.ParagraphIdeaSet;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import java.util.ArrayList;
import java.util.HashMap;

public class DBAdapter extends SqlDatabase {

	private static int sFirstColumnIndex = -1;
	private static int sSecondColumnIndex = -1;
	private static int sThirdColumnIndex = -1;
	private static int sFourthColumnIndex = -1;
	private static int sFifthColumnIndex = -1;
	// Book id that was added to the shelf table only temporarily, without the user's consent
	private int mTempShelfBookId;

	public static class ColumnDef {
		public String first;
		public String second;

		public ColumnDef(String first, String second) {
			this.first = first;
			this.second = second;
		}
	}

	public boolean queryBookIDIsExist(int bookID) {
		// Every call first deletes booklist rows with a null path, so this lookup also changes the
		// table.
		getInstance().execSQL("delete from booklist where path is null");
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, "bookid=" + bookID, null, null, null, null);
			if (cursor.moveToFirst())
				return true;

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			// A query failure is reported as "not found".
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns another booklist row with the same bookid but a different path. Returns null when
	 * bookID is 0, the path is empty, there is no such row, or the query fails.
	 */
	public BookItem queryBookIDWithoutPath(int bookID, String path) {
		if ((bookID == 0) || (TextUtils.isEmpty(path)))
		{
			return null;
		}
		BookItem book = null;
		getInstance().execSQL("delete from booklist where path is null");
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, "bookid=" + bookID + " and path!=?", new String[] { path },
					null, null, null);
			if (cursor.moveToFirst()) {
				book = new BookItem("");
				fillBookItemFromCursor(book, cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();

		}
		return book;
	}

	/**
	 * Looks the class up by path. Returns an empty string when no row matches or the query fails.
	 */
	public String queryBookListClassById(String path) {
		Cursor cursor = null;
		String iClass = "";
		try {
			cursor = rawQuery("select class from booklist where path=?", new String[] { path });
			if (cursor.moveToNext())
			{
				iClass = cursor.getString(0);
			}
		} catch (Exception e) {
			LOG.E("SQL", e.getMessage());
		} finally {
			Util.close(cursor);
		}

		return iClass;
	}

	public Cursor queryBookMarks(long bookID) {
		return query("marklist", null,
				"markbookid=" + bookID, null, null,
				null, null);
	}

	/**
	 * Bookmarks are returned newest first. A failure returns the marks read so far.
	 */
	public ArrayList<BookMark> queryBookMarksA(long bookID) {
		Cursor cursor = query("marklist", null, "markbookid="
				+ bookID, null, null, null, "marktime DESC");
		ArrayList<BookMark> marks = new ArrayList<BookMark>();
		try {
			while (cursor.moveToNext()) {
				BookMark mark = new BookMark();
				mark.mID = cursor.getLong(cursor
						.getColumnIndex("id"));
				mark.mBookID = cursor.getLong(cursor
						.getColumnIndex("markbookid"));
				mark.mPositon = cursor.getString(cursor
						.getColumnIndex("markposition"));
				mark.mPercent = cursor.getFloat(cursor
						.getColumnIndex("markpercent"));
				mark.mSummary = cursor.getString(cursor
						.getColumnIndex("marksummary"));
				mark.mStyle = cursor.getInt(cursor
						.getColumnIndex("markstyle"));
				mark.mDate = cursor.getLong(cursor
						.getColumnIndex("marktime"));
				marks.add(mark);
			}
			if (cursor != null)
				cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return marks;
	}

	/**
	 * Returns null when no bookmark has this id.
	 */
	public BookMark queryBookMarksByKeyId(long markID) {
		Cursor cursor = query("marklist", null, "id="
				+ markID, null, null, null, null);

		BookMark mark = null;
		if (cursor.moveToFirst()) {
			mark = new BookMark();
			mark.mID = cursor.getInt(cursor.getColumnIndex("id"));
			mark.mBookID = cursor.getLong(cursor
					.getColumnIndex("markbookid"));
			mark.mPositon = cursor.getString(cursor
					.getColumnIndex("markposition"));
			mark.mPercent = cursor.getFloat(cursor
					.getColumnIndex("markpercent"));
			mark.mSummary = cursor.getString(cursor
					.getColumnIndex("marksummary"));
			mark.mStyle = cursor.getInt(cursor
					.getColumnIndex("markstyle"));
			mark.mDate = cursor.getLong(cursor
					.getColumnIndex("marktime"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return mark;
	}

	/**
	 * Returns null when the book is not found or the query fails.
	 */
	public BookShelfBook queryBookWithHolder(long bookID) {
		String sql = QUERY_BOOK_WITH_HOLDER + bookID;
		BookShelfBook book = null;
		Cursor cursor = null;
		try {
			cursor = execRawQuery(sql);
			if (cursor.moveToNext()) {
				book = creatHolder(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return book;
	}

	public Cursor queryBooks(String condition, String order, String[] params) {
		// The id is aliased to _id because Android's CursorAdapter requires a column with that
		// name.
		String[] columns = { "id AS _id", "name", "path", "coverpath", "bookid",
				"coverusedef", "type", "downstatus", "downurl", "downtotalsize",
				"shelfweight",

				"shelfcandel", "shelfhide", "newchapcount", "autoorder", "readlasttime",
				"readpercent", "class",
				"bookstatus", "author",
				"readsummary", "pinyin", "readposition",
				"ext_txt3", "ext_int1", "isbn" };
		// With no order given, the most recently read book comes first. Returns null if the query
		// throws. The caller must close the cursor.
		if (order == null) {
			order = "readlasttime desc";
		}
		Cursor cursor = null;
		try {
			cursor = query("booklist", columns, condition, params, null, null, order);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;

	}

	public boolean queryByUniQuecheckBookMarkExsit(long bookId, String unique) {
		Cursor cursor = query("marklist", null,
				"uniquecheck =?",
				new String[] { bookId + unique }, null, null, null);
		if (cursor.getCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null when no row matches or the query fails.
	 */
	public CartoonOpenMode queryCartoonOpenType(String bookId, boolean isHHFullScreen) {

		CartoonOpenMode mark = null;

		// screenMode is stored as '1' for full screen and '2' otherwise.
		String query = "select * from openmode where " + "bookId" + " = "+ bookId + " and " + "screenMode" + " = " + (isHHFullScreen ? "'1'" : "'2'");

		Cursor cursor = null;
		try {
			cursor = rawQuery(query, null);
			if (cursor.moveToFirst()) {
				mark = new CartoonOpenMode();
				mark.bookId = cursor.getString(cursor.getColumnIndex("bookId"));
				mark.initialOpenType = cursor.getInt(cursor.getColumnIndex("initialOpenType"));
				mark.customOpenType = cursor.getInt(cursor.getColumnIndex("customOpenType"));
				mark.readType = cursor.getInt(cursor.getColumnIndex("readType"));
				mark.screenMode = cursor.getInt(cursor.getColumnIndex("screenMode"));
			}

		} catch (Exception e) {
			LOG.E("DB", e.toString());
		} finally {
			Util.close(cursor);
		}
		return mark;
	}

	public Cursor queryCatalogItemById(long itemID) {
		return query("book_ext", new String[] { "book_list_id", "resource_id", "resource_type", "resource_version",
				"resource_name" }, "book_list_id=" + itemID, null, null, null, null);
	}

	public Cursor queryDownload(String condition, String order) {
		if (order == null) {
			order = "_id";
		}
		return query("download", new String[] { "_id", "type", "path", "name",
				"url", "image_url", "file_size", "status", "size_str" }, condition,
				null, null, null, order);

	}

	/**
	 * Returns the smallest shelfItemOrder among type-7 drama items, 1000000 when there are none,
	 * and -1 on a query error.
	 */
	public int queryDramaFirstOrder() {
		Cursor cursor = null;
		try {
			String sql = "select shelfItemOrder" + " from dramaitem where shelfItemType == " + 7 + " order by shelfItemOrder";
			cursor = rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int order = cursor.getInt(0);
				return order;
			} else {
				return 1000000;
			}
		} catch (Exception e) {
			LOG.E("SQL", e.getMessage());

		} finally {
			Util.close(cursor);
		}
		return -1;
	}

	public boolean queryDramaIdIsExist(int dramaId) {
		// Ids below 1 are reported as absent without querying.
		if (dramaId < 1) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = query("dramaitem", null, "drama_id=" + dramaId, null, null, null, null);
			if (cursor.moveToFirst())
			{
				return true;
			}

			return false;
		} catch (Exception e) {
			LOG.e(e);
			return false;
		} finally {
			Util.close(cursor);
		}
	}

	/**
	 * Returns the first shelf entry by shelfItemOrder. For a folder entry (type 2), it returns the
	 * first type-3 item in that folder by in-folder order. Any exception yields null.
	 */
	public BookItem queryFirstBook() {
		Cursor cursor = null;
		BookItem book = null;
		try {
			String sql = "select" + " * from shelfitem where shelfItemType == " + 1 + " or shelfItemType == " + 2 + " and " + "shelfItemOrder"
					+ " != " + 50000 + " order by " + "shelfItemOrder";
			cursor = rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int itemId = cursor.getInt(cursor.getColumnIndex("shelfItemId"));
				int itemType = cursor.getInt(cursor.getColumnIndex("shelfItemType"));
				String className = cursor.getString(cursor.getColumnIndex("shelfItemClass"));
				if (itemType == 1) {
					book = queryBook(itemId);
				} else if (itemType == 2) {
					// The shelf-level cursor is closed before the variable is reused. Otherwise
					// only the second cursor would be closed in finally.
					Util.close(cursor);

					StringBuilder sb = new StringBuilder();
						sb.append("select * from shelfitem x ");
						sb.append(" left join booklist y ");
						sb.append(" on x.shelfItemId= y.id");
						sb.append(" left join book_ext z ");
						sb.append(" on y.id= z.book_list_id");
						sb.append(" where shelfItemType = " + 3 + " and shelfItemType = ");
						sb.append(3);
						sb.append(" and shelfItemOrder <> 100000000 and shelfItemClass=?");
						sb.append(" order by shelfItemOrderInFolder");

					String sql2 = sb.toString();

					cursor = rawQuery(sql2, new String[] { className });
					if (cursor.moveToNext()) {
						book = new BookItem("");
						fillBookItemFromCursor(book, cursor);
					}
				}
			}

		} catch (Exception e) {
		} finally {
			Util.close(cursor);
		}

		return book;
	}

	/**
	 * Returns the smallest in-folder order among type-3 items of the folder. Returns -1 both when
	 * the folder is empty and on error, so callers cannot tell these apart.
	 */
	public int queryFirstInFolderOrder(String className) {
		Cursor cursor = null;
		try {
			String sql = "select" + " shelfItemOrderInFolder" + " from shelfitem where shelfItemClass == ?" + " and shelfItemType == " + 3
					+ " order by shelfItemOrderInFolder";
			cursor = rawQuery(sql, new String[] { className });
			if (cursor.moveToNext()) {
				int order = cursor.getInt(0);
				return order;
			}
		} catch (Exception e) {
			LOG.E("SQL", e.getMessage());

		} finally {
			Util.close(cursor);
		}
		return -1;
	}

	/**
	 * Returns the smallest shelfItemOrder of the selected shelf items, 1000000 when none match,
	 * and -1 on a query error.
	 */
	public int queryFirstOrder() {
		Cursor cursor = null;
		try {
			String sql = "select shelfItemOrder" + " from shelfitem where shelfItemType == " + 1 + " or shelfItemType == " + 2 + " and "
					+ "shelfItemOrder" + " != " + 50000 + " order by " + "shelfItemOrder";
			cursor = rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int order = cursor.getInt(0);
				return order;
			} else {
				return 1000000;
			}
		} catch (Exception e) {
			LOG.E("SQL", e.getMessage());

		} finally {
			Util.close(cursor);
		}
		return -1;
	}

	public void queryHighLight(BookHighLight light, Cursor cursor) {
		light.id = cursor.getLong(cursor.getColumnIndex("id"));
		light.bookId = cursor.getLong(cursor.getColumnIndex("bookid"));
		light.style = cursor.getLong(cursor.getColumnIndex("style"));
		light.color = cursor.getInt(cursor.getColumnIndex("color"));

		light.positionSL = cursor.getLong(cursor.getColumnIndex("positionstartL"));
		light.positionEL = cursor.getLong(cursor.getColumnIndex("positionendL"));

		light.summary = cursor.getString(cursor.getColumnIndex("summary"));
		light.remark = cursor.getString(cursor.getColumnIndex("remark"));

		light.positionS = cursor.getString(cursor.getColumnIndex("positionstart"));
		light.positionE = cursor.getString(cursor.getColumnIndex("positionend"));
		light.unique = cursor.getString(cursor.getColumnIndex("uniquecheck"));
		// A stored style of 0 is replaced with the current time in milliseconds, and a stored
		// color of 0 with the fixed default 0xFFFF7200. The database row is not updated.
		if (light.style == 0) {
			light.style = System.currentTimeMillis();
		}
		if (light.color == 0) {
			light.color = 0xFFFF7200;
		}
		// Expects idea columns on the same cursor when they were joined in.
		light.mIdea = ParagraphIdeaDao.getInstance().fromCursor(cursor);
	}

	public BookHighLight queryHighLightByKeyID(long highLightID) {
		return queryHighLightByKeyID(highLightID, true);
	}

	public Cursor queryHighLightByKeyIds(long[] highLightIDs) {
		// Builds a SQL list from the ids, e.g. {3, 7} gives "id in (3,7)". The caller owns and
		// must close the returned cursor.
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		boolean start = true;
		for (int i = 0; i < highLightIDs.length; i++) {
			if (start) {
				start = false;
			} else {
				sb.append(",");
			}
			sb.append(highLightIDs[i]);
		}
		sb.append(")");
		return query("highlight2", null, "id" + " in " + sb.toString(), null, null, null, null);
	}

	public BookHighLight queryHighLightByUnique(int bookID, String unque) {
		BookHighLight h = null;
		String where = " where " + "y.bookid" + "=" + bookID + " and " + "x.bookid" + "=" + "y.id" + " and "
				+ "x.uniquecheck" + "=?";
		// The join x.bookid = y.id means highlight2.bookid holds the booklist row id, while bookID
		// is matched against booklist.bookid.
		String query = "select * from " + "highlight2"
				+ " x, " + "booklist" + " y " + where;
		String[] args = { String.valueOf(unque) };
		Cursor cursor = null;
		// When the idea table exists, the query is wrapped so idea columns are on the cursor for
		// ParagraphIdeaDao.fromCursor. Without it, only highlight columns are read.
		if (isTBExist("paragrahIdea")) {
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append(" a ");

			queryBuilder.append("left join ");

			queryBuilder.append("paragrahIdea");
			queryBuilder.append(" b ");
			queryBuilder.append("on ").append("a.").append("id").append("=").append("b.").append("noteid");
			String paragrahIdeaQuery = "select * from ( " + query + " ) " + queryBuilder.toString();
			cursor = rawQuery(paragrahIdeaQuery, args);
		} else {
			cursor = rawQuery(query, args);
		}
		if (cursor.moveToFirst()) {
			h = new BookHighLight();

			queryHighLight(h, cursor);
		}
		if (cursor != null) {
			cursor.close();
		}

		return h;
	}

	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, HashMap<Double, ParagraphIdeaSet>> queryHighLightMap(long bookID) {
		Cursor cursor = null;
		HashMap<Integer, HashMap<Double, ParagraphIdeaSet>> map = null;
		StringBuilder queryBuilder;
		queryBuilder = new StringBuilder();
		queryBuilder.append(" where ").append("bookid").append("=").append(bookID);
		String query = queryBuilder.toString();
		ArrayList<BookHighLight> highlights = new ArrayList<BookHighLight>();
		try {
			if (isTBExist("paragrahIdea")) {
				queryBuilder = new StringBuilder();
				queryBuilder.append(" select * ");
				queryBuilder.append(" from (select * from ").append("highlight2").append(query).append(") a ");

				queryBuilder.append("left join ");

				queryBuilder.append("paragrahIdea");
				queryBuilder.append(" b ");
				queryBuilder.append("on ").append("a.").append("id").append("=").append("b.").append("noteid");

				queryBuilder.append(" where ").append("chapterId !=").append(0);

				queryBuilder.append(" order by ").append("chapterId").append(",").append("paragraphId");
				query = queryBuilder.toString();
			} else {
				return null;
			}
			cursor = rawQuery(query, null);

			BookHighLight h;
			ParagraphIdeaSet mParagraphIdeaSet = null;
			int curChapterId = -1;
			map = new HashMap<Integer, HashMap<Double, ParagraphIdeaSet>>();
			HashMap<Double, ParagraphIdeaSet> paragrapMap = null;
			double curParagrahId = 0;
			while (cursor.moveToNext()) {
				h = new BookHighLight();
				queryHighLight(h, cursor);
				// A highlight with no matching idea row from the left join is left out of the map.
				if (h.mIdea == null) {
					continue;
				}
				if (h.mIdea.chapterId == 0) {
					continue;
				}
				// Rows arrive ordered by chapterId, then paragraphId, so a new chapter map is
				// started only when the chapter changes. The current set is cleared so the first
				// paragraph of the new chapter never lands in the previous chapter's set.
				if (curChapterId != h.mIdea.chapterId) {
					paragrapMap = new HashMap<Double, ParagraphIdeaSet>();
					curChapterId = h.mIdea.chapterId;
					map.put(curChapterId, paragrapMap);
					mParagraphIdeaSet = null;
				}
				if (curParagrahId != h.mIdea.paragraphId) {
					mParagraphIdeaSet = new ParagraphIdeaSet();
					curParagrahId = h.mIdea.paragraphId;
					paragrapMap.put(curParagrahId, mParagraphIdeaSet);
				}
				// Covers a row whose paragraphId equals the last one seen, which happens after a
				// chapter change or when the first row's paragraphId is 0, the starting value of
				// curParagrahId.
				if (mParagraphIdeaSet == null) {
					mParagraphIdeaSet = new ParagraphIdeaSet();
					paragrapMap.put(h.mIdea.paragraphId, mParagraphIdeaSet);
				}
				mParagraphIdeaSet.add(h);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return map;
	}

	/**
	 * Returns null instead of throwing when the query fails.
	 */
	public Cursor queryHighLights(long bookID) {
		try {
			return query("highlight2", null, "bookid" + "=" + bookID, null, null, null, null);
		} catch (Exception e) {
			return null;
		}

	}

	public ArrayList<BookHighLight> queryHighLightsList(long bookID) {
		String where = " where " + "bookid" + "=" + bookID;
		return queryHighLightsList(where, null);
	}

	/**
	 * Defaults to newest entries first.
	 */
	public Cursor queryHistory(String condition, String order) {
		if (order == null) {
			order = "_id desc";
		}
		return query("history", new String[] { "_id", "info" }, condition, null, null, null, order);
	}

	/**
	 * True when a folder entry (type 2) with this class name exists. Errors give false.
	 */
	public boolean queryIfExisClassNameFolder(String className) {
		Cursor cursor = null;
		try {
			String sql = "select" + " * from shelfitem where shelfItemClass== ?" + " and shelfItemType == " + 2;
			cursor = rawQuery(sql, new String[] { className });
			if (cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			LOG.E("SQL", e.getMessage());

		} finally {
			Util.close(cursor);
		}
		return false;
	}

	public boolean queryIsExistInBookshelf(int bookId){
		// Both overrides are checked before the database, so a book row that exists is still
		// reported as not on the shelf while it is the temporary id or is recorded as not added.
		if(mTempShelfBookId == bookId){	//临时加入了书架且没有同意
			if(PluginRely.isDebuggable()){
			 LOG.D("bk-exist", "查询是否加入了书架："+bookId+"--临时加入了书架数据库，但是用户没有同意");
			}
			return false;
		}else if(ChapterRecBookManager.getInstance().unAddToShelfByRecordList(bookId)){   //记录为没有加入书架
			if(PluginRely.isDebuggable()){
				 LOG.D("bk-exist", "逐级返回记录中，记录了之前打开本书时未加入书架："+bookId);
			}
			return false;
		}
		// This also deletes booklist rows whose path is null.
		return queryBookIDIsExist(bookId);
	}

	/**
	 * Items of the folder in their in-folder order. The caller must close the cursor.
	 */
	public Cursor queryItemsByClassOrderByInFolderOrder(String className) {
		String sql = "select" + " * from shelfitem where shelfItemClass== ?" + " and shelfItemType == " + 3 + " order by shelfItemOrderInFolder";
		Cursor cursor = rawQuery(sql, new String[] { className });
		return cursor;
	}

}
