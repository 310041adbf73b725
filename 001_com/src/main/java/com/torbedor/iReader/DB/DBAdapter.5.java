package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import app.idea.ParagraphIdeaDao;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.plugin.search.BookExtraInfo;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.UUID;

public class DBAdapter extends SqlDatabase
{
	private static final String TABLE_BOOK_LIST = "booklist";
	private static final String KEY_BOOK_PATH = "path";
	private static final String TABLE_STUFF = "extra";
	public static final String KEY_STUFF_BOOK_ID = "bookid";
	private static final String KEY_STUFF_NAME = "name";
	private static final String KEY_STUFF_PUBLISHER_ID = "publisherId";
	private static final String KEY_STUFF_PUBLISHER = "pubisher";
	private static final String KEY_STUFF_CATEGORY_ID = "categoryId";
	private static final String KEY_STUFF_CATEGORY = "categoryName";
	private static final String KEY_STUFF_AUTHOR = "author";
	private static final String TABLE_BOOK_MARK = "marklist";
	private static final String TABLE_HIGHLIGHT = "highlight2";
	private static final String TABLE_SHELF_ITEM = "shelfitem";

	private static final String TABLE_DOWNLOAD = "download";
	private static final String TABLE_OPEN_MODE = "openmode";

	private static final String TABLE_TXT_UPLOAD = "txtupload";
	private static final String TABLE_BOOKS_EXT = "book_ext";

	private static final String TABLE_HISTORY = "history";

	private static int bookIdIndex = -1;
	private static int cachedIndex13 = -1;
	private static int cachedBookPathIndex = -1;
	private static int cachedChapIndex = -1;
	private static int bookIdColumnIndex = -1;
	private static int bookExtraColumnIndex = -1;

