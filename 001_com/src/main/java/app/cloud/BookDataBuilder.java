/*
 * Assembles the upload data for one book's cloud sync from local storage: book info, bookmarks,
 * highlights and ideas read from the database, plus the book's delete list from PopupTimeConfig.
 * buildBookData loads every record of the book, while buildBookDataByIds loads only the listed
 * record ids. Both fill a BookSyncItem in the same order. Each loader returns null rather than an
 * empty list when nothing is found, and leaves its count field at the number of records it
 * returned. loadBookInfo also copies the book's name, type and reading progress into the instance
 * fields.
 */
package app.cloud;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.cloud3.vo.SyncBookList.BookSyncItem;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.StringUtil;
import app.idea.PercentIdeaDao;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  构造书籍云同步服务端数据
 *
 */
class BookDataBuilder {

    protected static final String CLOUD_TAG = "Cloud";

    /**
     * Reading state copied by the last successful loadBookInfo call; if a later query fails, these
     * keep their earlier values.
     */
    protected String bookName;
    protected int bookType;
    protected float readPercent;
    protected String readPosition;
    protected long readTime;
    private String uniqueKey;

    /**
     * Record counts from the most recent load of each kind; zero when that load returned null.
     */
    private int markCount;
    private int highLightCount;
    private int ideaCount;

    protected BookDataBuilder(String bookUniqueKey) {
        uniqueKey = bookUniqueKey;
    }

    /**
     * Any exception is swallowed and null is returned. This includes a null result from queryBook,
     * which fails on the next line. Callers then pass a null BookItem to BookSyncItem, and the
     * reading-state fields keep their older values.
     */
    private BookItem loadBookInfo(long id, String bookUnique) {
        try {
            BookItem book = DBAdapter.getInstance().queryBook(id);
            bookName = book.mName;
            readPercent = book.mReadPercent;
            readPosition = book.mReadPosition;
            readTime = book.mReadTime;
            bookType = book.mType;
            return book;
        } catch (Exception e) {
        }
        return null;
    }

    private ArrayList<BookMark> loadBookMarks(long bookId, String bookUnique) {
        // Returns all bookmarks of the book sorted by position, or null when the query gives null
        // or an empty list.
        ArrayList<BookMark> marks = DBAdapter.getInstance().queryBookMarksA(bookId);
        markCount = marks == null ? 0 : marks.size();
        if (markCount > 0) {
            Collections.sort(marks, CloudBookHelper.bookmarkPositionComparator());
        }
        markCount = marks == null ? 0 : marks.size();
        return markCount == 0 ? null : marks;
    }

    /**
     * 查找指定的书签
     */
    private ArrayList<BookMark> loadBookMarksByIds(ArrayList<Long> markId, long bookId,
                                                   String bookUnique) {
        // markCount starts as the number of requested ids and is reset below to the number found,
        // because ids with no matching row are dropped. For ids [5, 9, 12] with 9 missing, two
        // marks come back sorted by position and markCount ends at 2. A null id list returns null.
        markCount = markId == null ? 0 : markId.size();
        ArrayList<BookMark> marks = new ArrayList<BookMark>();
        for (int i = 0; i < markCount; i++) {
            BookMark b = DBAdapter.getInstance().queryBookMarksByKeyId(markId.get(i));
            if (b != null) {
                // Rows from the database are tagged here with the caller's book key; loadBookMarks
                // does not do this.
                b.mBookUnique = bookUnique;
                marks.add(b);
            }
        }
        markCount = marks.size();
        if (markCount == 0) {
            return null;
        } else if (markCount > 1) {
            Collections.sort(marks, CloudBookHelper.bookmarkPositionComparator());
        }
        return marks;
    }

