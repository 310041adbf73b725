package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.idea.ParagraphIdeaDao;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.bookshelf.manager.BookSourceManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookHistory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import java.util.ArrayList;
import java.util.LinkedList;

public class DBAdapter extends SqlDatabase
{

	public static class ColumnDef
	{
		public String first, second;

		public ColumnDef(String first, String second)
		{
			this.first = first;
			this.second = second;
		}

	}

	public int updateShelfOrderById(long shelfId, int order)
	{
		ContentValues values = new ContentValues();
		values.put("shelfItemOrder", order);

		return update("shelfitem", values, "shelfItemId=" + shelfId, null);
	}

	/**
	 * 更新指定id文件在文件夹中的排序值
	 * 
	 * @param itemId
	 *            文件id
	 */
	public int updateShelfOrderInFolder(long itemId, int order)
	{
		ContentValues values = new ContentValues();
		values.put("shelfItemOrderInFolder", order);

		return update("shelfitem", values, "shelfItemId=" + itemId, null);

	}

	/**
	 * 更新指定id文件在文件夹中的排序值
	 * 
	 * @param itemId
	 *            文件id
	 */
	public int updateShelfOrderInFolderById(long itemId, int order)
	{
		ContentValues values = new ContentValues();
		values.put("shelfItemOrderInFolder", order);

		return update("shelfitem", values, "shelfItemId=" + itemId, null);

	}

	public void updateShelfOrderInFolderPlus1FromTo(int from, int to, String foldername)
	{
		// Same shift as updateShelfOrderPlus1FromTo, limited to items whose shelfItemClass equals
		// foldername.
		execSQL("update shelfitem set shelfItemOrderInFolder = shelfItemOrderInFolder + 1 where shelfItemOrderInFolder >= ? and shelfItemOrderInFolder < ?  and shelfItemClass == ?", new Object[] { from, to, foldername });
	}

	public void updateShelfOrderInFolderPlusNFromTo(int from, int to, String foldername, int MoveN)
	{
		execSQL("update shelfitem set shelfItemOrderInFolder = shelfItemOrderInFolder + " + MoveN + " where shelfItemOrderInFolder >= ? and shelfItemOrderInFolder < ?  and shelfItemClass == ?", new Object[] { from, to, foldername });
	}

	public void updateShelfOrderInFolderSubtract1FromTo(int from, int to, String foldername)
	{
		// Folder counterpart of updateShelfOrderSubtract1FromTo. The range is (from, to].
		execSQL("update shelfitem set shelfItemOrderInFolder = shelfItemOrderInFolder - 1 where shelfItemOrderInFolder > ? and shelfItemOrderInFolder <= ?  and shelfItemClass == ?", new Object[] { from, to, foldername });
	}

	// 追加一个
	public void updateShelfOrderPlus1FromTo(int from, int to)
	{
		// Opens a slot at from when an item moves up. Example: moving from 5 to 2 shifts orders
		// 2..4 to 3..5, freeing 2.
		execSQL("update shelfitem set shelfItemOrder = shelfItemOrder + 1 where shelfItemOrder >= ? and shelfItemOrder < ? ", new Object[] { from, to });
	}

	public void updateShelfOrderPlusNFromTo(int from, int to, int MoveN)
	{
		// MoveN is an int, so it is concatenated as a plain number. The range is half-open, [from,
		// to).
		execSQL("update shelfitem set shelfItemOrder = shelfItemOrder + " + MoveN + " where shelfItemOrder >= ? and shelfItemOrder < ? ", new Object[] { from, to });
	}

	// 删除一个
	public void updateShelfOrderSubtract1FromTo(int from, int to)
	{
		// Closes the gap when an item moves down. Example: moving from 2 to 5 shifts orders 3..5
		// to 2..4, freeing 5.
		execSQL("update shelfitem set shelfItemOrder = shelfItemOrder - 1 where shelfItemOrder > ? and shelfItemOrder <= ? ", new Object[] { from, to });
	}

	public int updateShelftype(long bookId, int type)
	{
		ContentValues values = new ContentValues();
		values.put("shelfItemType", type);
		return update("shelfitem", values, "shelfItemId == " + bookId, null);
	}

	public boolean deleteBookMark(long bookId, String positionStart)
	{
		// The book id goes into the SQL text. The position is bound as an argument and must match
		// exactly.
		return delete("marklist", "markbookid=" + bookId + " and markposition = ?", new String[] { positionStart }) > 0;
	}

