package com.torbedor.iReader.read.TtsNew;

import android.util.Pair;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.listener.TTSEntryCallback;

import java.util.LinkedHashMap;

/**
 * The state of one listening session: the book opened for it, where listening started and where it
 * is now, the sentence marked on the page, and the progress through the text loaded around the
 * current position.
 */
public class TTSData {

    /**
     * The text loaded around the current position: each fragment by the hash of its start
     * position, with its character offset; mLen characters in all, lasting mDuration ms.
     */
    public class ProgressData {
        /**
         * Insertion order is kept, so iteration follows the order the fragments were loaded in.
         */
        public LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>> mMap = new LinkedHashMap<>();
        public int mLen;
        public int mDuration;
        /**
         * Position of playback within mLen characters and mDuration ms.
         */
        public int mCurtCharIndex;
        public int mCurtDuration;
    }

    public TTSSaveBean mOpenBean;
    public BaseBook mBook;
    public TTSEntryCallback mEntryCallback;
    public ProgressData mProgressData;
    public String mMarkStartPosition;
    public String mMarkEndPosition;
    public boolean isFirstOpen;
    public long lastOpenTimeStamp;

    private String mStartPos;
    private String mCurtPos;
    /**
     * Both indices stay -1 until the three-argument setCurtPos sets them.
     */
    private int mCurtChapterIndex = -1;
    private int mCurtCatalogIndex = -1;
    private String mStartPositionRealTime;
    private float mProgressRealTime;

    public TTSSaveBean getOpenBean() {
        return mOpenBean;
    }

    public void setOpenBean(TTSSaveBean openBean) {
        mOpenBean = openBean;
    }

    public String getStartPos() {
        return mStartPos;
    }

    /**
     * The first start also becomes the current position. Later starts leave an existing current
     * position alone.
     */
    public void setStartPos(String startPos) {
        mStartPos = startPos;
        if (mCurtPos == null) {
            mCurtPos = startPos;
        }
    }

    public String getCurtPos() {
        // Before any move, the current position is the start.
        return mCurtPos != null ? mCurtPos : mStartPos;
    }

    /**
     * This overload leaves the chapter and catalog indices unchanged.
     */
    public void setCurtPos(String curtPos) {
        mCurtPos = curtPos;
    }

    public void setCurtPos(String curtPos, int chapterIndex, int catalogIndex) {
        mCurtPos = curtPos;
        mCurtChapterIndex = chapterIndex;
        mCurtCatalogIndex = catalogIndex;
    }

    public int getCurtChapterIndex() {
        return mCurtChapterIndex;
    }

    /** Catalog index of the current position; -1 before listening has moved. */
    public int getCurtCatalogIndex() {
        return mCurtCatalogIndex;
    }

    /** Catalog index of the current position, or of the saved one (the bean's is one-based) at first. */
    public int getCurtCatalogIndexNew() {
        if (mCurtCatalogIndex >= 0) {
            return mCurtCatalogIndex;
        }
        // A saved chapter of 3 gives catalog index 2. A missing bean, or a saved 0, gives 0.
        return mOpenBean == null ? 0 : Math.max(0, mOpenBean.getCurChapterIndex() - 1);
    }

    /** Start of the sentence being spoken and how far into it (0 to 1). */
    public void setStartPositionRealTime(String position, float progress) {
        mStartPositionRealTime = position;
        mProgressRealTime = progress;
    }

    public String getStartPositionRealTime() {
        return mStartPositionRealTime;
    }

    public float getProgressRealTime() {
        return mProgressRealTime;
    }
}
