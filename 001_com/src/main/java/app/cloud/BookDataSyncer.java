/*
 * Applies one book's downloaded cloud data to local storage and collects what was applied into
 * bookData. applyCloudData resets bookData and stores the EBK3 flag and core. It then reads the
 * bookbase, bookmarks, booknotes, bookScaleNotes and delList sections and calls fillBookBase and
 * the three merge methods in that order. fillBookBase must run first because it sets the bookId
 * row that every merge reads and writes. Each merge locks on the DBAdapter instance and works
 * inside one database transaction: it applies cloud deletions to local rows, then inserts cloud
 * records and adds them to bookData.
 */
package app.cloud;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.cloud3.vo.BookNoteData;
import com.torbedor.iReader.cloud3.vo.BookSyncState;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;
import app.idea.PercentIdeaDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步下载的数据
 *
 */
class BookDataSyncer {

    /**
     * Result of the last applyCloudData call; a new object is created on each call, so it should
     * be read after the call returns.
     */
    public BookNoteData bookData;
    /**
     * Local database row id of the book, set by fillBookBase; 0 when the cloud book id has no
     * entry in the row-id map.
     */
    private long bookId;
    private core bookCore;

    /**
     * Positions are converted only when this is true and bookCore reports the open book as coming
     * from an EBK3 book; the same check is repeated in each merge.
     */
    private boolean ebk3Mode;
    /**
     * Unique keys the payload lists as deleted, shared by all three merges; null when the payload
     * has no delList.
     */
    private JSONArray delList;

    public BookDataSyncer() {
    }

    /**
     * Fields are filled from "bookbase" with defaults, so a missing field never throws; a
     * non-numeric or empty "readpercent" falls back to 0. A null jsonObject throws here.
     */
    private void fillBookBase(LinkedHashMap<String, BookSyncState> book_rowids, JSONObject jsonObject) {
        bookData.name = jsonObject.optString("name", "");
        bookData.type = jsonObject.optInt("type", 0);
        bookData.readPosition = jsonObject.optString("readpostion", "");
        bookData.readPercent = (float) jsonObject.optDouble("readpercent", 0.0);
        bookData.bookId = jsonObject.optString("bookid", "");
        bookData.updateTime = jsonObject.optLong("updatetime", 0);
        bookData.deviceName = jsonObject.optString("deviceName", "");

        // Converts the cloud reading position into the serial EPUB position form used locally.
        if (ebk3Mode && bookCore != null && bookCore.getBookInfo() != null && bookCore.getBookInfo().mIsFromEBK3Book) {
            bookData.readPosition = bookCore.convertEBK3PosToSerialEpub(bookData.readPosition);
        }

        // bookId
        bookId = 0;
        // A null or empty map, or no entry for the cloud book id, leaves bookId at 0.
        if (book_rowids == null || book_rowids.isEmpty() || book_rowids.get(bookData.bookId) == null) {
        } else {
            bookId = book_rowids.get(bookData.bookId).bookRowId;
        }
    }