	public boolean deleteHistory(String sMarkbookpath)
	{
		return delete("history", "info =?", new String[] { sMarkbookpath }) > 0;
	}

	private void ignorePath(String path)
	{
	}

	/**
	 * 根据id查询高亮标注，append为true且存在想法表时一并查询想法
	 */
	public BookHighLight queryHighLightByKeyID(long keyID, boolean append)
	{
		boolean isIdea = isTBExist("paragrahIdea");
		BookHighLight bookHigh = null;
		Cursor cursor;
		// The idea join is used only when the paragrahIdea table exists. Otherwise just highlight2
		// is read.
		if (isIdea && append) {
			String sql = "select * from " + "(select * from highlight2 where id=" + keyID + ") " + "a left join paragrahIdea b on a.id=b.noteid";
			cursor = rawQuery(sql, null);
		} else {
			String selection = "id=" + keyID;
			cursor = query("highlight2", null, selection, null, null, null, "style DESC");
		}
		if (cursor.moveToFirst()) {
			bookHigh = new BookHighLight();
			queryHighLight(bookHigh, cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return bookHigh;
	}

	/**
	 * 查询本书的高亮标注 (append为true时只查有评论的，指定高亮对应的章和段落)
	 */
	public ArrayList<BookHighLight> queryHighLightsList(long bookId, boolean append, int chapIdx, int pos)
	{
		StringBuilder query = new StringBuilder();
		query.append(" where bookid=").append(bookId);

		if (append) {
			// With append set, only highlights whose remark is not an empty string are returned.
			query.append(" and remark!=\"\"");
		}

		StringBuilder andWhere = new StringBuilder();
		andWhere.append(" where chapterId=").append(chapIdx).append(" and paragraphId=").append(String.valueOf(pos));

		return this.queryHighLightsList(query.toString(), andWhere.toString());
	}

	/**
	 * 将指定剧集排到第一位，并更新其当前集数和总集数
	 * 
	 * @param comicId
	 * @param serialId
	 * @param count
	 */
	public void updateDramaOrder2First(int comicId, int serialId, int count)
	{
		if (comicId < 1) {
			return;
		}
		// New order is one below the current first drama order, so this item sorts ahead of all
		// others. Example: if the smallest order is 5, this item gets 4.
		final int begin = queryDramaFirstOrder();

		final String dramaItemSQl = "select * from dramaitem where drama_id = " + comicId + " order by shelfItemOrder";
		Cursor cursor = null;
		try {
			cursor = getInstance().execRawQuery(dramaItemSQl);
			// Only the first row by shelfItemOrder is examined, but the update below applies to
			// every row with this drama_id.
			if (cursor != null && cursor.moveToNext()) {
				int typeIdx = cursor.getColumnIndex("shelfItemType");
				int orderIdx = cursor.getColumnIndex("shelfItemOrder");
				// A negative serialId or count means "leave unchanged": the index becomes -1, the
				// db value reads as -1, and that column is never written.
				int serialIdx = serialId < 0 ? -1 : cursor.getColumnIndex("current_count");
				int countIdx = count < 0 ? -1 : cursor.getColumnIndex("total_count");
				if (typeIdx > -1 && orderIdx > -1) {
					int type = cursor.getInt(typeIdx);
					int order = cursor.getInt(orderIdx);
					int dbSerialId = serialIdx < 0 ? -1 : cursor.getInt(serialIdx);
					int dbCount = countIdx < 0 ? -1 : cursor.getInt(countIdx);
					// Only type 7 rows are reordered or updated. Any other type leaves the row
					// untouched.
					if (type == 7) {
						ContentValues values = new ContentValues();
						if (order != begin) {
							values.put("shelfItemOrder", begin - 1);
						}
						if (dbSerialId != -1 && dbSerialId != serialId) {
							values.put("current_count", serialId);
						}
						if (dbCount != -1 && dbCount != count) {
							values.put("total_count", count);
						}
						if (values.size() > 0) {
							update("dramaitem", values, "drama_id=" + comicId, null);
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.e(e);
		} finally {
			Util.close(cursor);
		}
	}

	public int updateHighLightByPostion(BookHighLight bookHigh, boolean modifyTime)
	{
		// 根据当前系统Time毫秒数来重新进行排序
		if (modifyTime) {
			// style holds the edit time in milliseconds, so the "style DESC" ordering in
			// queryHighLightByKeyID puts the most recently edited highlight first.
			bookHigh.style = System.currentTimeMillis();
		}
		// A color of 0 is treated as unset and replaced with a fixed default before saving.
		if (bookHigh.color == 0) {
			int colorValue = 0xffff7200;
			bookHigh.color = colorValue;
		}

		int row = 0;
		try {
			ContentValues values = highLightToContentValues(bookHigh);
			String where = "uniquecheck= ? ";
			// Rows are matched on uniquecheck, not id. A highlight whose getUnique() matches no
			// row updates nothing and returns 0.
			row = update("highlight2", values, where, new String[] { bookHigh.getUnique() });
			if (bookHigh.mIdea != null) {
				ParagraphIdeaDao.getInstance().update(bookHigh.mIdea);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/***
	 * 在高亮或者点击笔迹之后会用到，根据id和startPos和endPos来删除笔记
	 * 
	 * @param id
	 *            图书id
	 * @param startPos
	 *            高亮图书起始位置
	 * @param endPos
	 *            高亮图书终点位置
	 * @return false：失败，true:成功
	 **/
	public boolean deleteHighLight(long id, String startPos, String endPos)
	{
		return delete("highlight2", "bookid=" + id + " and positionstart = ? and positionend = ?", new String[] { startPos, endPos }) > 0;
	}

	public ArrayList<BookHighLight> queryHighLightsList(String query, String andWhere)
	{
		Cursor cursor = null;
		ArrayList<BookHighLight> booksHigh = new ArrayList<BookHighLight>();
		if (TextUtils.isEmpty(query)) {
			query = "";
		}
		if (TextUtils.isEmpty(andWhere)) {
			andWhere = "";
		}
		try {
			boolean isIdea = isTBExist("paragrahIdea");
			// The left join keeps highlights that have no idea row. andWhere is appended only in
			// the join branch, so the chapter and paragraph filter is dropped when paragrahIdea
			// does not exist.
			query = !isIdea ? "select * from highlight2 " + query : "select * from " + "(select * from highlight2 " + query + ") " + "a left join paragrahIdea b on a.id=b.noteid" + andWhere;

			cursor = rawQuery(query, null);

			while (cursor.moveToNext()) {
				BookHighLight bookHigh = new BookHighLight();
				queryHighLight(bookHigh, cursor);
				booksHigh.add(bookHigh);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return booksHigh;
	}

	@Override
	public synchronized void execSQL(String sql, Object[] bindArgs)
	{
		try {
			LOG.E("AbsDBAdapter", "execSQL2:" + sql);
			// Errors are logged and swallowed, so callers cannot tell whether the statement ran.
			this.mDB.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteFolderIfIsEmpty(ArrayList<String> names)
	{
		Cursor cursor = null;
		try {
			// The previous cursor is closed before the next query, so at most one stays open. A
			// folder is deleted only when its item query returns no row.
			for (String name : names) {
				if (cursor != null) {
					cursor.close();
				}
				cursor = getInstance().queryShelfInFolderItemsByClass(name);
				if (!cursor.moveToNext()) {
					getInstance().deleteShelfItemFolder(name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	@VersionCode(780)
	public boolean queryBookIDIsExist(int bookId, int type)
	{
		// Rows with a null path are purged before every lookup, so such rows are never reported as
		// existing.
		getInstance().execSQL("delete from booklist where path is null");
		String cmd = "bookid=" + bookId + " and type=" + type;
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, cmd, null, null, null, null);
			if (cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return false;
	}

	private DatabaseHelper databaseHelper;

	private String tmpInsertBookPath;

	private int dbVersion;

	private static int cachedBookPathIndex = -1;
	private static int authorIndex = -1;
	private static int cachedChapIndex = -1;
	private static int bookExtraColumnIndex = -1;
	private static int cachedClassIndex = -1;
	private static int cachedIndex13 = -1;

	public synchronized long insertBookReadHistory(BookHistory bookitem)
	{
		if (bookitem == null || TextUtils.isEmpty(bookitem.bookName)) {
			return -1;
		}

		String name = bookitem.bookName;
		if (name != null) {
			// Book-title brackets are stripped before storing, so both spellings of a name save
			// the same value.
			name = name.replace("《", "").replace("》", "");
			bookitem.bookName = name;
		}

		ContentValues value = toRecordValues(bookitem);

		// Updates by bookid first and inserts only when no row changed. The result is a row count
		// after an update, or the new row id (-1 on failure) after an insert.
		long result = update("bookreadhistory", value, "bookid=?", new String[] { String.valueOf(bookitem.bookId) });
		if (result <= 0) {
			result = insert("bookreadhistory", null, value);
		}

		return result;
	}

	public boolean deleteBook(String bookpath)
	{
		Cursor cursor = query("booklist", null, "path =?", new String[] { bookpath }, null,
				null, null);
		boolean result = true;
		long itemid = -1;
		int ibookid = 0;
		BookItem bookitemCache = null;
		LinkedList<String> tmplist = new LinkedList<String>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					BookItem bookitem = new BookItem("");
					bookitemCache = bookitem;
					fillBookItemFromCursor(bookitem, cursor);
					itemid = bookitem.mID;
					ibookid = bookitem.mBookID;
					try {
						ShelfItemManager.getInstance().removeById(itemid);
						String className = bookitem.mClass;
						if (!TextUtils.isEmpty(className)) {
							tmplist.add(className);
						}
					} catch (Exception e) {
					}
					// Only the first matching row is read, to capture the shelf item id, book id
					// and folder class used by the cleanup below.
					break;
				}
			} catch (Exception e) {
			} finally {
				Util.close(cursor);
				cursor = null;
			}
		}
		int deleteBookCount = delete("booklist", "path =?",
				new String[] { bookpath });
		if (deleteBookCount <= 0) {
			result = false;
		}
		// Shelf, magazine, folder and extra-info cleanup runs only when booklist rows were
		// actually deleted.
		if (result) {
			addDeleteRecord(bookitemCache);
			deleteShelfItemBookById(itemid);
			deleteMagazineByLineId(itemid);
			clearInvalidClass(tmplist);
			deleteBookExtraInfoByBookId(ibookid);

			BookSourceManager.getInstance().onBookDeleted(String.valueOf(ibookid));

			ShelfManager.getInstance().onBookDeleted(String.valueOf(ibookid));
		}

		return result;
	}

	public BookItem queryBook(String path)
	{
		getInstance().execSQL("delete from booklist where path is null");
		BookItem bookItem = null;
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, "path=?", new String[] { path }, null, null, null);
			if (cursor.moveToFirst()) {
				bookItem = new BookItem("");
				fillBookItemFromCursor(bookItem, cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return bookItem;
	}

	public BookItem queryBookID(int bookId, int type)
	{
		getInstance().execSQL("delete from booklist where path is null");
		BookItem bookItem = null;
		String cmd = "bookid=" + bookId + " and type=" + type;
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, cmd, null, null, null, null);
			if (cursor.moveToFirst()) {
				bookItem = new BookItem("");
				fillBookItemFromCursor(bookItem, cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return bookItem;
	}

	public boolean queryIsExistInBookshelf(String path, int bookId)
	{
		// A book whose id equals dbVersion, or whose path equals tmpInsertBookPath, is reported as
		// not on the shelf even if its row exists.
		if (this.dbVersion == bookId) {
			if (PluginRely.isDebuggable()) {
				LOG.D("bk-exist", "查询是否加入了书架：" + bookId + "--临时加入了书架数据库，但是用户没有同意");
			}
			return false;
		}
		if (!TextUtils.isEmpty(this.tmpInsertBookPath) && this.tmpInsertBookPath.equals(path)) {
			if (PluginRely.isDebuggable()) {
				LOG.D("bk-exist", "查询是否加入了书架：" + path + "--临时加入了书架数据库，但是用户没有同意");
			}
			return false;
		}
		// 查询是否在“未加入书架”的记录列表中
		if (ChapterRecBookManager.getInstance().unAddToShelfByRecordList(bookId)) {
			if (PluginRely.isDebuggable()) {
				LOG.D("bk-exist", "逐级返回记录中，记录了之前打开本书时未加入书架：" + bookId);
			}
			return false;
		}
		boolean isExistInBookShelf = false;
		BookItem bi = queryBook(path, String.valueOf(bookId));
		if (bi != null) {
			isExistInBookShelf = true;
		}
		return isExistInBookShelf;
	}

	/**
	 * 通过路径或者bookid查询book
	 */
	public BookItem queryBook(String path, String bookId)
	{
		getInstance().execSQL("delete from booklist where path is null");
		BookItem bookItem = null;
		// Matches on either path or bookid, and returns only the first row found.
		String where = "path=? or bookid=?";
		Cursor cursor = null;
		try {
			cursor = query("booklist", null, where, new String[] { path, bookId }, null, null, null);
			if (cursor.moveToFirst()) {
				bookItem = new BookItem("");
				fillBookItemFromCursor(bookItem, cursor);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return bookItem;
	}

	/**
	 * 根据BookId删除书籍
	 */
	public boolean deleteBookByBookId(int bookId)
	{
		return deleteBookByBookId(bookId, true);
	}
}