    /**
     * Builds one bookmark entry with the same field names the download side reads; uniquecheck
     * joins the book key and position through CloudBookHelper.buildKey. A JSONException is ignored
     * and the partly filled object is still returned.
     */
    private JSONObject toMarkJson(BookMark bookMark, String bookUnique) {
        String ukey = CloudBookHelper.buildKey(bookUnique, bookMark.mPositon);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uniquecheck", ukey);
            jsonObject.put("marksummary",
                    StringUtil.isEmpty(bookMark.mSummary) ? "" : bookMark.mSummary);
            jsonObject.put("markpostion", bookMark.mPositon);
            jsonObject.put("markpercent", bookMark.mPercent);
            jsonObject.put("markstyle", bookMark.mStyle);
            jsonObject.put("marktime", bookMark.mDate);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * 从DB读划线
     */
    private ArrayList<BookHighLight> loadHighLights(long bookId, String bookUnique) {
        // Follows the same null-for-empty rule as loadBookMarks, but sorts with the highlight
        // position comparator and only when there are two or more.
        ArrayList<BookHighLight> highLights = DBAdapter.getInstance().queryHighLightsList(bookId);
        highLightCount = highLights == null ? 0 : highLights.size();
        if (highLightCount > 1) {
            Collections.sort(highLights, CloudBookHelper.highlightPositionComparator());
        }
        highLightCount = highLights == null ? 0 : highLights.size();
        return highLightCount == 0 ? null : highLights;
    }

    /**
     * 从DB读指定的HighLights
     */
    private ArrayList<BookHighLight> loadHighLightsByIds(ArrayList<Long> highLightIds, long bookId,
                                                         String bookUnique) {
        // As with bookmarks, missing rows are skipped and the count is reset to what was found.
        // Highlights are not tagged with the book key.
        highLightCount = highLightIds == null ? 0 : highLightIds.size();
        ArrayList<BookHighLight> highLights = new ArrayList<BookHighLight>();
        for (int i = 0; i < highLightCount; i++) {
            BookHighLight b = DBAdapter.getInstance().queryHighLightByKeyID(highLightIds.get(i));
            if (b != null) {
                highLights.add(b);
            }
        }
        highLightCount = highLights.size();
        if (highLightCount <= 0) {
            return null;
        } else if (highLightCount > 1) {
            Collections.sort(highLights, CloudBookHelper.highlightPositionComparator());
        }
        return highLights;
    }

    private ArrayList<PercentIdeaBean> loadIdeas(long bookId, String uniqueKey) {
        // Ideas are returned in the order the DAO gives them; no sort is applied here.
        ArrayList<PercentIdeaBean> ideas = PercentIdeaDao.getInstance().listByBookId(bookId);
        ideaCount = ideas == null ? 0 : ideas.size();
        return ideaCount == 0 ? null : ideas;
    }

    private ArrayList<PercentIdeaBean> loadIdeasByIds(ArrayList<Long> ideasId, long bookId,
                                                      String uniqueKey) {
        // Ids with no row are skipped. The result is unsorted and is null when nothing is found.
        ideaCount = ideasId == null ? 0 : ideasId.size();
        ArrayList<PercentIdeaBean> ideas = new ArrayList<PercentIdeaBean>();
        for (int i = 0; i < ideaCount; i++) {
            PercentIdeaBean bean = PercentIdeaDao.getInstance().query(ideasId.get(i));
            if (bean != null) {
                ideas.add(bean);
            }
        }
        ideaCount = ideas.size();
        if (ideaCount <= 0) {
            return null;
        }
        return ideas;
    }

    /**
     * 按指定id只同步部分数据
     */
    protected BookSyncItem buildBookDataByIds(ArrayList<Long> highLightIds, ArrayList<Long> markId,
                                              ArrayList<Long> ideasId, long bookId, String bookUnique) {
        // Book info is loaded first so BookSyncItem is built from it. Each setter then gets null
        // for a category whose id list is null or matched nothing.
        BookItem book = loadBookInfo(bookId, bookUnique);
        BookSyncItem data = new BookSyncItem(book);
        data.setMarks(loadBookMarksByIds(markId, bookId, bookUnique));
        data.setHighLights(loadHighLightsByIds(highLightIds, bookId, bookUnique));
        data.setNotes(loadIdeasByIds(ideasId, bookId, bookUnique));
        // 删除列表
        data.setDeleteList(PopupTimeConfig.getInstance().getDeleteList(bookUnique));
        return data;
    }

    /**
     * 全量同步的情况
     */
    protected BookSyncItem buildBookData(long bookId, String bookUnique) {
        // Full sync attaches every mark, highlight and idea of the book, with the delete list for
        // bookUnique taken as in the id-based path.
        BookItem book = loadBookInfo(bookId, bookUnique);
        BookSyncItem data = new BookSyncItem(book);
        data.setMarks(loadBookMarks(bookId, bookUnique));
        data.setHighLights(loadHighLights(bookId, bookUnique));
        data.setNotes(loadIdeas(bookId, bookUnique));
        // 删除列表
        data.setDeleteList(PopupTimeConfig.getInstance().getDeleteList(bookUnique));
        return data;
    }

}
