package com.torbedor.iReader.online.ui.booklist.detail;

/** A book that a reader added to a book list with a reply. */
public class BeanReplenishBook extends AbsBeanDetail {
    public String mBookName;
    public String mAuthor;
    /**
     * Nickname of the reader whose reply added the book.
     */
    public String mNickName;
    public String mCommentId;
    /** Like count as sent ("like_num"), "0" when missing. */
    public String mLikeNumber;
}
