package com.torbedor.iReader.Platform.Share;

/** A shared note or idea of a book. */
public class MessageReqNote extends MessageReqImage {
    public String mBookName = "";
    public String mBookUrl = "";
    public String mLinkURL = "";
    /** A cover downloaded for the share, kept apart from the original address. */
    public String mImageURLTmp = "";
    /** The book's cover file. */
    public String mIconPath = "";
    public UIShareCard.ShareContentType mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
    public int mNoteType;

    public MessageReqNote() {
    }

    public MessageReqNote(String title, String summary, String content, String pos, String msgType, String linkUrl) {
        super(title, summary, content, pos, msgType, "");
        mLinkURL = nonNull(linkUrl);
        mLinkUrl = mLinkURL;
    }
}
