package com.torbedor.iReader.JNI.highlight;

/**
 * Out-parameter of {@code core.createHighlight}: whether the new mark was merged with existing
 * ones, which marks the merge removed, the merged mark's range and the paragraph mark it touches.
 */
public class MarkResult {
    private boolean mMerged;
    /**
     * Null until the engine sets it. Callers must check for null before reading.
     */
    private long[] mDelItems;
    private String mMarkPosS;
    private String mMarkPosE;
    /**
     * Both -1 until the engine sets them. -1 means no paragraph mark was touched.
     */
    private int mParagraphMarkType = -1;
    /**
     * The fields are private with no setters, so only the engine writes them.
     */
    private long mParagraphMarkID = -1;

    public boolean isMerged() {
        return mMerged;
    }

    public long[] getDelItems() {
        return mDelItems;
    }

    public String getMarkPosS() {
        return mMarkPosS;
    }

    public String getMarkPosE() {
        return mMarkPosE;
    }

    /** -1 when the mark touches no paragraph mark. */
    public int getParagraphMarkType() {
        return mParagraphMarkType;
    }

    public long getParagraphMarkID() {
        return mParagraphMarkID;
    }
}
