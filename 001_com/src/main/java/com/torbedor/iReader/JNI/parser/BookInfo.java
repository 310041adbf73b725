package com.torbedor.iReader.JNI.parser;

/**
 * What the engine reports about the open book.
 */
public class BookInfo {
    /** Engine book type, e.g. 5 for a DRM book and 24 for a serialized epub. */
    public int mBookType;
    /**
     * Engine book id; the BookInfo constructor of Book_Property copies it into mBookId.
     */
    public int mBookID;
    public String mBookName;
    public String mBookAuthor;
    /** True when the serialized epub was converted from an EBK3 book. */
    public boolean mIsFromEBK3Book;
}
