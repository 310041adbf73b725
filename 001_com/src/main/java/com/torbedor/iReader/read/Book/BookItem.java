/*
 * Plain data record for one shelf book, with public fields matching what the database stores and
 * read across the reader. The file-path constructor marks the record unsaved with id -1 and
 * derives the display name from the file name; the pinyin getters fill their fields lazily from
 * the name on first use.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.tools.LOG;

import java.util.Calendar;

public class BookItem {
    public long mID;
    public long mLastDate;
    public long mLastUpdateDate;
    public String mLastUploadDate;
    public String mLastRestoreDate;
    public String mISBN;
    public String mName;
    public String mAuthor;
    public String mFile;
    public String mCoverPath;
    public String mReadPosition;
    public String mReadSumary;
    /**
     * Default shelf class; BaseBook replaces it with the configured current class for new records.
     */
    public String mClass = "书架";
    public String mPinYin;
    public String mPinYinAll;
    public String mTags;
    public float mReadPercent;
    public float mReadOffsetX;
    public float mReadOffsetY;
    public String mCurChapName;
    public String mPublisher;
    public String mPicUrl;
    public int mResourceId;
    public String mResourceName;
    public int mResourceType;
    public int mResourceVersion;
    public String mDownUrl;
    public int mRealChapId;
    public int mNewChapCount;
    public int mTotalChapCount;
    public int mReadZoom;
    public String mLastPageTitle;
    public int mBookID;
    public int mCurChapIndex;
    public String mDRMToken;
    public int mDownStatus;//存放下载状态
    public int mChapterCount;
    public int mHasShowFirstCoin;
    public boolean mIsDeleteable;
    public int mBookNoteNum = 0;  //书籍的笔记数
    public int mBookMarkNum = 0;  //书籍的书签数

    public int mReadTotalTime;  //书籍阅读总时长
    public long mReadTime;  //阅读时长
    public int mBookOverStatus;  //书籍完结状态
    public String mIsLastReadStatusTTS;
    public int mDownTotalSize;  //书籍总下载大小
    public int mShelfOrderWeight;  //书架自定义排序权重
    public int mAutoOrder;
    public boolean mIsUserDefCover;  //用户自定义封面
    public boolean mShelfHide;
    public int mBookCloudStatus = 0; //云书架状态
    public int mHasRead = 0; // 是否已阅读

    public int mType;
    public int mBookSrc;
    public String mCharset;

    public BookItem() {
    }

    public BookItem(String file) {
        // -1 marks a record not yet inserted; BaseBook overwrites it with the id the insert
        // returns.
        mID = -1;
        setFileName(file);
    }

    public final void setLastDate() {
        Calendar calendar = Calendar.getInstance();
        mLastDate = calendar.getTimeInMillis();
    }

    public String getPinYin() {
        // Computed once from the name through the engine; a null name leaves the field as it was,
        // and an empty value counts as missing and is recomputed.
        if (mPinYin == null || mPinYin.equals("")) {
            LOG.I("LOG", "getPinYin:" + mPinYin);
            if (mName != null) {
                mPinYin = core.getPinYinStr(mName);
            }
        }
        return mPinYin;
    }

    public String getPinYinALL() {
        try {
            // Any exception from the lookup is swallowed, so the result can stay null or empty.
            if (mPinYinAll == null || mPinYinAll.equals("")) {
                mPinYinAll = SearchLocalBookUtil.getPinYin(mName);
            }
        } catch (Exception e) {
            //Ignore
        }
        return mPinYinAll;
    }

    public void setFileName(String fileName) {
        mFile = fileName;
        String temp;
        // Takes the part after the last '/', then drops the last extension: "/books/a.b.txt"
        // becomes "a.b"; a path without '/' is used whole.
        int pos = mFile.lastIndexOf('/');
        if (-1 != pos) {
            temp = mFile.substring(pos + 1, mFile.length());
        } else {
            temp = mFile;
        }
        pos = temp.lastIndexOf(".");
        if (-1 != pos) {
            temp = temp.substring(0, pos);
        }
        // Title marks are then trimmed, so "/books/《ABC》.txt" yields the name "ABC".
        temp = replaceBookTitle(temp);
        mName = temp;
    }

    // 书名中去掉《》
    public String replaceBookTitle(String title) {
        String fistLabel = "《";
        String secondLabel = "》";
        // Uses the first opening mark and the last closing mark, so "x《A》y《B》z" becomes "A》y《B"; a
        // title without both marks in that order is returned unchanged.
        int firstIndex = title.indexOf(fistLabel);
        int secondIndex = title.lastIndexOf(secondLabel);
        if (firstIndex != -1 &&
                secondIndex != -1 && firstIndex < secondIndex) {
            if (firstIndex + 1 <= title.length()) {
                title = title.substring(firstIndex + 1, secondIndex);
            }
        }

        return title;
    }

    public String toJson() {
        return JsonUtil.toJson(this);
    }

    public boolean isCartoon() {
        return mResourceType == 2;
    }

    public boolean isMagazine() {
        return mResourceType == 1;
    }

    public boolean isEnd() {
        return mBookOverStatus ==1;
    }
}
