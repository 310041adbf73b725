package com.torbedor.iReader.JNI.parser;

/**
 * One entry of a book's catalog (table of contents): its title, its depth in the tree and its
 * zero-based chapter id. The CHM, EBK3 and serialized-EPUB catalogs extend it.
 */
public class ChapterItem {

    /** Title shown in the catalog. */
    public String mName;

    /** Depth in the catalog tree. */
    public int mLevel;

    /** Zero-based chapter id. */
    protected int mId;

    /** True when the chapter's file is missing from the book. */
    public boolean mMissing;

    /**
     * Without an id the item gets 0, the first chapter's id.
     */
    public ChapterItem(String name) {
        this(name, 0);
    }

    public ChapterItem(String name, int id) {
        mName = name;
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * Lists and adapters show the item by its title, so a null name shows as null.
     */
    @Override
    public String toString() {
        return mName;
    }
}
