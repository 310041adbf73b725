/*
 * Keeps one shared history of books opened from chapter recommendation pages, so the reader can
 * step back to them, and tracks which temporarily inserted books have not been put on the shelf.
 * recordInfo appends a RecordBookInfo and makes it the current back record. The list works as a
 * stack: getLastRecordInfo reads the newest entry and removeLastRecordInfo pops it. Each record
 * that is not yet on the shelf also adds its id string to unAddToShelfBookList. fixAddShelf marks
 * an id as shelved and clears its temporary-insert flags, while clearRecordInfo deletes unshelved
 * book data and empties the history. saveRecordBookNotAddToShelf stores the pending ids in
 * SPHelperTemp, and openBookId with isForward tracks the recommended book that is currently open.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.bean.RecommendBookPageInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.idea.ServerIdeaDao;
import app.idea.ServerIdeaNumDao;

/**
 * 章节推荐页书籍的记录和管理
 */
public class ChapterRecBookManager {

    // 记录时长（20分钟）
    public static final long RECORD_DURATION = 20 * 60 * 1000L;
    public static final String TAG = "ad_page_cpt_rec_book_manger";
    /**
     * Created lazily by getInstance; every caller shares this one instance, and so shares the
     * lists below.
     */
    private static ChapterRecBookManager instance;
    // 当前回到的书籍记录
    private RecordBookInfo currentBackRecordBookInfo;
    // 是否是正向行为
    private boolean isForward;
    // 当前打开的推荐书籍id
    private Integer openBookId;

    // 阅读记录列表
    private final List<RecordBookInfo> recordBookList = new ArrayList<>();

    // 记录没有加入书架的书籍id
    private final List<String> unAddToShelfBookList = new ArrayList<>();

    /**
     * Lock for recordBookList and unAddToShelfBookList in the methods that synchronize on it.
     */
    private final Object monitor = new Object();


    private ChapterRecBookManager() {
    }

    /**
     * Ids are stored as decimal strings so they match String.valueOf lookups elsewhere. Duplicates
     * are kept: if a book is recorded twice, there are two entries, and each List.remove(Object)
     * call drops only the first.
     */
    private void addUnAddShelfListItem(int bookId) {
        if (unAddToShelfBookList != null) {
            unAddToShelfBookList.add(String.valueOf(bookId));
        }
    }

    /**
     * 获取ChapterRecBookManager对象
     */
    public static ChapterRecBookManager getInstance() {
        // Returns the existing instance once one is set; the lock is taken only while the field is
        // still null.
        if (instance == null) {
            synchronized (ChapterRecBookManager.class) {
                instance = new ChapterRecBookManager();
            }
        }
        return instance;
    }

    private List<RecordBookInfo> getRecordBookList() {
        return recordBookList;
    }

    private void log(String msg) {
        LOG.I(TAG, msg);
    }

    private void removeUnAddShelfListItemByBookId(int bookId) {
        if (unAddToShelfBookList != null) {
            unAddToShelfBookList.remove(String.valueOf(bookId));
        }
    }

    /**
     * 清理阅读记录，删除没有加入书架的临时书籍
     */
    public void clearRecordInfo() {
        synchronized (monitor) {
            // Since only one instance exists, this is the same list as this.recordBookList.
            List<RecordBookInfo> list = ChapterRecBookManager.getInstance().
                    getRecordBookList();
            if (Util.isEmpty(list)) {
                return;
            }
            // Only records never added to the shelf have their book data deleted, and each drops
            // one matching pending id. Records marked as shelved keep their books and are only
            // forgotten when the list is cleared below.
            for (RecordBookInfo item : list) {
                if (item != null && !item.isHasClickAddToBookShelf()) {
                    // 删除没有加入书架的临时书籍
                    deleteBookFromBookShelf(item);
                    removeUnAddShelfListItemByBookId(item.getRecordBookId());
                }
            }
            // currentBackRecordBookInfo is left as it was, so it can still point at a record that
            // was just cleared.
            list.clear();
        }
    }

    /**
     * 将无用的被临时创建的书籍删除，同时删除每个书籍相对应的一些数据信息
     *
     * @param item 无用书籍信息
     */
    public void deleteBookFromBookShelf(RecordBookInfo item) {
        // item must not be null. deleteBookAsync is passed the book even when it is null; the null
        // check only guards the two idea deletes keyed by mBookID.
        BookItem book = item.getBookItem();
        BaseBook.deleteBookAsync(book, true);
        if (book != null) {
            ServerIdeaDao.getInstance().delete(book.mBookID);
            ServerIdeaNumDao.getInstance().delete(book.mBookID);
        }
    }

