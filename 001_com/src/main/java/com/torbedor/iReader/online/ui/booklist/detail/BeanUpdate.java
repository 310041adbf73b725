package com.torbedor.iReader.online.ui.booklist.detail;

/** The editable part of a book list: what an update request sends back. */
public class BeanUpdate implements java.io.Serializable {
    /**
     * Id of the book list the update is sent for.
     */
    public String mId;
    public String mName;
    public String mDescription;
    /** "yes" when readers may add books to the list. */
    public String mCanAdd;
    /** "public" or "private". */
    public String mIsPublic;
    /** Number of books in the list. */
    public int mTotalBookCount;
    /** Number of reader-added books. */
    public int mTotalRepNum;

    /**
     * Returns the stored field; nothing here counts the books.
     */
    public int getTotalBookCount() {
        return mTotalBookCount;
    }
}
