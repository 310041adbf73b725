package com.torbedor.iReader.cloud3.vo;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;

/**
 * An entry of the cloud shelf: the base of the cloud books, albums and reserved books that the
 * cloud lists show, and the detail of a cloud book as CloudBookHelper.parseCloudBook reads it.
 */
public class CloudBookInfo extends BookEvent {

    // ---- the detail of a cloud book ----
    public String bookId;
    public String name;
    public String author;
    public int type;
    public String downloadUrl;
    public String suffix;
    public int version;
    /**
     * Stays true unless the detail sets it.
     */
    public boolean drmAuth = true;
    public int noteCount;
    /**
     * Both default to 1 when the detail leaves them unset.
     */
    public int chapterId = 1;
    public int startIndex = 1;
    public boolean isSerialEpub;
    public BookCatalog catalog;
    /** Milliseconds. */
    public long updateTime;

    // ---- the row of a cloud list ----
    public int mResType;
    public boolean mSelect;
    public boolean mIsInBookShelf;
    /** The download status of the book's file (Download.STATUS_*). */
    public int mDownStatus;

    private String mBookName;
    private String mFilePath;
    private String mPinYin;
    private String mPinYinAll;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return mBookName != null ? mBookName : name;
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
        // Clearing the cached pinyin makes getPinYin compute it again from the new name.
        // mPinYinAll is left as it is.
        mPinYin = null;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    /** The time the list sorts by, newest first. */
    public long getTime() {
        return updateTime;
    }

    /** The pinyin the list sorts by. */
    public String getPinYin() {
        // Computed once and then cached. An empty result counts as not computed, so a name whose
        // pinyin is empty is converted again on every call.
        if (TextUtils.isEmpty(mPinYin)) {
            String bookName = getBookName();
            mPinYin = bookName == null ? "" : core.getPinYinStr(bookName);
            // A null name or a null result becomes "", so sorting never meets null.
            if (mPinYin == null) {
                mPinYin = "";
            }
        }
        return mPinYin;
    }

    /** The full pinyin the search matches. */
    public String getPinYinALL() {
        if (TextUtils.isEmpty(mPinYinAll)) {
            // Cached like getPinYin. setPinYinAll can give it in advance, and an empty value is
            // computed again.
            mPinYinAll = SearchLocalBookUtil.getPinYin(getBookName());
        }
        return mPinYinAll;
    }

    public void setPinYinAll(String pinYinAll) {
        mPinYinAll = pinYinAll;
    }
}