    /**
     * Checks the current back record first, then scans the list oldest to newest. With duplicate
     * ids, the earliest matching entry is returned.
     */
    public RecordBookInfo findRecordInfoById(int bookId) {
        if (currentBackRecordBookInfo != null &&
                currentBackRecordBookInfo.getRecordBookId() == bookId) {
            return currentBackRecordBookInfo;
        }
        if (Util.isEmpty(recordBookList)) {
            return null;
        }

        for (RecordBookInfo info : recordBookList) {
            if (info != null && info.getRecordBookId() == bookId) {
                return info;
            }
        }
        return null;
    }

    // 标记书籍已加入书架，并重置临时插入标记
    public void fixAddShelf(int bookId, boolean isLastReadRecord) {
        // With isLastReadRecord false the call changes nothing.
        if (isLastReadRecord) {
            // 当前回到的记录，销毁的时候将不进行数据删除
            if (currentBackRecordBookInfo != null) {
                currentBackRecordBookInfo.setHasClickAddToBookShelf(true);
            }
            // 列表中的记录
            if (!Util.isEmpty(recordBookList)) {
                // Marks every entry with this id, not just the first, so no copy of the book is
                // deleted later by clearRecordInfo.
                for (RecordBookInfo item : recordBookList) {
                    if (item == null) continue;
                    if (item.getRecordBookId() == bookId) {
                        item.setHasClickAddToBookShelf(true);
                    }
                }
            }

            // The path is passed empty, so the lookup relies on the id alone.
            boolean isTmpReInsertIdOrPath = DBAdapter.getInstance().isTmpInsertBookIdOrPath(bookId, "");
            if (isTmpReInsertIdOrPath) {
                WeakReference<Activity_BookBrowser_TXT> reference = Activity_BookBrowser_TXT.sActivityRef;
                if (reference != null && reference.get() != null) {
                    Activity_BookBrowser_TXT activity_bookBrowser_txt = reference.get();
                    // The static flag is reset only while the reader activity is still referenced
                    // and alive.
                    Activity_BookBrowser_TXT.resetTmpInsertFlag();
                }
            }
            // The DB flags are reset whether or not the check above found a temporary insert.
            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(bookId, "");
            // Removes one pending entry, so a book recorded twice still appears once in
            // unAddToShelfBookList.
            removeUnAddShelfListItemByBookId(bookId);
        }
    }

    // 获取当前书籍id在列表中的数量
    public int getCountByBookID(int bookId) {
        // Example: record ids [5, 7, 5] give getCountByBookID(5) = 2 and getCountByBookID(9) = 0.
        synchronized (monitor) {
            int num = 0;
            if (Util.isEmpty(recordBookList)) {
                return num;
            }
            for (RecordBookInfo item : recordBookList) {
                if (item == null) continue;
                if (item.getRecordBookId() == bookId) {
                    num++;
                }
            }
            return num;
        }
    }

    public RecordBookInfo getCurrentBackRecordBookInfo() {
        return currentBackRecordBookInfo;
    }

    /**
     * 获取上一次阅读的书籍记录
     */
    public RecordBookInfo getLastRecordInfo() {
        synchronized (monitor) {
            if (recordBookList.isEmpty()) {
                return null;
            }
            // The newest record is at the end because recordInfo always appends.
            return recordBookList.get(recordBookList.size() - 1);
        }
    }

    // 从记录对象中找到该书籍的上一次阅读位置
    public String getOpenBookPosition(int bookId) {
        if (Util.isEmpty(recordBookList)) {
            return "";
        }
        // Scans from newest to oldest, so the most recent position wins. For records [5 at posA,
        // 7, 5 at posB] and bookId 5, the result is posB. Returns null if that record's position
        // was never set, and "" if there is no match.
        for (int i = recordBookList.size() - 1; i >= 0; i--) {
            RecordBookInfo item = recordBookList.get(i);
            if (item != null) {
                if (item.getRecordBookId() == bookId) {
                    return item.getCurrentReadPosition();
                }
            }
        }
        return "";
    }

    /**
     * 获取记录的BookId
     */
    public Integer getRecordBookId() {
        // 0 stands for "no record"; hasRecordBook treats any id of 0 or less as absent.
        RecordBookInfo record = getLastRecordInfo();
        if (record == null) {
            return 0;
        }
        return record.recordBookId;
    }

    /**
     * 获取记录的书名
     */
    public String getRecordBookName() {
        RecordBookInfo record = getLastRecordInfo();
        if (record == null) {
            return "";
        }
        return record.recordBookName;
    }


