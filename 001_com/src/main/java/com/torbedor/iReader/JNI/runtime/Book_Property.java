package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.parser.BookInfo;

/**
 * Properties of a book file, as the engine reads them from the file's header
 * ({@link LayoutCore#getFileBookProperty}) or from an open book.
 */
public class Book_Property {

    /** Resource (ZY) types: 1 magazine, 2 cartoon. */
    public static final int ZY_BOOK_TYPE_MAGAZINE = 1;
    public static final int ZY_BOOK_TYPE_CARTOON = 2;

    private int mBookId;
    private int mBookType;
    private String mBookName;
    private String mBookAuthor;
    private int mZYBookType;
    private int mBookMagazineId;
    private String mBookMagazineName;
    private int mCartoonPaintId;
    private int mLayoutType;
    private boolean mZYEpub;
    private boolean mZYEpubTrail;
    private boolean mHasToken;
    /**
     * Conversion and reading aloud are allowed unless something sets them false. All other fields
     * start at 0, null or false.
     */
    private boolean mCanFanjianConversion = true;
    private boolean mCanTextToSpeach = true;

    /** True for a fine (typeset) epub that was not converted from an EBK3 book. */
    public boolean isFineBookNotFromEbk;

    public Book_Property() {
    }

    /**
     * Copies only the id, type, name and author. The ZY, magazine, cartoon, layout, epub and token
     * fields keep their defaults, so a property built this way reports no token.
     */
    public Book_Property(BookInfo info) {
        mBookId = info.mBookID;
        mBookType = info.mBookType;
        mBookName = info.mBookName;
        mBookAuthor = info.mBookAuthor;
    }

    public int getBookId() {
        return mBookId;
    }

    public int getBookType() {
        return mBookType;
    }

    public String getBookName() {
        return mBookName;
    }

    public String getBookAuthor() {
        return mBookAuthor;
    }

    public int getZYBookType() {
        return mZYBookType;
    }

    public int getBookMagazineId() {
        return mBookMagazineId;
    }

    public String getBookMagazineName() {
        return mBookMagazineName;
    }

    public int getCartoonPaintId() {
        return mCartoonPaintId;
    }

    public int getLayoutType() {
        return mLayoutType;
    }

    /**
     * A magazine (1) or an unset type (0) is not a cartoon.
     */
    public boolean isZYCartoon() {
        return mZYBookType == ZY_BOOK_TYPE_CARTOON;
    }

    public boolean isZYEpub() {
        return mZYEpub;
    }

    public boolean isZYEpubTrail() {
        return mZYEpubTrail;
    }

    /** Whether the text may be shown converted between simplified and traditional Chinese. */
    public boolean canFanjianConversion() {
        return mCanFanjianConversion;
    }

    /** Whether the book may be read aloud (TTS). */
    public boolean canTextToSpeach() {
        return mCanTextToSpeach;
    }

    /** True when the book file carries its DRM token. */
    public boolean bookHasToken() {
        return mHasToken;
    }
}
