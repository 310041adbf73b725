package com.torbedor.iReader.Platform.Share;

/**
 * What is shared: title, summary and text, where the share was started (pos), the message type and
 * its attributes, and the target ({@link ShareEnum}).
 */
public class MessageReq {
    public String mTitle = "";
    public String mSummary = "";
    public String mContent = "";
    /** Where in the app the share was started. */
    public String mPos = "";
    /** book, image, note, link... */
    public String mMsgType = "";
    /** Extra attributes reported back with the result. */
    public String mAttract = "";
    public String mSpeaker = "";
    public String mImageURL = "";
    public String mBookId = "";
    public ShareEnum mEnum = ShareEnum.NONE;
    /** Share at once, without the edit page. */
    public boolean isHideEdit = true;

    public MessageReq() {
    }

    public MessageReq(String title, String summary, String content, String pos, String msgType) {
        mTitle = nonNull(title);
        mSummary = nonNull(summary);
        mContent = nonNull(content);
        mPos = nonNull(pos);
        mMsgType = nonNull(msgType);
    }

    public void setTitle(String title) {
        mTitle = nonNull(title);
    }

    public void setBookId(int bookId) {
        mBookId = String.valueOf(bookId);
    }

    public void setBookId(String bookId) {
        mBookId = nonNull(bookId);
    }

    /** Whether the request names a book (an id other than empty or 0). */
    public boolean hasBookId() {
        return mBookId != null && mBookId.length() > 0 && !"0".equals(mBookId);
    }

    static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
