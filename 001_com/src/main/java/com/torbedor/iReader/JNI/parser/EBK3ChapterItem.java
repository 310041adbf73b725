package com.torbedor.iReader.JNI.parser;

/**
 * A chapter of an online (EBK3) book's catalog: its index, word count, edit version and whether
 * the server has deleted it.
 */
public class EBK3ChapterItem extends ChapterItem {

    public int mWordCount;
    /**
     * Stays 0 and false until the setters are called.
     */
    private int mEditVersion;
    private boolean mDeleted;

    public EBK3ChapterItem(String name, int chapterIndex) {
        super(name, chapterIndex);
    }

    /** Zero-based chapter index; the same as {@link #getId()}. */
    public int getChapIndex() {
        return mId;
    }

    /**
     * Writes the same field as setId, so the catalog id and the chapter index always agree.
     */
    public void setIndex(int chapterIndex) {
        mId = chapterIndex;
    }

    public int getEditVersion() {
        return mEditVersion;
    }

    public void setEditVersion(int editVersion) {
        mEditVersion = editVersion;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }
}
