package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.online.ui.booklist.Comment.CommentItem;

/** A reader-added book on the "more replies" page, with the reply it came with. */
public class BeanReplenishMoreBook {
    /** Id of the added-book entry; the like request is sent for it. */
    public String mId;
    public String mBookId;
    public String mBookName;
    public String mAuthor;
    public String mNickName;
    public String mCommentId;
    public String mCoverUrl;
    public int mLikeNumber;
    /** The reply that added the book; null when it has none. */
    public CommentItem mBeanComment;
}
