package com.torbedor.iReader.DB;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.online.OnlineInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookHistory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DBAdapter extends SqlDatabase {

    /**
     * Holds one column for the DDL builders: first is the column name, second is its type and
     * constraints, written verbatim after a space.
     */
    public static class ColumnDef {
        public ColumnDef(String name, String attr) {
            first = name;
            second = attr;
        }

        public String first;
        public String second;
    }

    /**
     * Builds the shelfitem DDL, e.g. "create table if not exists shelfitem (shelfItemId integer
     * ,shelfItemType integer,...)". shelfItemId has no primary key or unique constraint. Because
     * of "if not exists", adding a column here does not change a table that already exists.
     */
    public static String getSQLCreateShelfItem() {
        ArrayList<ColumnDef> items = new ArrayList<>();
        items.add(new ColumnDef("shelfItemId", "integer "));
        items.add(new ColumnDef("shelfItemType", "integer")); //1-书籍；2-文件夹；3-文件夹书籍
        items.add(new ColumnDef("shelfItemOrder", "integer")); //书架全局排序，仅对书籍和文件夹有效
        items.add(new ColumnDef("shelfItemOrderInFolder", "integer")); //文件夹内部排序，仅对文件夹书籍有效
        items.add(new ColumnDef("shelfItemClass", "text"));

        items.add(new ColumnDef("item_ext_txt1", "text"));       //扩展字段
        items.add(new ColumnDef("item_ext_txt2", "text"));
        items.add(new ColumnDef("item_ext_txt3", "text"));
        items.add(new ColumnDef("item_ext_txt4", "text"));
        items.add(new ColumnDef("item_ext_txt5", "text"));
        items.add(new ColumnDef("item_ext_txt6", "text"));
        items.add(new ColumnDef("item_ext_txt7", "text"));

        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append("shelfitem");
        sb.append(" (");
        int size = items.size();
        // Null entries are skipped. The comma depends on the index, not on what was written, so
        // only the last entry can be left without a trailing comma.
        for (int i = 0; i < size; i++) {
            ColumnDef item = items.get(i);
            if (item != null) {
                sb.append(item.first).append(" ").append(item.second);
                if (i != size - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    //签到
    public static String getSQLCreateSign() {
        // sign has an autoincrement primary key id; the other columns have no constraints.
        ArrayList<ColumnDef> items = new ArrayList<ColumnDef>();
        items.add(new ColumnDef("id", "integer primary key autoincrement "));
        items.add(new ColumnDef("userid", "text"));
        //签到日期
        items.add(new ColumnDef("signdate", "text"));
        //签到链接
        items.add(new ColumnDef("signurl", "text"));
        // 累计天数
        items.add(new ColumnDef("accumulate_times", "integer"));
        // 连续天数
        items.add(new ColumnDef("consec_times", "integer"));
        // 补签天数
        items.add(new ColumnDef("resignable_times", "integer"));
        items.add(new ColumnDef("current_ts", "integer"));
        // 是否过期
        items.add(new ColumnDef("expired", "text"));
        // 签到显示文案
        items.add(new ColumnDef("text", "text"));
        // 当日获取书币
        items.add(new ColumnDef("today_gift", "integer"));
        // 当日是否已签
        items.add(new ColumnDef("is_signed", "integer"));


        items.add(new ColumnDef("ext1", "text"));       //扩展字段
        items.add(new ColumnDef("ext2", "text"));

        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append("sign");
        sb.append(" (");
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ColumnDef item = items.get(i);
            if (item != null) {
                sb.append(item.first).append(" ").append(item.second);
                if (i != size - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    // 通用 Table Create方法
    public static String getSQLCreateTable(String tableName, List<ColumnDef> columns) {
        // tableName and the column text are inserted verbatim, so they must already be valid SQL
        // identifiers and types.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        sb.append(" (");
        int size = columns.size();
        for (int i = 0; i < size; i++) {
            ColumnDef item = columns.get(i);
            if (item != null) {
                sb.append(item.first).append(" ").append(item.second);
                if (i != size - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    private static int cachedIndex0 = -1;
    private static int cachedIndex1 = -1;
    private static int cachedIndex2 = -1;
    private static int cachedIndex3 = -1;

    private static int cachedBookIdIndex = -1;
    private static int cachedBookPathIndex = -1;
    private static int cachedIndex6 = -1;
    private static int cachedIndex7 = -1;
    private static int cachedIndex8 = -1;
    private static int cachedIndex9 = -1;
    private static int cachedChapIndex = -1;

    private static int cachedIndex11 = -1;
    private static int cachedClassIndex = -1;
    private static int cachedIndex13 = -1;

    /**
     * Returns an empty list, never null. Null and non-positive ids from queryALLShelfBookId are
     * dropped.
     */
    public static List<Integer> getValidShlefBookIdsFromDao() {
        List<Integer> shelfIds = new ArrayList<Integer>();
        DBAdapter dbAdapter = DBAdapter.getInstance();
        ArrayList<Integer> dbIds = dbAdapter.queryALLShelfBookId();
        if (Util.isEmpty(dbIds)) {
            return shelfIds;
        }
        for (Integer dbId : dbIds) {
            if (null != dbId && dbId > 0) {
                shelfIds.add(dbId);
            }
        }
        return shelfIds;
    }

    //调整文件夹内书籍的顺序
    private void reorderShelfOrderInFolder(Cursor c) {
        // The cursor must sit before its first row and hold at least one row, because
        // orderArray[0] is read without a check. deleteEmptyFolders only passes non-empty cursors.
        int rows = c.getCount();
        long[] idArray = new long[rows];
        int[] orderArray = new int[rows];
        int index = 0;
        while (c.moveToNext()) {
            long itemId = c.getLong(c.getColumnIndex("shelfItemId"));
            int order = c.getInt(c.getColumnIndex("shelfItemOrderInFolder"));
            idArray[index] = itemId;
            orderArray[index] = order;
            index++;
        }
        int expectedOrderInFolder = 0;
        boolean needReorder = false;
        // Example of a full renumber: orders 5, -1, 5. The first value is low, so the two real
        // rows get 1000000 and 1000001. The -1 row is left untouched and does not use up a number.
        if (orderArray[0] - 1 <= 10000) {
            expectedOrderInFolder = 1000000;
            needReorder = true;
        } else {
            // Example of a repair without renumbering: orders 20000, 20000, 19000. expected starts
            // at 19999. The first row is kept and becomes the bar, the second is rewritten to
            // 20001 and the third to 20002. Only rows that break strict ascent are written.
            expectedOrderInFolder = orderArray[0] - 1;
            needReorder = false;
        }

        for (int i = 0; i < rows; ++i) {
            long itemId = idArray[i];
            int orderInFolder = orderArray[i];
            // A -1 order is skipped in both modes and never advances the expected value.
            if (orderInFolder == -1) {
                continue;
            }

            if (needReorder) {
                if (orderInFolder != expectedOrderInFolder) {
                    updateShelfOrderInFolderById(itemId, expectedOrderInFolder);
                }
                ++expectedOrderInFolder;
            } else {
                if (orderInFolder > expectedOrderInFolder) {
                    expectedOrderInFolder = orderInFolder;
                } else {
                    expectedOrderInFolder += 1;
                    updateShelfOrderInFolderById(itemId, expectedOrderInFolder);
                }
            }
        }
    }

    //删除没有书籍的分类标签，并整理其余分类标签内书籍的顺序
    private void deleteEmptyFolders() {
        // For each folder name, an empty folder is queued for deletion and a non-empty one has its
        // book order repaired.
        LinkedList<String> folderNameList = queryAllClassfy();
        if (folderNameList == null || folderNameList.isEmpty()) {
            return;
        }
        String folderNameToDel = "";
        for (String folderName : folderNameList) {
            //根据分类标签获取该标签下所有的书籍
            Cursor c = queryItemsByClassOrderByInFolderOrder(folderName);
            if (c == null || c.getCount() == 0) {
                //没有书籍则保存该标签名字，单引号转义后拼入SQL
                folderNameToDel += ("'" + folderName.replace("'", "''") + "',");
            } else {
                //整理该分类标签的书籍的顺序
                reorderShelfOrderInFolder(c);
            }
            // Each folder's cursor is closed before the next folder is queried.
            Util.close(c);
        }
        if (folderNameToDel.length() > 0) {
            //删除分类标签
            String sql = "delete from shelfitem where shelfItemType == 2 and shelfItemClass in ("
                    + folderNameToDel.substring(0, folderNameToDel.length() - 1) + ")";
            DBAdapter.getInstance().execSQL(sql);
        }
    }

    // 分类标签为 空 、全部分类、全部图书、书架 则当作是在书架上
    public static boolean isFolderTypeBookShelf(String classValue) {
        if (TextUtils.isEmpty(classValue)
                || "全部分类".equals(classValue)
                || "全部图书".equals(classValue)
                || "书架".equals(classValue)) {
            return true;
        }
        return false;
    }

    /**
     * 保留书籍 id, 删除重复的书
     * @param excludeId 书籍 id
     * @param bookId 书籍在线 id
     */
    private void  deleteDuplicateBooks(long excludeId, int bookId) {
        // Non-positive ids do nothing.
        if(excludeId <= 0 || bookId <= 0){
            return;
        }
        HashMap<Long, String> idPathMap = new HashMap<>();
        Cursor cursor = query("booklist",
                new String[]{"id", "bookid", "class", "path"},
                "bookid= "+bookId,
                null, null, null, null);

        // Rows are keyed by id. Removing excludeId keeps that row, and every other row with the
        // same bookid is deleted by its path. Paths under StorageUtil.getBookDir() are skipped and
        // kept.
        while (cursor.moveToNext()) {
            long id = cursor.getInt(cursor.getColumnIndex("id"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            idPathMap.put(id, path);
        }
        if (cursor != null) {
            cursor.close();
        }

        // 删除重复的书籍
        idPathMap.remove(excludeId);
        for(String bookPath : idPathMap.values()){
            if(bookPath.startsWith(StorageUtil.getBookDir())){
                continue;
            }
            deleteBook(bookPath);
        }
    }

    /**
     * 修复 刚刚存入记录遇到异常时的数据
     */
    private void fixExistRecordBookIds() {
        // Ids are stored as one string separated by ';', e.g. "12;34".
        String recordBookId = SPHelperTemp.getInstance().getString(CONSTANT.SP_KEY_TMP_INSERT_RECORD_BOOK_ID, "");
        if (!TextUtils.isEmpty(recordBookId)) { // 修复之前存的 bookId
            String[] bookIds = recordBookId.split(";");
            if (bookIds != null && bookIds.length > 0) {
                beginTransaction();
                try {
                    // An empty or non-numeric entry throws before setTransactionSuccessful, so
                    // every deletion in the batch rolls back.
                    for (String id : bookIds) {
                        int bookid = Integer.parseInt(id);
                        deleteBookByBookId(bookid);
                    }
                    setTransactionSuccessful();
                    if (PluginRely.isDebuggable()) {
                        LOG.D("bk-exist", "修正删除：recordBookId: " + recordBookId);
                    }
                } catch (Exception e) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("bk-exist", "删除出现了异常：" + e.getMessage().toString());
                    }
                } finally {
                    endTransaction();
                }
            }
            // The key is cleared even after a failed batch, so the same record is not retried.
            SPHelperTemp.getInstance().setString(CONSTANT.SP_KEY_TMP_INSERT_RECORD_BOOK_ID, "");
        }
    }

    /**
     * Removes the book left by an interrupted insert, first by id and then by path, each only when
     * it was recorded.
     */
    private void fixTmpInsertBook() {
        int tmpInsertBookId = SPHelperTemp.getInstance().getInt(CONSTANT.SP_KEY_TMP_INSERT_BOOK_ID, -1);
        String tmpInsertBookPath = SPHelperTemp.getInstance().getString(CONSTANT.SP_KEY_TMP_INSERT_BOOK_PATH, "");

        if (tmpInsertBookId > 0) {
            if (PluginRely.isDebuggable()) {
                LOG.D("bk-exist","修正删除：bookID：" + tmpInsertBookId);
            }
            deleteBookByBookId(tmpInsertBookId);
        }
        if (!TextUtils.isEmpty(tmpInsertBookPath)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("bk-exist","修正删除：" + tmpInsertBookPath);
            }
            deleteBook(tmpInsertBookPath);
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("bk-exist","fixIsExistInBookShelf 后，将记录修正为默认值");
        }
        // Resetting to -1 and "" makes the next call do nothing until a new insert is recorded.
        setTmpInsertBookIdAndPath(-1, "");
    }

    /**
     * 将BookHighLight格式，转换成可用的ContentValues
     *
     * @param bookHighLight 高亮信息
     * @return 高亮信息对应的ContentValues
     */
    private ContentValues highLightToContentValues(BookHighLight bookHighLight) {
        ContentValues values = new ContentValues();
        values.put("summary", bookHighLight.summary);
        values.put("remark", bookHighLight.remark);
        values.put("style", Long.valueOf(bookHighLight.style));
        values.put("color", bookHighLight.color);
        values.put("bookid", Long.valueOf(bookHighLight.bookId));
        values.put("positionstart", bookHighLight.positionS);
        values.put("positionend", bookHighLight.positionE);
        values.put("positionstartL", Long.valueOf(bookHighLight.positionSL));
        values.put("positionendL", Long.valueOf(bookHighLight.positionEL));
        values.put("uniquecheck", bookHighLight.getUnique());
        return values;
    }

    private long insertDramaAtFirstOrder(BookshelfItem bookshelfItem) {
        if (bookshelfItem != null && bookshelfItem.isValid()) {
            int order = getInstance().queryDramaFirstOrder();
            // order - 1 places the drama ahead of the one currently first. Returns -1 when the
            // item is null or invalid.
            return insertDrama(bookshelfItem, order - 1, 7);
        }
        return -1;
    }

    private long insertRecordWithLog(String nullColumnHack, ContentValues values) {
        boolean result = false;
        long insert = 0;
        try {
            // If insert throws, the value stays 0, so callers get 0 rather than -1.
            insert = super.insert("recordlist", nullColumnHack, values);
        } catch (Throwable e) {
            ignorePath("添加记录出现异常：\n" + e.getMessage());
        } finally {
            // action_type 1 is logged as an add and any other value as a delete. values must
            // contain action_type for this to unbox.
            int action_type = values.getAsInteger("action_type");
            ignorePath((action_type == 1 ? "加入记录: " : "删除记录: ") + values.getAsString("path") + " -- 是否成功：" + (insert > 0 || result));
        }
        return insert;
    }

    /**
     * getColumnIndex can return -1. Every column read here must be in the cursor's projection.
     */
    @SuppressLint("Range")
    private void fillBookFromCursor(BookHistory bookHistory, Cursor cursor) {
        bookHistory.bookId =
                cursor.getInt(cursor.getColumnIndex("bookid"));
        bookHistory.name =
                cursor.getString(cursor.getColumnIndex("name"));
        bookHistory.path =
                cursor.getString(cursor.getColumnIndex("path"));
        bookHistory.type =
                cursor.getInt(cursor.getColumnIndex("type"));
        bookHistory.readLastTime =
                cursor.getLong(cursor.getColumnIndex("readlasttime"));
        bookHistory.currentChapterName =
                cursor.getString(cursor.getColumnIndex(
                        "currentchaptername"));
        bookHistory.currentChapterId =
                cursor.getInt(cursor.getColumnIndex(
                        "currentchapterid"));
        bookHistory.currentChapterIndex =
                cursor.getInt(cursor.getColumnIndex(
                        "currentchapterindex"));
        bookHistory.extInt1 =
                cursor.getInt(cursor.getColumnIndex("ext_int1"));
        bookHistory.extTxt1 =
                cursor.getString(cursor.getColumnIndex("ext_txt1"));
    }

    private void fillBookItemFromCursor(BookItem bookItem, Cursor cursor) {
        bookItem.mID = cursor.getInt(cursor.getColumnIndex("id"));
        bookItem.mName = cursor.getString(cursor.getColumnIndex("name"));
        bookItem.mFile = cursor.getString(cursor.getColumnIndex("path"));
        bookItem.mType = cursor.getInt(cursor.getColumnIndex("type"));
        bookItem.mCoverPath = cursor.getString(
                cursor.getColumnIndex("coverpath"));
        bookItem.mIsUserDefCover =
                cursor.getInt(cursor.getColumnIndex("coverusedef")) > 0;
        bookItem.mCharset =
                cursor.getString(cursor.getColumnIndex("charset"));
        bookItem.mPinYin = cursor.getString(cursor.getColumnIndex("pinyin"));
        bookItem.mReadPosition =
                cursor.getString(cursor.getColumnIndex("readposition"));
        bookItem.mReadPercent =
                cursor.getFloat(cursor.getColumnIndex("readpercent"));
        bookItem.mReadSumary =
                cursor.getString(cursor.getColumnIndex("readsummary"));
        bookItem.mReadTime =
                cursor.getLong(cursor.getColumnIndex("readlasttime"));
        bookItem.mReadTotalTime =
                cursor.getInt(cursor.getColumnIndex("readtotaltime"));
        bookItem.mReadZoom =
                cursor.getInt(cursor.getColumnIndex("readzoom"));
        bookItem.mReadOffsetX =
                cursor.getFloat(cursor.getColumnIndex("readoffsetx"));
        bookItem.mReadOffsetY =
                cursor.getFloat(cursor.getColumnIndex("readoffsety"));
        bookItem.mAuthor =
                cursor.getString(cursor.getColumnIndex("author"));
        bookItem.mISBN = cursor.getString(cursor.getColumnIndex("isbn"));
        bookItem.mBookID =
                cursor.getInt(cursor.getColumnIndex("bookid"));
        // Column names must match the table exactly as spelled, including pubisher, publishdate
        // and tatalChapCount.
        bookItem.mPublisher =
                cursor.getString(cursor.getColumnIndex("pubisher"));
        bookItem.mDRMToken = cursor.getString(
                cursor.getColumnIndex("publishdate"));
        bookItem.mClass = cursor.getString(cursor.getColumnIndex("class"));
        bookItem.mTags = cursor.getString(cursor.getColumnIndex("tags"));
        bookItem.mDownStatus =
                cursor.getInt(cursor.getColumnIndex("downstatus"));
        bookItem.mDownTotalSize =
                cursor.getInt(cursor.getColumnIndex("downtotalsize"));
        bookItem.mDownUrl =
                cursor.getString(cursor.getColumnIndex("downurl"));

        bookItem.mIsDeleteable =
                cursor.getInt(cursor.getColumnIndex("shelfcandel")) > 0;
        bookItem.mShelfOrderWeight =
                cursor.getInt(cursor.getColumnIndex("shelfweight"));
        bookItem.mShelfHide =
                cursor.getInt(cursor.getColumnIndex("shelfhide")) > 0;
        bookItem.mNewChapCount =
                cursor.getInt(cursor.getColumnIndex("newchapcount"));
        bookItem.mAutoOrder =
                cursor.getInt(cursor.getColumnIndex("autoorder"));
        bookItem.mBookOverStatus =
                cursor.getInt(cursor.getColumnIndex("bookstatus"));
        bookItem.mPinYinAll =
                cursor.getString(cursor.getColumnIndex("ext_txt3"));

        bookItem.mBookSrc =
                cursor.getInt(cursor.getColumnIndex("ext_int1"));
        bookItem.mPicUrl =
                cursor.getString(cursor.getColumnIndex("ext_txt2"));
        bookItem.mCurChapName =
                cursor.getString(cursor.getColumnIndex("curChapName"));
        bookItem.mHasRead =
                cursor.getInt(cursor.getColumnIndex("hasRead"));
        bookItem.mCurChapIndex =
                cursor.getInt(cursor.getColumnIndex("curChapIndex"));
        // mRealChapId is set equal to the current chapter index.
        bookItem.mRealChapId = bookItem.mCurChapIndex;
        bookItem.mTotalChapCount =
                cursor.getInt(cursor.getColumnIndex("tatalChapCount"));
        bookItem.mIsLastReadStatusTTS =
        		cursor.getString(cursor.getColumnIndex("isLastReadStatusTTS"));

    }

    private void putOnlineInfo(ContentValues cv, OnlineInfo info) {
        cv.put("info", info.infoText);
    }

    private int updateRecordWithLog(ContentValues values, String where, String[] whereArgs) {
        boolean result = false;
        int update = 0;
        try {
            // If update throws, the count stays 0, and the log reports failure.
            update = super.update("recordlist", values, where, whereArgs);
        } catch (Throwable e) {
            ignorePath("更新记录出现异常：\n" + e.getMessage());
        } finally {
            ignorePath("更新记录：" + values.getAsString("name") + " -- 是否成功：" + (update > 0 || result));
        }
        return update;
    }
    public void addOtherMagazine() {
    	// Finds book_ext rows that have no matching shelfitem row.
    	String sql="select book_list_id from book_ext b left join shelfitem a on a.shelfItemId=b.book_list_id where a.shelfItemId is null";
        Cursor c = null;
        try {
        	c = rawQuery(sql, null);
            // Returning here still runs the finally block, which closes c.
            if (c.getCount() == 0) //已同步所有杂志
                return;
		} catch (Throwable e) {
			LOG.E("SQL", e.getMessage());
		} finally {
			Util.close(c);
		}
		
		try {
			// Shelf items are visited from the highest shelfItemOrder down.
			String querySQL = "select * from shelfitem,book_ext where shelfItemId=book_list_id order by shelfItemOrder desc";
			c = rawQuery(querySQL, null);
			while (c.moveToNext()) {
				Cursor sub = null;
				try {
					// The orphan query runs again for every row, so it sees the inserts made for
					// earlier rows.
					String str = "select book_list_id from book_ext b left join shelfitem a on a.shelfItemId=b.book_list_id where a.shelfItemId is null and b.resource_id="
							+ c.getInt(c.getColumnIndex("resource_id"));
					sub = rawQuery(str, null);
					if (sub.getCount() > 0) {
						String className = c.getString(c
								.getColumnIndex("shelfItemClass"));
						int orderInFolder = 0;
						if(isFolderTypeBookShelf(className)){ // 在书架
							//后移全局排序，为新加入的书腾出位置
							updateShelfOrderPlusNFromTo(c.getInt(c.getColumnIndex("shelfItemOrder"))+1, 100000000, sub.getCount());
							// On the shelf, orderInFolder holds the anchor's global order, not a
							// folder order.
							orderInFolder=c.getInt(c.getColumnIndex("shelfItemOrder"));
						}else{// 在文件夹
							//后移文件夹内排序，为新加入的书腾出位置
							updateShelfOrderInFolderPlusNFromTo(c.getInt(c.getColumnIndex("shelfItemOrderInFolder"))+1, 100000000, className, sub.getCount());
							orderInFolder=c.getInt(c.getColumnIndex("shelfItemOrderInFolder"));
						}
						
						int offset = 1;
						while(sub.moveToNext()) {
							long id = sub.getLong(sub.getColumnIndex("book_list_id"));
							if(isFolderTypeBookShelf(className)){
								// Shelf books get type 1 with no folder order; folder books get
								// type 3 with no global order, matching the shelfItemType values.
								insertShelfItem(id, 1, orderInFolder + offset, -1, className);
							}else{
								insertShelfItem(id, 3, -1, orderInFolder + offset, className);
							}
						    // The book's class is set to the anchor's class, so a book inserted
						    // into a folder also lists under that folder.
						    updateBookClass(id, className);
						    offset += 1;
						}
					}
				} catch (Throwable e) {
					LOG.E("SQL", e.getMessage());
				} finally {
					Util.close(sub);
				}
			}
		} catch (Throwable e) {
			LOG.E("SQL", e.getMessage());
		} finally {
			Util.close(c);
		}
    }
    
}
