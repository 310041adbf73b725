package com.torbedor.iReader.read.history.model;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * One row of the reading history: what was read (book, album, short drama or cartoon), where the
 * reader stopped and when. uiType tells the history list how to show the row: 3 an item,
 * 4 a section header (bookName holds the header text), 5 the "no more" row. As a book event it
 * carries the exposure data of its row.
 */
public class ReadHistoryModel extends BookEvent {

    /** Types up to this one are books. */
    public static final int TYPE_BOOK_MAX = 25;
    /** An audio book (ting) or album, opened in the player (request type 26). */
    public static final int TYPE_TING_ALBUM = 26;
    public static final int TYPE_CARTOON = 28;
    public static final int TYPE_IXDATRA = 31;

    public String userId;
    public String bookId;
    public String bookName;
    public String bookPinYin;
    public String bookPinYinAll;
    public String bookPath;
    public String bookAuthor;
    public int type;
    public String chapterName;
    public long updateTime;
    public String readposition;
    public int chapIndex;
    public float percent;
    /** "true" when the book was last listened to (TTS), else "false". */
    public String isLastReadStatusTTS = "false";
    public int mTotalChapterCount;

    public int uiType;
    /** Section (day) text of the row in the list. */
    public String position;
    /** True while the book is being downloaded to the shelf from the history. */
    public boolean isDowning;
    private String showLocation;
    /** Exposure event name of a short-drama row ("" for the default book exposure). */
    private String event_type = "";
    /** The history tab the row was shown on, reported with the short-drama exposure. */
    private String searchWord = "";

    public ReadHistoryModel() {
    }

    /** A row for an audio chapter listened to whose book is not on the shelf. */
    public ReadHistoryModel(ChapterBean chapter, String bookName) {
        // This row has no bookPath or readposition, and its TTS flag stays "false".
        userId = PluginRely.getUserName();
        bookId = String.valueOf(chapter.mBookId);
        this.bookName = bookName;
        type = TYPE_TING_ALBUM;
        chapIndex = chapter.mChapterId;
        chapterName = chapter.mChapterName;
        percent = chapter.percent;
        // The row's time is when the model was created, not when reading stopped.
        updateTime = System.currentTimeMillis();
        makePinYin();
    }

    public static ReadHistoryModel create(BookItem book) {
        // Uses the book's own type.
        return create(book, book.mType);
    }

    public static ReadHistoryModel create(BookItem book, int type) {
        // Marks the row as read, not listened to.
        return create(book, type, "false");
    }

    /** The row for the book as it is read now. */
    public static ReadHistoryModel create(BookItem book, int type, String isLastReadStatusTTS) {
        ReadHistoryModel model = new ReadHistoryModel();
        model.userId = PluginRely.getUserName();
        model.bookId = String.valueOf(book.mBookID);
        model.bookName = book.mName;
        model.bookPath = book.mFile;
        model.bookAuthor = book.mAuthor;
        model.type = type;
        model.chapterName = book.mCurChapName;
        model.chapIndex = book.mCurChapIndex;
        model.readposition = book.mReadPosition;
        model.percent = book.mReadPercent;
        model.isLastReadStatusTTS = isLastReadStatusTTS;
        model.mTotalChapterCount = book.mTotalChapCount;
        model.updateTime = System.currentTimeMillis();
        model.makePinYin();
        return model;
    }

    /** Key of the row: one row per user and book. */
    public String makeUniqueId() {
        // Type is part of the key, so the same book under two types gives two rows. A null userId
        // or bookId appears as "null" in the key.
        return userId + "_" + bookId + "_" + type;
    }

    public void makePinYin() {
        if (TextUtils.isEmpty(bookName)) {
            bookPinYin = "";
            bookPinYinAll = "";
            return;
        }
        // bookPinYin keeps only the first character of the full pinyin. A null result gives empty
        // strings.
        String pinYin = core.getPinYinStr(bookName);
        bookPinYinAll = pinYin == null ? "" : pinYin;
        bookPinYin = bookPinYinAll.length() > 0 ? bookPinYinAll.substring(0, 1) : "";
    }

    public int getBookIdInt() {
        try {
            // A null or non-numeric bookId gives 0.
            return Integer.parseInt(bookId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isTingOrAlbum() {
        return type == TYPE_TING_ALBUM;
    }

    public boolean isIxdaTra() {
        return type == TYPE_IXDATRA;
    }

    public boolean isListenAndRead() {
        return "true".equals(isLastReadStatusTTS);
    }

    public boolean isExistInBookshelf() {
        int id = getBookIdInt();
        // Ids of 0 or less, unparsable ones included, are never looked up and count as not on the
        // shelf.
        return id > 0 && DBAdapter.getInstance().queryIsExistInBookshelf(id);
    }

    /** What the row says about the progress: the chapter reached. */
    public String getHistoryDesc() {
        return chapterName == null ? "" : chapterName;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    @Override
    public String toString() {
        return "ReadHistoryModel{bookId=" + bookId + ", bookName=" + bookName + ", type=" + type
                + ", chapIndex=" + chapIndex + ", readposition=" + readposition + ", percent=" + percent + "}";
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }
}
