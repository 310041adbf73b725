package com.torbedor.iReader.JNI.ui;

/**
 * What the info bars of a page show, filled by the engine.
 */
public class JNIInformation {
    public String mBookName;
    public String mChapName;
    /** Page number in the chapter; -1, -2 and -3 mark pages without a number. */
    public int mPageIndex;
    public int mPageCount;
    public float mReadPercent;
    public float mPowerPercent;
    public int mPageColor;
    /**
     * Kept as text, as onLoadInformationIdeaCountEvent returns a String.
     */
    public String mIdeaCount;
}
