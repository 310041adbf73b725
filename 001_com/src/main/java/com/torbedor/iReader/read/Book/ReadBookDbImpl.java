/*
 * Backs a book that is drawn by a native layout core (mCore) and stores reading progress,
 * bookmarks, highlights and percent ideas in local databases. Chapter queries read the core's
 * catalog. setReadOffset copies the core's current position into mBookItem and persists it, either
 * on a TaskExecutor thread or inline, depending on an A/B result. Opening runs in a set order:
 * openBookInternal installs the chapter patch callback before the base open, then isEncrypted
 * refreshes metadata, inserts cover pages, loads recommendations, records the start position and
 * opens the core at mReadPosition. A new highlight is written to the database first, then drawn by
 * the core, and any highlights the core merged are folded into it.
 */
package com.torbedor.iReader.read.Book;

import android.database.Cursor;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.highlight.MarkResult;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.idea.IdeaExtra;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.util.ChapterEndAdProvider;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.net.httpserver.IHttpStream;

import app.cloud.CloudBookHelper;
import app.cloud.CloudSync;
import app.idea.PercentIdeaDao;
import app.idea.ParagraphIdeaDao;
import app.readhistory.ReadHistoryDbAdapter;
import book.recommend.BookRecommendManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Abstract base whose subclasses supply getRecommendList and inherit the core-backed chapter,
 * bookmark, idea and progress handling below; most queries return a neutral value (-1, 0, "" or
 * false) when mCore is null.
 */
public abstract class ReadBookDbImpl extends BaseBook {
    /**
     * Created lazily by loadRecommend and kept for the life of this book object, so the position
     * listener is registered only once.
     */
    protected BookRecommendManager recommendHelper;
    /**
     * Created in openBookInternal only for layout cores and reused on later opens;
     * clearPatchCallback drops it, so the next open builds a new one.
     */
    protected ChapterEndAdProvider patchCallback;

    protected ReadBookDbImpl(String filePath) {
        super(filePath);
    }

    /**
     * Returns the core's current catalog item id shifted to start at 1, or -1 when there is no
     * core or the current item is not a ChapterItem; for example, id 0 gives 1.
     */
    public int getCurChapterIndex() {
        if (mCore == null) {
            return -1;
        }

        Object obj = mCore.getCatalogItemCur();

        if (obj != null && obj instanceof ChapterItem) {
            ChapterItem cItem = (ChapterItem) obj;
            return cItem.getId() + 1;// 将chapterId 从0开始转换为从1开始
        }

        return -1;
    }


    public String getCurChapterName() {
        if (mCore == null) {
            return "";
        }

        Object obj = mCore.getCatalogItemCur();

        if (obj != null && obj instanceof ChapterItem) {
            ChapterItem cItem = (ChapterItem) obj;
            return cItem.getName();
        }

        return "";
    }

    /**
     * Adds one more to the already 1-based getCurChapterIndex, so core id 0 gives 1 and then 2
     * here; -1 is passed through unchanged so callers can still detect the no-chapter case.
     */
    public int getDisplayChapterIndex() {
        int curChapterIndex = getCurChapterIndex();
        if (curChapterIndex == -1) {
            return curChapterIndex;
        }
        return curChapterIndex + 1;
    }

    @Override
    public int getChapterCount() {

        if (mCore == null) {
            return 0;
        }

        int ret = mCore.getCatalogCount();
        return ret;
    }

    /**
     * Looks up the catalog by the 1-based value from getCurChapterIndex, so a current id of 3
     * queries position 4, whereas loadChapters walks positions from 0; returns "" without a core,
     * for a -1 index result that is not a ChapterItem, or for any other non-chapter item.
     */
    public String getChapterNameByPosition() {
        if (mCore == null) {
            return "";
        }
        Object obj = mCore.getCatalogItemByPositon(getCurChapterIndex());

        if (obj != null && obj instanceof ChapterItem) {
            ChapterItem cItem = (ChapterItem) obj;
            return cItem.getName();
        }

        return "";
    }

