package com.torbedor.iReader.online.ui.booklist.detail;

import android.text.TextUtils;

/** A book of a book list, as shown on the list's detail page. */
public class BeanDetailBook extends AbsBeanDetail {

    /**
     * Compared against the lower-cased id, so "ISBN:" and "isbn:" both match.
     */
    private static final String ISBN_MARK = "isbn:";

    public String mBookName;
    public String mAuthor;
    public String mBookCoverUrl;
    /** The list owner's introduction of the book. */
    public String mBookIntruduce;
    /** The recommender's text; the service sends the same description. */
    public String mReferee;
    /** "is_isbn" flag as sent by the service. */
    public String mIsISBN;
    /** "can_add_bookshelf" flag as sent by the service. */
    public String mCanAddShelf;
    public int mLikeNumber;
    /** Whether the introduction row is expanded in the list. */
    public boolean mIsExpanded;
    /** Introduction edited on the edit screen and not yet saved. */
    public final TempIntroduce temp = new TempIntroduce();

    /** True for books known only by ISBN (flag set, or an "ISBN:" marked id). */
    public boolean isISBN() {
        // "yes" and "true" match in any case, and "1" only exactly; a null flag falls through to
        // the id check.
        if ("yes".equalsIgnoreCase(mIsISBN) || "true".equalsIgnoreCase(mIsISBN) || "1".equals(mIsISBN)) {
            return true;
        }
        return mBookId != null && mBookId.toLowerCase().startsWith(ISBN_MARK);
    }

    /** The id to send for an ISBN book: the id itself when it is already marked, else "ISBN:" + id. */
    public String getISBNId() {
        // A null or empty id is returned unchanged, as is a marked id in its own case. For example
        // "123" becomes "ISBN:123".
        if (TextUtils.isEmpty(mBookId) || mBookId.toLowerCase().startsWith(ISBN_MARK)) {
            return mBookId;
        }
        return "ISBN:" + mBookId;
    }

    public boolean canAddToShelf() {
        // Same flag rule as isISBN; null gives false.
        return "yes".equalsIgnoreCase(mCanAddShelf) || "true".equalsIgnoreCase(mCanAddShelf)
                || "1".equals(mCanAddShelf);
    }

    /** An unsaved introduction: {@code changed} tells whether {@code content} replaces the saved one. */
    public static class TempIntroduce implements java.io.Serializable {
        public boolean changed;
        public String content;
    }
}
