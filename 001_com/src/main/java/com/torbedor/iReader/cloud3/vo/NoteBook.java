package com.torbedor.iReader.cloud3.vo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A book of the cloud note list: its marks, notes and read position. The keys are the ones
 * UploadBookRequest sends for the book.
 */
public class NoteBook implements Serializable {
    /** The book's cloud id ("bookid"). */
    public String mUnique;
    public String mBookName;
    public int mBookType;
    public String mReadpostion;
    public float mReadpercent;
    /** Milliseconds. */
    public long mLastUpdateTime;
    public int mMarknums;
    public int mNotenums;
    public int mScaleNotenums;
    /** Marks, notes and scale notes together; a book with none is not listed. */
    public int mTotalNoteNum;
    /** The note list may be edited. */
    public boolean mEdit;

    public void parser(JSONObject json) {
        // A null answer leaves every field as it was.
        if (json == null) {
            return;
        }
        // Each opt call falls back to the current value, so a missing key keeps the earlier value.
        mUnique = json.optString("bookid", mUnique);
        mBookName = json.optString("name", mBookName);
        mBookType = json.optInt("type", mBookType);
        mReadpostion = json.optString("readpostion", mReadpostion);
        // optDouble gives a double; the cast narrows it to float.
        mReadpercent = (float) json.optDouble("readpercent", mReadpercent);
        mLastUpdateTime = json.optLong("updatetime", mLastUpdateTime);
        mMarknums = json.optInt("marknum", mMarknums);
        mNotenums = json.optInt("notenum", mNotenums);
        mScaleNotenums = json.optInt("noteScaleNum", mScaleNotenums);
        // Computed again on each parse, e.g. 2 marks + 3 notes + 1 scale note = 6.
        mTotalNoteNum = mMarknums + mNotenums + mScaleNotenums;
    }
}