    @Override
    public ArrayList<BookMark> getBookMarks() {
        // Reads the bookmarks stored for this book's database row id (mBookItem.mID).
        return DBAdapter.getInstance().queryBookMarksA(mBookItem.mID);
    }

    @Override
    public String getBookTitle() {
        return null;
    }

    @Override
    public ArrayList<ChapterItem> loadChapters(boolean forceload) {
        if (mChapters == null) {
            mChapters = new ArrayList<ChapterItem>();
            if (mCore != null) {
                int size = mCore.getCatalogCount();
                for (int i = 0; i < size; i++) {
                    // Each catalog entry is cast to ChapterItem, so a catalog item of another type
                    // would throw here.
                    mChapters.add((ChapterItem) mCore
                            .getCatalogItemByPositon(i));
                }
            }
        }
        return mChapters;
    }

    @Override
    public Positon parsePosition(String position) {
        return null;
    }

    @Override
    public void scrollTo(Object position, float x, float y) {

    }

    @Override
    public IHttpStream getHttpStream() {
        return null;
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    /**
     * Subclasses override this to feed book ids into BookRecommendManager; null is passed through
     * as is.
     */
    protected ArrayList<String> getRecommendList() {
        return null;
    }

    /**
     * Runs just before the core opens at mReadPosition: that position is kept as the one this
     * reading started at.
     */
    protected void prepareOpen() {
        // A null read position is stored as an empty string, so the start position is never null.
        setStartPosition(mReadPosition == null ? "" : mReadPosition);
    }

    /**
     * Runs only when the book reports itself prepared and is backed by a layout core; any
     * exception from the recommendation manager is printed and does not stop opening.
     */
    protected void loadRecommend() {
        boolean isPrepare = isPrepared();
        if (isPrepare && isLayoutCore()) {
            try {
                if(recommendHelper == null) {
                    recommendHelper = new BookRecommendManager();
                    recommendHelper.setListener(new BookRecommendManager.ReadPositionListener() {
                        @Override
                        public void onPosition(String position, int firstVisiblePage, int lastVisiblePage) {
                            // The listener can fire after the core is released, so the null check
                            // keeps late callbacks from reaching a missing core.
                            if(mCore != null) {
                                mCore.insertRecomend(position, firstVisiblePage, lastVisiblePage);
                            }
                        }
                    });
                }
                // Rerun on every call with the current book item, recommendation list and chapter
                // count, so the manager sees the newest catalog size.
                recommendHelper.updateRecommend(mBookItem, getRecommendList(), getChapterCount());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isChapterReady() {
        return true;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    /**
     * Scans the ads on the current page of the layout core; returns false when there is no layout
     * core or the list is empty.
     */
    public boolean hasChapterEndAd(){
        boolean flag = false;
        LayoutCore layoutCore = getLayoutCore();
        if(layoutCore != null){
            JNIAdItem[] adList = getLayoutCore().getCurtPageAdList();
            if(!Util.isEmpty(adList)){
                for(JNIAdItem jniAdItem : adList){
                    // 1011: 章末广告
                    if(jniAdItem.adId == 1011){
                        return true;
                    }
                }
            }
        }
        return flag;
    }

    public void clearPatchCallback(){
        // After this the next openBookInternal call creates a fresh ChapterEndAdProvider.
        patchCallback = null;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public boolean isPaginated() {
        return false;
    }

    @Override
    public boolean isTextOnly() {
        return false;
    }

    @Override
    public String getChapterTitle(String title) {
        return null;
    }

    @Override
    public int getLayoutVersion() {
        return 0;
    }

    @Override
    public boolean addPositionMark(String mark, float left, float top) {
        if (mCore == null) {
            return false;
        }
        String curPos = mCore.getPosition();
        if (curPos == null) {
            return false;
        }

        BookMark pm = new BookMark();
        pm.mPositon = curPos;
        pm.mPercent = mCore.getPositionPercent();
        pm.mBookID = mBookItem.mID;
        // The summary is the text at the position, cut to at most 50 characters by
        // Util.getMaxLenStr.
        pm.mSummary = Util.getMaxLenStr(mCore.getPositionContent(), 50);
        pm.mDate = System.currentTimeMillis();

        return (DBAdapter.getInstance().insertBookMark(pm) != -1);
    }

    @Override
    public boolean addBookMark(BookMark pm) {
        // Deletes the bookmark row whose id is pm.mID and returns the adapter's result; nothing is
        // inserted.
        return DBAdapter.getInstance().deleteBookMark(pm.mID);

    }

    @Override
    public boolean addBookMarks(ArrayList<BookMark> list) {
        // Deletes every bookmark in the list through one adapter call and returns its result.
        return DBAdapter.getInstance().deleteBookMarks(list);
    }

    @Override
    public boolean removePositionMark(String mark, float left, float top) {
        if (mCore == null) {
            return false;
        }
        String curPos = mCore.getPosition();
        if (curPos == null) {
            return true;
        }

        BookMark pm = new BookMark();
        pm.mPositon = curPos;
        pm.mBookID = mBookItem.mID;

        return DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(pm.mBookID, pm.mPositon);
    }

    @Override
    public boolean isCached() {
        // Reports whether the book property allows simplified/traditional conversion; with no
        // property loaded yet it answers true.
        return mBookProperty == null ? true : mBookProperty.canFanjianConversion();
    }

    @Override
    public boolean isOpenOk() {
        // Reports whether the book property allows text to speech; true when no property is
        // loaded.
        return mBookProperty == null ? true : mBookProperty.canTextToSpeach();
    }

    @Override
    public void close() {

        if(mCore == null){
            return;
        }
        mCore.clearHighlightItems();
    }

    @Override
    public void setReadOffset(float offset, float rate) {
        // Stored as the string "true" or "false" because the book item field is text.
        mBookItem.mIsLastReadStatusTTS = TTSEntryUtils.isCurrentBookInReadAndListenMode(mBookItem.mFile,mBookItem.mBookID)? "true":"false";
        if (mCore != null && mCore.isBookOpened()) {
            String pos ;
            // On an inserted patch page the core's own position belongs to the patch, so the
            // position of the content the patch targets is saved instead.
            if(mCore.isPatchPageCur()){
                pos = mCore.getAdPatchTargetStartPosition();
            }else{
                pos = mCore.getPosition();
            }
            // Returning here also skips the read time update and saveBookRecord below.
            if(pos == null){
                return;
            }

            // When the page shows a chapter-end ad and the ad setting is on, progress is saved at
            // the start of the chapter: createPosition gets getCurChapterIndex() with offset 0,
            // and the chapter name and index come from the position-based lookups.
            if (hasChapterEndAd() && AdUtil.isChapterEndAddChapterRecBook()) {
                pos = core.createPosition(getCurChapterIndex(), 0, false);
                mBookItem.mReadPosition = pos;
                mBookItem.mReadPercent = mCore.getPositionPercent();
                mBookItem.mTotalChapCount = mCore.getCatalogCount();
                mBookItem.mCurChapName = getChapterNameByPosition();
                mBookItem.mCurChapIndex = getDisplayChapterIndex();
            } else {
                mBookItem.mReadPosition = pos;
                mBookItem.mReadPercent = mCore.getPositionPercent();
                mBookItem.mTotalChapCount = mCore.getCatalogCount();
                mBookItem.mCurChapName = getCurChapterName();
                mBookItem.mCurChapIndex = getCurChapterIndex();
            }
            // Runs only when the core has an open book; without one, the history row is skipped
            // but the read time and book record are still saved below.
            DBAdapter.getInstance().insertBookReadHistory(mBookItem);
        }
        mBookItem.mReadTime = System.currentTimeMillis();
        // isOpen() picks a background TaskExecutor thread; otherwise the record is written on the
        // calling thread before this method returns.
        if (isOpen()) {
            TaskExecutor.execute(() -> {
                saveBookRecord();
            });
        } else {
            saveBookRecord();
        }
    }

    /**
     * Writes the read history model, then inserts the book if it has no database id (-1), or marks
     * it read and updates it; with time sorting on, the book is also moved to the front of the
     * shelf order.
     */
    private void saveBookRecord() {
        {
            ReadHistoryDbAdapter.getInstance().updateModel(ReadHistoryModel.create(mBookItem, mBookItem.mType,
                    TTSEntryUtils.isCurrentBookIsInTTS(mBookItem.mFile, mBookItem.mBookID) ? "true" : "false"));
            if (mBookItem.mID == -1) {
                DBAdapter.getInstance().insertBook(mBookItem);
            } else {
                mBookItem.mHasRead = 1;
                DBAdapter.getInstance().updateBook(mBookItem);
                if (BookSHUtil.isTimeSort()) {
                    DBAdapter.getInstance().pushBookToFirstOrder(mBookItem.mID);
                }
            }
        }
    }


    /**
     * True when the A/B result is empty or "0", false for any other value, and false if reading
     * the result throws anything.
     */
    public static boolean isOpen() {
        boolean isOpen = false;
        try {
            String result = ABTestUtil.getAbResult("f_E6FB454E426E463E94F4827D27F7CEDD");
            LOG.I("Book_TEXT", "updateReadHistory isOpen" + result);
            if (TextUtils.isEmpty(result) || TextUtils.equals(result, "0")) {
                isOpen = true;
            } else {
                isOpen = false;
            }
        } catch (Throwable e) {
            isOpen = false;
        }
        return isOpen;
    }


    @Override
    public ArrayList<LocalIdeaBean> getIdeas() {
        ArrayList<LocalIdeaBean> list = new ArrayList<>();
        ArrayList<BookHighLight> listH = DBAdapter.getInstance().queryHighLightsList(mBookItem.mID);
        if (listH != null) {
            list.addAll(listH);
        }
        ArrayList<PercentIdeaBean> listP = PercentIdeaDao.getInstance().listByBookId(mBookItem.mID);
        if (listP != null) {
            list.addAll(listP);
        }
        Collections.sort(list, CloudBookHelper.ideaStyleComparator());
        if (list.size() > 0) {
            for (LocalIdeaBean idea : list) {
                idea.remarkSimpleFormat = ZyEditorHelper.fromHtmlOnlyHandleEmot(idea.remark);
            }
        }
        return list;
    }

    @Override
    public boolean isEncrypted() {
        if (mCore == null) {
            return false;
        }
        // The freshly read property replaces mBookProperty, which isCached and isOpenOk then read.
        mBookProperty = getBookProperty();
        if (mBookProperty != null) {
            mBookItem.mAuthor = mBookProperty.getBookAuthor();
            mBookItem.mName = mBookProperty.getBookName();
            mBookItem.mBookID = mBookProperty.getBookId();
            mBookItem.mType = mBookProperty.getBookType();
            DBAdapter.getInstance().updateBook(mBookItem);
        }

        mCore.insertCover(1, PATH.getCoverDir() + "copyright.xhtml");
        mCore.insertCover(2, PATH.getCoverDir() + "copyright.xhtml");
        loadRecommend();
        // Must come before openPosition so the start position recorded is the one the core is
        // asked to open.
        prepareOpen();
        if (mCore.openPosition(mReadPosition, mIsRestored)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int openBookInternal() {
        try {
            if (isLayoutCore()) {
                if (patchCallback == null) {
                    patchCallback = new ChapterEndAdProvider();
                }
                mCore.setChapterPatchLoadCallback(patchCallback);
            }
        }catch (Throwable e){
            LOG.e(e);
        }
        int result = super.openBookInternal();
        // patchCallback is only created inside the isLayoutCore branch. If that branch was skipped
        // or threw first, it may be null here.
        if (patchCallback != null) {
            patchCallback.cleanChapDirIfStale();
        }
        // A book without a stored cover path gets the derived cover file path, but only if that
        // file already exists on disk.
        if (mBookItem.mCoverPath == null) {
            String coverPath = PATH.getCoverPathName(mBookItem.mFile);
            File fC = new File(coverPath);
            if (fC.exists()) {
                mBookItem.mCoverPath = coverPath;
            }
        }
        return result;
    }

    @Override
    public int getCurChapIndex() {
        if (mCore == null) {
            return 0;
        }
        int index = super.getCurChapIndex();
        if (mCore.getBookInfo() != null) {
            // 5 与 24 类型的书需将章节序号转换为目录序号
            if (mCore.getBookInfo().mBookType == 5 || mCore.getBookInfo().mBookType == 24) {
                index = mCore.getChapterCatalogIndex(index);
                if (index < 0) {
                    return 0;
                }
            }
        }
        return index;
    }

    @Override
    public void updateIdea(LocalIdeaBean idea, String remark) {
        if (idea != null) {
            if (idea instanceof BookHighLight && mCore != null) {
                BookHighLight hi = (BookHighLight) idea;
                // The type is read before the remark changes and read again after, so the core
                // receives both the old and the new type of the edited highlight.
                int oType = hi.getType();
                idea.remark = remark;
                // A blank remark gives an empty simple format rather than being parsed.
                idea.remarkSimpleFormat = StringUtil.isBlank(remark) ? "" : ZyEditorHelper.fromHtmlOnlyHandleEmot(idea.remark);
                DBAdapter.getInstance().updateHighLight(hi);
                mCore.editHighlightItem(idea.id, oType, hi.getType());
            } else {
                idea.style = System.currentTimeMillis();
                idea.remark = remark;
                idea.remarkSimpleFormat = StringUtil.isBlank(remark) ? "" : ZyEditorHelper.fromHtmlOnlyHandleEmot(idea.remark);
                PercentIdeaDao.getInstance().update((PercentIdeaBean) idea);
            }
        }
    }

    @Override
    public void addIdea(LocalIdeaBean idea) {
        if (idea != null && mCore != null) {
            if (idea instanceof BookHighLight) {
                DBAdapter.getInstance().deleteHighLight(idea.id);
                mCore.deleteHighlightItem(idea.id, ((BookHighLight) idea).getType());
            } else {
                PercentIdeaDao.getInstance().delete((PercentIdeaBean) idea);
            }
            // The idea callback is held by reference; when it is unset or already cleared, only
            // the local deletion above happens.
            if (mIdeaCallbackRef != null && mIdeaCallbackRef.get() != null) {
                if (idea instanceof BookHighLight) {
                    mIdeaCallbackRef.get().deleteHighLight((BookHighLight) idea);
                } else if (idea instanceof PercentIdeaBean) {
                    mIdeaCallbackRef.get().deletePercentIdea((PercentIdeaBean) idea);
                }
                if (!idea.isPrivate()) {
                    // The idea is also removed from the idea callback only when it is not private
                    // and still flagged for upload.
                    if (idea.needUpload) {
                        mIdeaCallbackRef.get().deleteIdea(idea, false, null);
                    }
                }
                //点看主动调用刷新百分比
                if (idea instanceof PercentIdeaBean && getLayoutCore() != null) {
                    getLayoutCore().onRefreshInfobar();
                }
            }
        }
    }

    @Override
    public void reloadBook() {
        long[] ids = mCore.deleteHighlightOverlap(0);
        if (ids != null && ids.length > 0) {
            String bookId = CloudBookHelper.getBookKey(getBookItem());
            if (!StringUtil.isEmpty(bookId)) {
                ArrayList<String> paragraphUniques = new ArrayList<String>();
                // The uniquecheck values are read before the rows are deleted, because the query
                // would find nothing afterwards; they are then handed to CloudSync for this book
                // key.
                Cursor cursor = DBAdapter.getInstance().queryHighLightByKeyIds(ids);
                while (cursor.moveToNext()) {
                    String paragraphUnique = cursor.getString(cursor.getColumnIndex("uniquecheck"));
                    paragraphUniques.add(paragraphUnique);
                }
                for (int i = 0; i < ids.length; i++) {
                    DBAdapter.getInstance().deleteHighLight(ids[i]);
                }
                CloudSync.getInstance().cacheIfAutoCloud(2, bookId, paragraphUniques);
            }
        }
        ids = mCore.deleteHighlightOverlap(1);
        if (ids != null && ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                DBAdapter.getInstance().deleteHighLight(ids[i]);
                if (mIdeaCallbackRef != null && mIdeaCallbackRef.get() != null) {
                    final BookHighLight highLight = mIdeaCallbackRef.get().getHighLightById(ids[i]);
                    if (highLight != null) {
                        // The second argument tells the idea callback whether the highlight had no
                        // remark.
                        mIdeaCallbackRef.get().deleteIdea(highLight, TextUtils.isEmpty(highLight.remark), null);
                        mIdeaCallbackRef.get().deleteHighLight(highLight);
                    }
                }
            }
        }
    }

    /**
     * 更新单个划线颜色
     *
     * @param type 颜色
     */
    @Override
    public void updateHighLight2(BookHighLight idea, int type) {
        idea.color = type;
        DBAdapter.getInstance().updateHighLight(idea);
    }

    @Override
    public long createNote(String highlight, int type) {
        BookHighLight idea = createHighLight(highlight, type, true);
        return idea != null ? idea.id : -1L;
    }

    public BookHighLight createHighLight(String remark, int color, boolean strick) {
        // Always passes isPrivate as true, so a merged highlight is saved with a new IdeaExtra.
        return createHighLightWithIdea(remark, color, strick, true);
    }

    @Override
    public ArrayList<BookHighLight> getHighLights() {
        ArrayList<BookHighLight> list = DBAdapter.getInstance().queryHighLightsList(
                mBookItem.mID);
        return list;
    }

    public BookHighLight createHighLightWithIdea(String remark, int color, boolean strick, boolean isPrivate) {
        // Builds a highlight from the core's current selection, saves it, draws it and, if the
        // core merged it with existing highlights, folds their remarks and paragraph idea into it.
        // Returns null only when there is no core; the paragraph idea is inserted in every other
        // case.
        if (mCore == null) {
            return null;
        }
        BookHighLight hi = new BookHighLight();
        hi.bookId = mBookItem.mID;
        hi.positionS = mCore.getHighlightPosition(true);
        hi.positionE = mCore.getHighlightPosition(false);
        hi.summary = mCore.getHighlightContent(-1, 0);
        hi.remark = remark;
        hi.color = color;
        // The unique key combines the book key with the start and end positions through
        // buildTimedKey.
        hi.unique = CloudBookHelper.buildTimedKey(CloudBookHelper.getBookKey(mBookItem), hi.positionS, hi.positionE);
        // The insert id is used as the highlight id; -1 means the insert failed, so the callback
        // and core drawing below are skipped.
        hi.id = DBAdapter.getInstance().insertHighLight(hi);
        hi.mIdea = new ParagraphIdeaBean();
        // The core's chapter index is 0-based; adding 1 stores it 1-based, so chapter index 2 is
        // saved as 3.
        hi.mIdea.chapterId = mCore.getHighlightParagraphChapterIndex() + 1;
        hi.mIdea.paragraphId = mCore.getHighlightParagraphID();
        hi.mIdea.paragraphOffset = mCore.getHighlightParagraphSrcOff();
        hi.mIdea.notesId = hi.id;
        // When the current chapter has no name, a label is formatted from the chapter index plus
        // one.
        hi.mIdea.chapterName = TextUtils.isEmpty(mCore.getChapterNameCur()) ? String.format(APP.getString(R.string.idea_from_chapter), mCore.getChapIndexCur() + 1) : mCore.getChapterNameCur();
        hi.mIdea.noteType = 2;
        if (mIdeaCallbackRef != null && mIdeaCallbackRef.get() != null && hi.id != -1) {
            mIdeaCallbackRef.get().addHighLight(hi);
        }
        // Passed to the core along with the id, type and the value 1 when drawing the highlight.
        int[] strip_type = new int[]{0, 1};
        if (hi.id > 0) {
            MarkResult markResult = new MarkResult();
            mCore.createHighlight(hi.id, hi.getType(),
                    1, strip_type, markResult);
            // When merged, the core returns the ids of the highlights it absorbed; their rows are
            // read, deleted and replaced by this one.
            if (markResult.isMerged()) {
                long[] ids = markResult.getDelItems();
                int originRemark = 0;
                boolean isReplace = false;
                StringBuilder sb = new StringBuilder();
                Cursor cursor = DBAdapter.getInstance().queryHighLightByKeyIds(ids);
                while (cursor.moveToNext()) {
                    String r = cursor.getString(cursor.getColumnIndex("remark"));
                    int type = BookHighLight.getType(r);
                    // Type 1 is treated as a remark-bearing highlight. originRemark keeps only the
                    // value from the last row read, while hasRemark stays true once any row had
                    // one.
                    if (type == 1) {
                        originRemark = 1;
                    } else {
                        originRemark = 0;
                    }
                    if (originRemark != 0) {
                        hi.hasRemark = true;
                        // Remarks of absorbed highlights are collected only when strick is set,
                        // each followed by a newline.
                        if (strick) {
                            sb.append(r).append("\n");
                        }
                    }
                }
                // Removes the newline left after the last collected remark.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                // A paragraph mark id from the core replaces the new paragraph idea with the
                // stored one, with its chapter refreshed to the current 1-based index.
                if (markResult.getParagraphMarkType() != -1) {
                    ParagraphIdeaBean paragraph = ParagraphIdeaDao.getInstance().getByNoteId(markResult.getParagraphMarkID());
                    if (paragraph != null) {
                        paragraph.chapterId = mCore.getHighlightParagraphChapterIndex() + 1;
                        hi.mIdea = paragraph;
                    }
                }
                hi.mIdea.noteType = 1;
                // Each absorbed highlight is deleted from the database and, when the callback
                // knows it, from the callback's ideas and highlight list; if any of them was
                // private, the merged note keeps type 1.
                for (int i = 0; i < ids.length; i++) {
                    DBAdapter.getInstance().deleteHighLight(ids[i]);
                    if (mIdeaCallbackRef != null && mIdeaCallbackRef.get() != null) {
                        final BookHighLight highLight = mIdeaCallbackRef.get().getHighLightById(ids[i]);
                        if (highLight != null) {
                            if (highLight.isPrivate()) {
                                isReplace = true;
                            }
                            mIdeaCallbackRef.get().deleteIdea(highLight, TextUtils.isEmpty(highLight.remark), null);
                            mIdeaCallbackRef.get().deleteHighLight(highLight);
                        }
                    }
                }

                if (isReplace) {
                    hi.mIdea.noteType = 1;
                } else {
                    hi.mIdea.noteType = 2;
                }

                // The new remark is appended straight after the collected remarks, with no
                // separator.
                if (remark != null) {
                    sb.append(remark);
                }

                // Fallback used only when nothing was collected: "" if the last absorbed row had a
                // remark, otherwise null.
                if (originRemark != 0) {
                    remark = "";
                } else {
                    remark = null;
                }

                // The merged highlight takes the span the core reports, so it covers all absorbed
                // highlights.
                hi.positionS = markResult.getMarkPosS();
                hi.positionE = markResult.getMarkPosE();
                hi.summary = mCore.getHighlightContent((int) hi.id, originRemark);
                hi.remark = sb.length() > 0 ? sb.toString() : remark;
                hi.style = System.currentTimeMillis();
                DBAdapter.getInstance().updateHighLight(hi);
                if (mIdeaCallbackRef != null && mIdeaCallbackRef.get() != null) {
                    if (!hi.isPrivate()) {
                        // Non-private merged highlights are saved as ideas; an IdeaExtra is passed
                        // only when the isPrivate argument is true.
                        mIdeaCallbackRef.get().saveIdea(hi, TextUtils.isEmpty(hi.remark), isPrivate ? new IdeaExtra() : null);
                    }
                }
            }
        }
        // Runs for every highlight built here, merged or not, even when the database insert
        // returned -1.
        ParagraphIdeaDao.getInstance().insert(hi.mIdea);
        return hi;
    }

    /**
     * May be null before the first layout-core open or after clearPatchCallback.
     */
    public ChapterEndAdProvider getPatchCallback() {
        return patchCallback;
    }
}