    /**
     * Local marks whose rebuilt key appears in delList are deleted. Then each cloud mark whose key
     * is not in the collected delete set is inserted and added to bookData. Local marks not named
     * in delList are left as they are.
     */
    protected void mergeBookMarks(JSONArray jsonArray) {
        synchronized (DBAdapter.getInstance()) {
            DBAdapter.getInstance().beginTransaction();
            // Holds the delete keys this pass acted on; it is used below to skip incoming cloud
            // records with those keys.
            ArrayList<String> delLst = new ArrayList<String>();

            // 本地数据
            ArrayList<BookMark> localList = DBAdapter.getInstance().queryBookMarksA(bookId);
            int localSize = localList == null ? 0 : localList.size();

            // Any exception, such as a delList entry that getString cannot read, ends the delete
            // pass early; deletions already made stay in the transaction.
            try {
                // 本地为空，以云端为准删除数据
                if (localSize == 0) {
                    // With no local marks, every delList key is taken, so any cloud mark whose key
                    // is listed as deleted is skipped below.
                    int delSize = delList == null ?  0 : delList.length();
                    for (int j = 0; j < delSize; j++) {
                        String currDel = delList.getString(j);
                        delLst.add(currDel);
                    }

                } else {
                    // 本地不为空，删除数据
                    for (int i = 0; i < localSize; i++) {
                        BookMark currBookMark = localList.get(i);
                        // The local key is rebuilt from the cloud book id and the mark's position,
                        // so it matches delList entries built the same way.
                        String ukey = CloudBookHelper.buildKey(bookData.bookId,
                                currBookMark.mPositon);

                        // When local marks exist, only delList keys that match a local mark enter
                        // delLst. A cloud mark whose key is in delList but has no local match is
                        // still inserted below.
                        int delSize = delList == null ? 0 : delList.length();
                        for (int j = 0; j < delSize; j++) {
                            String currDel = delList.getString(j);
                            if (ukey.equals(currDel)) {
                                delLst.add(currDel);
                                DBAdapter.getInstance().deleteBookMark(currBookMark.mID);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            // 新增云端数据
            int msize = jsonArray == null ? 0 : jsonArray.length();
            // Each cloud mark has its own try, so a malformed entry is logged and skipped without
            // stopping the rest of the loop.
            for (int i = 0; i < msize; i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String ukey = jsonObject.optString("uniquecheck", "");
                    String markpostion = jsonObject.optString("markpostion", "");
                    String marksummary = jsonObject.optString("marksummary", "");
                    String markpercent = jsonObject.optString("markpercent", "0.0");
                    int markstyle = jsonObject.optInt("markstyle", 0);
                    long markTime = jsonObject.optLong("marktime", 0);

                    // For EBK3 books the position is converted and the key is rebuilt from the
                    // converted position, so the checks below compare in the local form.
                    if (ebk3Mode && bookCore != null && bookCore.getBookInfo() != null && bookCore.getBookInfo().mIsFromEBK3Book) {
                        markpostion = bookCore.convertEBK3PosToSerialEpub(markpostion);
                        ukey = CloudBookHelper.buildKey(bookData.bookId, markpostion);
                    }

                    if ( delLst.contains(ukey)) {
                        // 已在删除列表中
                    } else {
                        // A mark is kept only when its key contains its position text. An empty
                        // position always passes, since indexOf("") is 0.
                        if (ukey.indexOf(markpostion) >= 0) {// 是有效的数据
                            BookMark mark = new BookMark();
                            mark.mBookID = bookId;
                            mark.mDate = markTime;
                            // A markpercent that is not a number throws NumberFormatException
                            // here, so that mark is neither inserted nor added to bookData.
                            mark.mPercent = Float.parseFloat(markpercent);
                            mark.mPositon = markpostion;
                            mark.mStyle = markstyle;
                            mark.mSummary = marksummary;

                            DBAdapter.getInstance().insertBookMark(mark);

                            bookData.addMark(mark);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            DBAdapter.getInstance().setTransactionSuccessful();
            DBAdapter.getInstance().endTransaction();
        }
    }

    /**
     * Highlights go through the same delete pass, keyed by each local highlight's getUnique().
     * Valid cloud highlights are then collected and sorted, and each is written by updating the
     * row at its position, or inserted when no row was updated.
     */
    protected void mergeHighLights(JSONArray jsonArray) {
        synchronized (DBAdapter.getInstance()) {
            DBAdapter.getInstance().beginTransaction();
            ArrayList<String> delLst = new ArrayList<String>();

            // 本地数据
            ArrayList<BookHighLight> localList = DBAdapter.getInstance().queryHighLightsList(bookId);
            int localSize = localList == null ? 0 : localList.size();

            try {
                // 本地为空，以云端为准删除数据
                if (localSize == 0) {
                    int delSize = delList == null ?  0 : delList.length();
                    for (int j = 0; j < delSize; j++) {
                        String currDel = delList.getString(j);
                        delLst.add(currDel);
                    }

                } else {
                    // 本地不为空，删除数据
                    for (int i = 0; i < localSize; i++) {
                        BookHighLight currBookHigh = localList.get(i);
                        String ukey = currBookHigh.getUnique();

                        int delSize = delList == null ?  0 : delList.length();
                        for (int j = 0; j < delSize; j++) {
                            String currDel = delList.getString(j);
                            if (ukey.equals(currDel)) {
                                delLst.add(currDel);
                                DBAdapter.getInstance().deleteHighLight(currBookHigh.id);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            // 新增云端数据
            ArrayList<BookHighLight> insertBookHigh = new ArrayList<BookHighLight>();
            int msize = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < msize; i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String ukey = jsonObject.optString("uniquecheck", "");
                    int color = jsonObject.optInt("color", 0);
                    String summary = jsonObject.optString("summary", "");
                    String remark = jsonObject.optString("remark", "");
                    String posS = jsonObject.optString("positionstart", "");
                    String posE = jsonObject.optString("positionend", "");
                    long posEL = jsonObject.optLong("positionendl", 0);
                    long posSL = jsonObject.optLong("positionstartl", 0);
                    long markTime = jsonObject.optLong("marktime", 0);

                    int chapterId = jsonObject.optInt("chapterId", 0);
                    String chaptername = jsonObject.optString("chaptername");
                    int paragraphId = jsonObject.optInt("paragraphId", 0);
                    int paragraphOffset = jsonObject.optInt("paragraphOffset", 0);
                    int notestype = jsonObject.optInt("notesType", 0);

                    // Start and end positions are converted for EBK3 books, and the converted
                    // chapter index is shifted up by one. Unlike marks, the key is not rebuilt
                    // here.
                    if (ebk3Mode && bookCore != null && bookCore.getBookInfo() != null && bookCore.getBookInfo().mIsFromEBK3Book) {
                        posS = bookCore.convertEBK3PosToSerialEpub(posS);
                        posE = bookCore.convertEBK3PosToSerialEpub(posE);
                        chapterId = bookCore.convertEBK3ChapIndexToSerialEpub(chapterId) + 1;
                    }

                    if (delLst.contains(ukey)) {
                        // 已在删除列表中
                    } else {
                        // This first check uses the start position only; the check on both
                        // positions comes once the object is built.
                        if (ukey.indexOf(posS) >= 0) { // 是有效的数据
                            BookHighLight high = new BookHighLight();
                            high.bookId = bookId;
                            high.color = color;
                            high.positionE = posE;
                            high.positionS = posS;
                            high.positionEL = posEL;
                            high.positionSL = posSL;
                            high.remark = remark;
                            // A summary equal to this fixed marker string is stored as empty.
                            if (summary.equals("1234@5678&0000")) {
                                summary = "";
                            }
                            high.summary = summary;
                            // A missing or zero marktime becomes the current time in milliseconds.
                            // That value is stored in style, so style is never zero for these
                            // records.
                            if (markTime == 0) {
                                markTime = jsonObject.optLong("marktime", 0);
                                if (markTime == 0) {
                                    markTime = System.currentTimeMillis();
                                }
                            }
                            high.style = markTime;
                            high.chapterName = chaptername;
                            high.unique = ukey;
                            ParagraphIdeaBean pi = new ParagraphIdeaBean();
                            pi.chapterId = chapterId;
                            pi.chapterName = chaptername;
                            pi.paragraphId = paragraphId;
                            pi.paragraphOffset = paragraphOffset;
                            pi.noteType = notestype;
                            high.mIdea = pi;
                            // A highlight whose key contains the start position but not the end
                            // position is dropped here.
                            if (high.unique.indexOf(high.positionS) >= 0
                                    && high.unique.indexOf(high.positionE) >= 0) {
                                insertBookHigh.add(high);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // 插入本地数据库
                int inssize = insertBookHigh.size();
                if (inssize > 0) {
                    // The batch is sorted with highlightStyleComparator before writing, so rows
                    // are written in that order.
                    Collections.sort(insertBookHigh, CloudBookHelper.highlightStyleComparator());
                }
                for (int i = 0; i < inssize; i++) {
                    BookHighLight high = insertBookHigh.get(i);
                    // A result of zero or less from updateHighLightByPostion means no row at that
                    // position was changed, so a new row is inserted. In both cases the highlight
                    // is added to bookData.
                    if (DBAdapter.getInstance().updateHighLightByPostion(high, false) <= 0) {
                        DBAdapter.getInstance().insertHighLight(high);
                    }
                    bookData.addHighLight(high);
                }
                ArrayList<BookHighLight> highLights = bookData.highLights;
                int size = highLights == null ? 0 : highLights.size();
                if (size > 1) {
                    // bookData.highLights is sorted separately with ideaStyleComparator, so
                    // callers see a different order from the write order above.
                    Collections.sort(bookData.highLights, CloudBookHelper.ideaStyleComparator());
                }
                // The transaction is marked successful only if the whole write block finishes; on
                // any exception the finally block ends it without that mark.
                DBAdapter.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                DBAdapter.getInstance().endTransaction();
            }
        }
    }

    /**
     * Ideas go through the same delete pass, keyed by each local idea's unique field. Every cloud
     * idea is then parsed with PercentIdeaBean.parsreJSON, sorted and inserted through
     * PercentIdeaDao. Unlike marks and highlights, cloud ideas are not filtered by delLst or by a
     * key check before insertion.
     */
    protected void mergeIdeas(JSONArray jsonArray) {
        synchronized (DBAdapter.getInstance()) {
            DBAdapter.getInstance().beginTransaction();
            ArrayList<String> delLst = new ArrayList<String>();

            // 本地的数据
            ArrayList<PercentIdeaBean> localList = PercentIdeaDao.getInstance().listByBookId(bookId);
            int localSize = localList == null ? 0 : localList.size();
            try {
                // 本地为空，以云端为准删除数据
                if (localSize == 0) {
                    int delSize = delList == null ?  0 : delList.length();
                    for (int j = 0; j < delSize; j++) {
                        String currDel = delList.getString(j);
                        delLst.add(currDel);
                    }

                } else {
                    // 本地不为空，删除数据
                    for (int i = 0; i < localSize; i++) {
                        PercentIdeaBean currBookIdea = localList.get(i);
                        String ukey = currBookIdea.unique;

                        int delSize = delList == null ?  0 : delList.length();
                        for (int j = 0; j < delSize; j++) {
                            String currDel = delList.getString(j);
                            if (ukey.equals(currDel)) {
                                delLst.add(currDel);
                                PercentIdeaDao.getInstance().delete(currBookIdea.id);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            int msize = jsonArray == null ? 0 : jsonArray.length();
            ArrayList<PercentIdeaBean> insertBookIdea = new ArrayList<PercentIdeaBean>();
            for (int i = 0; i < msize; i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PercentIdeaBean idea = PercentIdeaBean.parsreJSON(jsonObject);
                    // For EBK3 books, both positions and the chapter index are converted as for
                    // highlights. A parse exception above skips the entry before this point.
                    if (ebk3Mode && bookCore != null && bookCore.getBookInfo() != null && bookCore.getBookInfo().mIsFromEBK3Book) {
                        idea.positionS = bookCore.convertEBK3PosToSerialEpub(idea.positionS);
                        idea.positionE = bookCore.convertEBK3PosToSerialEpub(idea.positionE);
                        idea.chapterId = bookCore.convertEBK3ChapIndexToSerialEpub(idea.chapterId) + 1;
                    }

                    // The idea is bound to the local row id set by fillBookBase.
                    idea.bookId = bookId;
                    insertBookIdea.add(idea);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // 插入本地数据库
                msize = insertBookIdea.size();
                if (msize > 0) {
                    // The batch is inserted in percentIdeaComparator order, and bookData.ideas is
                    // sorted again below with the same comparator.
                    Collections.sort(insertBookIdea, CloudBookHelper.percentIdeaComparator());
                }
                for (int i = 0; i < msize; i++) {
                    PercentIdeaBean bean = insertBookIdea.get(i);
                    PercentIdeaDao.getInstance().insert(bean);
                    bookData.addNote(bean);
                }
                ArrayList<PercentIdeaBean> ideas = bookData.ideas;
                int size = ideas == null ? 0 : ideas.size();
                if (size > 1) {
                    Collections.sort(bookData.ideas, CloudBookHelper.percentIdeaComparator());
                }
                DBAdapter.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                DBAdapter.getInstance().endTransaction();
            }
        }
    }

    /**
     * 同步下来的数据
     */
    protected void applyCloudData(LinkedHashMap<String, BookSyncState> book_rowids,
                               JSONObject jsonObject, boolean ebk3Mode, core core) {
        // Each call starts from a new BookNoteData, so results of an earlier sync are not carried
        // over.
        bookData = new BookNoteData();
        this.ebk3Mode = ebk3Mode;
        this.bookCore = core;
        // 书基本信息
        JSONObject jsonBook = jsonObject.optJSONObject("bookbase");
        // 书签
        JSONArray jsonArrayMark = jsonObject.optJSONArray("bookmarks");
        // 划线
        JSONArray jsonArrayHigh = jsonObject.optJSONArray("booknotes");
        //点评
        JSONArray jsonArrayIdea = jsonObject.optJSONArray("bookScaleNotes");

        // 删除列表
        delList = jsonObject.optJSONArray("delList");

        // fillBookBase throws on a null bookbase, so a payload without that section stops before
        // any merge runs.
        fillBookBase(book_rowids, jsonBook);
        mergeBookMarks(jsonArrayMark);
        mergeHighLights(jsonArrayHigh);
        mergeIdeas(jsonArrayIdea);
    }
}