	public void fixIsExistInBookShelf() {
		fixTmpInsertBook();
		fixExistRecordBookIds();
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value)
	{
		// Doubling single quotes lets the value sit inside a '...' SQL literal. Null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	public ArrayList<Integer> getAllBookid()
	{
		Cursor cursor = null;
		try
		{
			cursor = query(TABLE_BOOK_LIST, null, null, null, null, null, null);
			if (cursor == null)
				return null;
			ArrayList<Integer> arr = new ArrayList<Integer>();
			int bookidColumn = cursor.getColumnIndex(KEY_STUFF_BOOK_ID);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				arr.add(cursor.getInt(bookidColumn));
				cursor.moveToNext();
			}
			return arr;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 根据书名模糊查询
	 */
	public String getBookExtraSortInfosByFuzzyKey(String bookName)
	{
		Cursor cursor = null;
		try
		{
			boolean isKeyEmpty = StringUtil.isEmpty(bookName);

			String key = escapeSql(bookName);
			// An empty key drops the WHERE clause, so publishers and categories from every row are
			// collected. Otherwise a row matches when the key appears anywhere in its name or
			// author.
			String where = isKeyEmpty ? ""
					: (" WHERE (name like '%" + key + "%' OR author like '%" + key + "%' )");
			cursor = execRawQuery("select * from " + TABLE_STUFF + where);
			if (cursor == null)
				return null;
			StringBuilder searchPublisher = new StringBuilder();
			StringBuilder searchCategory = new StringBuilder();
			int publisherNameColumn = cursor.getColumnIndex(KEY_STUFF_PUBLISHER);
			int categoryNameColumn = cursor.getColumnIndex(KEY_STUFF_CATEGORY);

			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				String publisherName = cursor.getString(publisherNameColumn);
				String categoryName = cursor.getString(categoryNameColumn);

				if (!StringUtil.isEmpty(publisherName))
				{
					// The comma is skipped only when the cursor is on the last row, so values come
					// out as "a,b,c".
					if (cursor.isLast())
					{
						searchPublisher.append(publisherName);
					}
					else
					{
						searchPublisher.append(publisherName).append(",");
					}
				}

				if (!StringUtil.isEmpty(categoryName))
				{
					if (cursor.isLast())
					{
						searchCategory.append(categoryName);
					}
					else
					{
						searchCategory.append(categoryName).append(",");
					}
				}
				cursor.moveToNext();
			}
			// Builds a single-quoted, object-like string such as
			// {'publishers':'a,b','categorys':'x'}.
			String info = "{'publishers':'" + searchPublisher.toString() + "'," + "'categorys':'" + searchCategory.toString() + "'}";
			return info;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	public ArrayList<BookExtraInfo> getBookExtraInfos(String bookName,
													  String publisher, String category)
	{
		Cursor cursor = null;
		try
		{
			boolean isKeyEmpty = StringUtil.isEmpty(bookName);
			boolean isPublisherEmpty = StringUtil.isEmpty(publisher);
			boolean isCategoryEmpty = StringUtil.isEmpty(category);

			String key = escapeSql(bookName);
			// Each fragment adds " AND " only when a later fragment is present. For example,
			// publisher "A", no category and key "x" give "pubisher = 'A' AND (name like '%x%' OR
			// author like '%x%' )".
			String publisherWhere = isPublisherEmpty ? "" : ("pubisher = '" + escapeSql(publisher) + "'" + ((isCategoryEmpty && isKeyEmpty) ? "" : " AND "));
			String categoryWhere = isCategoryEmpty ? "" : ("categoryName = '" + escapeSql(category) + "'"
					+ (isKeyEmpty ? "" : " AND "));
			String nameWhere = isKeyEmpty ? "" : ("(name like '%" + key + "%' OR author like '%" + key + "%' )");
			String where = publisherWhere + categoryWhere + nameWhere;
			cursor = execRawQuery("select * from " + TABLE_STUFF + " WHERE " + where);
			if (cursor == null)
				return null;
			ArrayList<BookExtraInfo> list = new ArrayList<BookExtraInfo>();
			int bookidColumn = cursor.getColumnIndex(KEY_STUFF_BOOK_ID);
			int nameColumn = cursor.getColumnIndex(KEY_STUFF_NAME);
			int publisherIdColumn = cursor.getColumnIndex(KEY_STUFF_PUBLISHER_ID);
			int publisherColumn = cursor.getColumnIndex(KEY_STUFF_PUBLISHER);
			int categoryIdColumn = cursor.getColumnIndex(KEY_STUFF_CATEGORY_ID);
			int categoryColumn = cursor.getColumnIndex(KEY_STUFF_CATEGORY);
			int authorColumn = cursor.getColumnIndex(KEY_STUFF_AUTHOR);

			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				int bookid = cursor.getInt(bookidColumn);
				String bookName2 = cursor.getString(nameColumn);
				int publisherId = cursor.getInt(publisherIdColumn);
				String publisher2 = cursor.getString(publisherColumn);
				int categoryId = cursor.getInt(categoryIdColumn);
				String category2 = cursor.getString(categoryColumn);
				String author = cursor.getString(authorColumn);

				list.add(new BookExtraInfo(bookid, bookName2, publisherId,
						publisher2, categoryId, category2, author));
				cursor.moveToNext();
			}
			return list;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	public ArrayList<Integer> getAllExtraBookid()
	{
		Cursor cursor = null;
		try
		{
			cursor = query(TABLE_STUFF, null, null, null, null, null, null);
			if (cursor == null)
				return null;
			ArrayList<Integer> arr = new ArrayList<Integer>();
			int bookidColumn = cursor.getColumnIndex(KEY_STUFF_BOOK_ID);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				arr.add(cursor.getInt(bookidColumn));
				cursor.moveToNext();
			}
			return arr;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 *
	 * 获取已经加入书架的Bookid
	 *
	 * */
	public HashSet<Integer> getBookShelfIdSet()
	{
		HashSet<Integer> bookShelfIdSet = null;
		Cursor cursor = null;
		try
		{
			cursor = query(TABLE_BOOK_LIST, null, null, null, null, null, null);
			if (cursor == null)
				return null;
			bookShelfIdSet = new HashSet<Integer>();

			int bookidColumn = cursor.getColumnIndex(KEY_STUFF_BOOK_ID);
			// The cursor starts before the first row, so moveToNext visits every row. Ids of zero
			// or below are left out.
			while (cursor.moveToNext())
			{
				int bookid = cursor.getInt(bookidColumn);
				if (bookid > 0)
				{
					bookShelfIdSet.add(bookid);
				}
			}
			return bookShelfIdSet;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 *
	 * 获取已经加入书架的Bookid
	 *
	 * */
	public String getBookShelfIds()
	{
		Cursor cursor = null;
		String shelfIds = "";
		try
		{
			cursor = query(TABLE_BOOK_LIST, null, null, null, null, null, null);
			if (cursor == null)
				return null;
			StringBuffer buffer = new StringBuffer();
			int bookidColumn = cursor.getColumnIndex(KEY_STUFF_BOOK_ID);
			while (cursor.moveToNext())
			{
				int bookid = cursor.getInt(bookidColumn);
				if (bookid > 0)
				{
					buffer.append(bookid + ",");
				}
			}
			// Strips the final comma, so ids 3 and 7 give "3,7". No positive ids gives "". A null
			// cursor returns null, while an exception returns "".
			if (buffer.length() > 0)
				shelfIds = buffer.substring(0, buffer.length() - 1);

			return shelfIds;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	public boolean deleteInvalidMagazine(int magazineID, long lineID)
	{
		/**
		 * 同一杂志在书架上存在多本时，把lineID这本留下，把其余的删除
		 */
		Cursor cursor = null;

		String sql = "select shelfItemId from shelfitem,book_ext where resource_id=" + magazineID + " and shelfItemId=book_list_id";
		try
		{
			cursor = rawQuery(sql, null);
			// Acts only when the magazine has more than one shelf item. It returns true even if
			// nothing ends up deleted. Zero or one match, or an error, returns false.
			if (cursor.getCount() > 1)
			{
				cursor.close();
				cursor = null;
				sql = "select book_list_id from book_ext where resource_id=" + magazineID;
				cursor = rawQuery(sql, null);

				StringBuffer buffer = new StringBuffer();
				boolean isFound = false;
				// Every shelf item of this magazine is deleted except lineID, so exactly that copy
				// survives.
				sql = "delete from shelfitem where shelfItemId<>" + lineID + " and shelfItemId in (";
				buffer.append(sql);
				while (cursor.moveToNext())
				{
					buffer.append(cursor.getInt(0) + ",");
					isFound = true;
				}
				if (isFound)
				{
					// Drops the trailing comma before closing the list. The isFound guard keeps an
					// empty "in ()" from being executed.
					buffer.deleteCharAt(buffer.length() - 1);
					buffer.append(")");
					sql = buffer.toString();
					execSQL(sql);
				}
				return true;
			}
		}
		catch (Exception ex)
		{
			LOG.E("SQL", ex.getMessage());
		}
		finally
		{
			Util.close(cursor);
		}
		return false;
	}

	public void deleteFolderIfIsEmpty(String folderClassName)
	{
		/**
		 * folderClassName
		 * 删除前，判断一下是否空文件夹，如果是，删除该文件夹
		 */
		Cursor cur = null;
		try
		{
			cur = getInstance().queryShelfInFolderItemsByClass(folderClassName);
			// The folder is removed only when no item still has this class. Errors are swallowed,
			// so the folder is then kept.
			if (cur.getCount() == 0)
			{
				deleteShelfItemFolder(folderClassName);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			Util.close(cur);
		}
	}

	/**
	 * Holds a pair of strings, first and second, set once at construction.
	 */
	public static class ColumnDef
	{
		public String first;
		public String second;

		public ColumnDef(String f, String s)
		{
			this.first = f;
			this.second = s;
		}
	}

	public String getSQLCreateTxtUploadTable()
	{
		// IF NOT EXISTS lets this run on every start without failing on an existing table.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_TXT_UPLOAD + " (" + "id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "bookname"
				+ " varchar(300)," + "username" + " varchar(300));";
	}

	/**
	 * IF NOT EXISTS makes repeated calls harmless. The split literals join into columns
	 * item_ext_txt1 to item_ext_txt4, for example "item_ext_txt" + "1 text" gives "item_ext_txt1
	 * text".
	 */
	public String getSQLCreateExtraTable()
	{
		return "CREATE TABLE IF NOT EXISTS " + TABLE_STUFF + " (" + "id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_STUFF_BOOK_ID
				+ " Integer," + KEY_STUFF_NAME + " varchar(300),"
				+ KEY_STUFF_PUBLISHER_ID + " Integer," + KEY_STUFF_PUBLISHER
				+ " varchar(300)," + KEY_STUFF_CATEGORY_ID + " Integer,"
				+ KEY_STUFF_CATEGORY + " varchar(300)," + KEY_STUFF_AUTHOR
				+ " varchar(300)," + "item_ext_txt" + "1 text,"
				+ "item_ext_txt" + "2 text," + "item_ext_txt"
				+ "3 text," + "item_ext_txt" + "4 text" + " );";
	}


	public boolean deleteBookExtraInfoByBookId(int bookId)
	{
		// Non-positive ids are rejected without touching the table.
		if (bookId <= 0)
			return false;
		try
		{
			return delete(TABLE_STUFF, KEY_STUFF_BOOK_ID + "=" + bookId, null) > 0 ? true : false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * ************************* Bookmark
	 * ********************************************
	 */

	public boolean deleteBookMark(long id)
	{
		return delete(TABLE_BOOK_MARK, "id" + "=" + id, null) > 0;
	}

	public boolean deleteBookMarkAll()
	{
		return delete(TABLE_BOOK_MARK, null, null) > 0;
	}

	public boolean deleteBookMarkByBookId(long bookID)
	{
		return delete(TABLE_BOOK_MARK, "markbookid" + "=" + bookID, null) > 0;
	}

	public boolean deleteBookMarks(ArrayList<BookMark> bookMarks)
	{
		StringBuilder ids = new StringBuilder();
		for (BookMark bm : bookMarks)
		{
			ids.append(bm.mID).append(",");
		}
		if (ids.length() > 0)
			ids.deleteCharAt(ids.length() - 1);
		return delete(TABLE_BOOK_MARK, "id" + " in (" + ids.toString() + ")", null) > 0;
	}



	/*****************************************************************************
	 * highlight
	 ****************************************************************************/
	/**
	 * 删除一条highlight记录
	 * @param id
	 * @return true: 删除成功
	 */
	public boolean deleteHighLight(long id)
	{
		// The result reflects only the highlight table. A failure while removing the linked ideas
		// is ignored.
		boolean result = delete(TABLE_HIGHLIGHT, "id" + "=" + id, null) > 0;
		try {
			ParagraphIdeaDao idaDao = ParagraphIdeaDao.getInstance();
			idaDao.delete("noteid=?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 删除所有的highlight
	 */
	public boolean deleteHighLightAll()
	{
		return delete(TABLE_HIGHLIGHT, null, null) > 0;
	}

	/**
	 * 删除指定bookID的所有highlight
	 * @param bookID
	 */
	public boolean deleteHighLightByBookId(long bookID)
	{
		boolean result = delete(TABLE_HIGHLIGHT, "bookid" + "=" + bookID, null) > 0;
		try {
			// Ideas for the book are removed alongside its highlights. Failure here does not
			// change the returned result.
			delete("paragrahIdea", "ideaBookId=" + bookID, null);
		} catch (Exception e) {
		}
		return result;
	}

	public boolean deleteShelfItemBookById(long id)
	{
		Cursor cursor = null;
		try
		{
			return delete(TABLE_SHELF_ITEM, "shelfItemId" + "=" + id, null) > 0;
		}
		catch (Exception e)
		{
			LOG.E("SQL", e.getMessage());
			return false;
		}
		finally
		{
			Util.close(cursor);
		}
	}

	public boolean deleteShelfItemFolder(String className)
	{
		// Type 2 limits the delete to the folder row of this class, leaving the books that carry
		// the same class.
		return delete(TABLE_SHELF_ITEM, "shelfItemClass" + "=? and " + "shelfItemType" + " == " + 2,
				new String[]{className}) > 0;
	}

	public void deleteOpenType(String path)
	{
		try
		{
			delete(TABLE_OPEN_MODE, "bookId" + "=?", new String[] {path});
		}
		catch (Exception e)
		{
			LOG.E("DB", e.toString());
		}
	}

	public boolean deleteDownload(String downloadPathName)
	{
		return delete(TABLE_DOWNLOAD, "path" + " =?", new String[] {downloadPathName}) > 0;
	}

	public boolean deleteHistory(long id)
	{
		return delete(TABLE_HISTORY, "_id" + "=" + id, null) > 0;
	}

	/**
	 * Returns null on failure, which is why callers check the cursor for null.
	 */
	@Override
	public Cursor execRawQuery(String sql)
	{
		try
		{
			LOG.E("AbsDBAdapter", "execRawQuery:" + sql);
			return mDB.rawQuery(sql, null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Synchronized so that statements issued through this method run one at a time. Errors are
	 * logged and reported as false instead of being thrown.
	 */
	@Override
	public synchronized boolean execSQL(String sql)
	{
		try
		{
			LOG.E("AbsDBAdapter", "execSQL:" + sql);
			mDB.execSQL(sql);
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 将书架上指定路径的book改为随机路径，并清空封面路径
	 *
	 * @param path
	 */
	public void fixBook(String path)
	{
		if (TextUtils.isEmpty(path)) return;

		ContentValues values = new ContentValues();
		// A random UUID replaces the path, so the old path no longer matches this row. The cover
		// path is cleared as well.
		values.put(KEY_BOOK_PATH, UUID.randomUUID().toString());
		values.put("coverpath","");

		update(TABLE_BOOK_LIST,values,KEY_BOOK_PATH + "=?",new String[]{path});
	}

	/**
	 * Any Throwable is swallowed and reported as false.
	 */
	public boolean deleteMagazineByLineId(long lineID)
	{
		try
		{
			return delete(TABLE_BOOKS_EXT, "book_list_id" + "=" + lineID, null) > 0;
		}
		catch (Throwable e)
		{

		}
		return false;
	}

	public boolean deleteMagazineByFilePath(String filePath)
	{
		// The row is read before it is deleted because its id and class are needed once it is
		// gone. If no row matches, lineID stays -1, but the delete then returns false, so the
		// follow-up cleanup never runs with -1.
		Cursor c = query(TABLE_BOOK_LIST, null, KEY_BOOK_PATH + " =?", new String[]{filePath}, null, null, null);
		long lineID = -1;
		LinkedList<String> classes = new LinkedList<String>();
		try
		{
			// Only the first row with this path is used to find the id and class.
			if (c != null && c.moveToNext())
			{
				lineID = c.getInt(c.getColumnIndex("id"));
				ShelfItemManager.getInstance().removeById(lineID);
				String n_class = c.getString(c.getColumnIndex("class"));
				if (!TextUtils.isEmpty(n_class))
					classes.add(n_class);
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			Util.close(c);
		}

		// The extension row and empty classes are cleared only when a shelf row was actually
		// removed.
		boolean result = delete(TABLE_BOOK_LIST, KEY_BOOK_PATH + " =?", new String[]{filePath}) > 0;
		if (result)
		{
			deleteMagazineByLineId(lineID);
			clearInvalidClass(classes);
		}
		return result;
	}
}