    public boolean hasRecordBook() {
        Integer bookId = getRecordBookId();
        return bookId != null && bookId > 0;
    }

    /**
     * 判断书籍id是否为当前打开的推荐书籍
     */
    public boolean isBookIdByOpen(String bookIdStr) {
        if (!TextUtils.isEmpty(bookIdStr) && openBookId != null) {
            Integer integer;
            try {
                // A non-numeric string throws NumberFormatException, which is caught and gives
                // false. Example: "12" with openBookId 12 gives true.
                integer = Integer.valueOf(bookIdStr);
                return openBookId.equals(integer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 上一次阅读记录是否来自章节推荐页
     */
    public boolean isChapterRecBook() {
        if (recordBookList.isEmpty()) {
            return false;
        }
        // The emptiness check above means this is null only when the newest entry itself is null.
        RecordBookInfo record = getLastRecordInfo();
        if (record == null) {
            return false;
        }
        boolean isChapterRecBook = record.getRecommendBookPageInfo() != null;
        return isChapterRecBook;
    }

    // 是否是正向行为
    public boolean isForward() {
        return isForward;
    }

    /**
     * 是否需要打开记录的书籍
     */
    public boolean isNeedOpenRecordBook() {
        // True whenever the list has a non-null newest entry; no other condition is tested.
        if (recordBookList.isEmpty()) {
            return false;
        }
        RecordBookInfo record = getLastRecordInfo();
        if (record == null) {
            return false;
        }
        return true;
    }

    /**
     * Deletes synchronously by row id mID only, unlike deleteBookFromBookShelf, which deletes
     * asynchronously and also clears the idea DAOs.
     */
    public void justDeleteBookFromBookShelf(BookItem book) {
        if (book != null) {
            DBAdapter.getInstance().deleteBook(book.mID);
        }
    }

    public void onDestroyInOpenBook(String bookIdStr) {
        // 正向行为时保留openBookId，否则将匹配的openBookId置0
        if (isForward) {
            return;
        }
        if (!TextUtils.isEmpty(bookIdStr)) {
            Integer integer;
            try {
                integer = Integer.valueOf(bookIdStr);
                if (openBookId != null && openBookId.equals(integer)) {
                    // Set to 0 rather than null, so isBookIdByOpen then answers false for any
                    // positive id.
                    openBookId = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录当前回到的书籍信息
     */
    public void recordInfo(RecordBookInfo info) {
        if (info == null) {
            return;
        }
        synchronized (monitor) {
            // Only the list updates happen under the lock; the current back record is set after it
            // is released.
            recordBookList.add(info);
            if (!info.isHasClickAddToBookShelf()) {
                addUnAddShelfListItem(info.getRecordBookId());
            }
        }
        setCurrentBackRecordBookInfo(info);
    }

    public void removeLastRecordInfo() {
        synchronized (monitor) {
            // On an empty list lastIndex is -1, which removeRecordInfo's bounds check ignores.
            int lastIndex = recordBookList.size() - 1;
            removeRecordInfo(lastIndex);
        }
    }

    public void removeRecordInfo(int index) {
        synchronized (monitor) {
            // Out-of-range indexes are ignored silently instead of throwing.
            if (!recordBookList.isEmpty() && index >= 0 && recordBookList.size() > index) {
                RecordBookInfo item = recordBookList.remove(index);
                if (item != null) {
                    removeUnAddShelfListItemByBookId(item.getRecordBookId());
                }
            }
        }
    }

    /**
     * Ids of 0 or less are rejected before locking. Only the oldest matching entry is removed and
     * returned, along with one pending id.
     */
    public RecordBookInfo removeRecordInfoByBookId(int bookId) {
        if (bookId <= 0) {
            return null;
        }
        synchronized (monitor) {
            if (!recordBookList.isEmpty()) {
                for (Iterator<RecordBookInfo> iterator = recordBookList.iterator(); iterator.hasNext(); ) {
                    RecordBookInfo item = iterator.next();
                    if (item != null && item.recordBookId == bookId) {
                        iterator.remove();
                        removeUnAddShelfListItemByBookId(item.recordBookId);
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Example: pending ids ["12", "34"] are saved as "12;34"; empty strings are skipped and the
     * trailing separator is cut. On an empty list it returns without writing, so any previously
     * saved value stays.
     */
    public void saveRecordBookNotAddToShelf() {
        synchronized (monitor) {
            if (Util.isEmpty(unAddToShelfBookList)) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (String item : unAddToShelfBookList) {
                if (!TextUtils.isEmpty(item)) {
                    sb.append(item).append(";");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            SPHelperTemp.getInstance().setString(
                    CONSTANT.SP_KEY_TMP_INSERT_RECORD_BOOK_ID, sb.toString());
            if (PluginRely.isDebuggable()) {
                LOG.D("bk-exist", "回退记录中没有加入书架的书籍id：" + sb.toString());
            }
        }
    }

    public void setCurrentBackRecordBookInfo(RecordBookInfo currentBackRecordBookInfo) {
        this.currentBackRecordBookInfo = currentBackRecordBookInfo;
    }

    public void setForward(boolean forward) {
        isForward = forward;
    }

    /**
     * A positive id also clears isForward; null or non-positive ids leave that flag unchanged.
     */
    public void setOpenBookId(Integer openBookId) {
        this.openBookId = openBookId;
        if (openBookId != null && openBookId > 0) {
            isForward = false;
        }
    }

    public boolean unAddToShelfByRecordList(int bookId) {
        if (bookId <= 0) {
            return false;
        }
        // Membership is checked by decimal string, the same form used by addUnAddShelfListItem.
        synchronized (monitor) {
            if (!Util.isEmpty(unAddToShelfBookList)) {
                return unAddToShelfBookList.contains(String.valueOf(bookId));
            }
            return false;
        }
    }

    public void updateBackRecordInfoToLast() {
        // Usually called after a pop, so the back record follows the new top; it becomes null when
        // the history is empty.
        setCurrentBackRecordBookInfo(getLastRecordInfo());
    }

    /**
     * One history entry. recordTime is stamped at construction, and the shelf flag starts false,
     * so recordInfo queues the id as pending unless the caller sets the flag first.
     */
    public static class RecordBookInfo {
        public int patchItemId;
        public Object patchItemData;
        private int recordBookId;
        private String recordBookName;
        private long recordTime;
        /**
         * 是否点击了加入书架
         */
        private boolean hasClickAddToBookShelf;
        private BookItem bookItem;
        private RecommendBookPageInfo recommendBookPageInfo;
        /**
         * Set by callers through setCurrentReadPosition; null until then.
         */
        private String currentReadPosition;

        /**
         * With no recommendation page info, isChapterRecBook on this record is false.
         */
        public RecordBookInfo(int recordBookId, String recordBookName) {
            this(recordBookId, recordBookName, null);
        }

        public RecordBookInfo(int recordBookId, String recordBookName,
                              RecommendBookPageInfo recommendBookPageInfo) {
            this.recordBookId = recordBookId;
            this.recordBookName = recordBookName;
            this.recommendBookPageInfo = recommendBookPageInfo;
            this.recordTime = System.currentTimeMillis();
        }

        public BookItem getBookItem() {
            return bookItem;
        }

        public String getCurrentReadPosition() {
            return currentReadPosition;
        }

        public RecommendBookPageInfo getRecommendBookPageInfo() {
            return recommendBookPageInfo;
        }

        public int getRecordBookId() {
            return recordBookId;
        }

        public String getRecordBookName() {
            return recordBookName;
        }

        public long getRecordTime() {
            return recordTime;
        }

        /**
         * The same test that the manager's isChapterRecBook applies to the newest record.
         */
        public boolean isChapterRecBook() {
            return getRecommendBookPageInfo() != null;
        }

        public boolean isHasClickAddToBookShelf() {
            return hasClickAddToBookShelf;
        }

        public void setBookItem(BookItem bookItem) {
            this.bookItem = bookItem;
        }

        public void setCurrentReadPosition(String currentReadPosition) {
            this.currentReadPosition = currentReadPosition;
        }

        public void setHasClickAddToBookShelf(boolean hasClickAddToBookShelf) {
            this.hasClickAddToBookShelf = hasClickAddToBookShelf;
        }

        public void setRecommendBookPageInfo(RecommendBookPageInfo recommendBookPageInfo) {
            this.recommendBookPageInfo = recommendBookPageInfo;
        }

        public void setRecordBookId(int recordBookId) {
            this.recordBookId = recordBookId;
        }

        public void setRecordBookName(String recordBookName) {
            this.recordBookName = recordBookName;
        }

        public void setRecordTime(long recordTime) {
            this.recordTime = recordTime;
        }

        @Override
        public String toString() {
            return "RecordBookInfo{" +
                    "recordBookId=" + recordBookId +
                    ", recordBookName='" + recordBookName + '\'' +
                    ", recordTime=" + recordTime +
                    ", hasClickAddToBookShelf=" + hasClickAddToBookShelf +
                    ", book=" + bookItem +
                    ", recommendBookPageInfo=" + recommendBookPageInfo +
                    ", currentReadPosition=" + currentReadPosition +
                    '}';
        }
    }
}
