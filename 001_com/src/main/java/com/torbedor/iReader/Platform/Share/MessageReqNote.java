package com.torbedor.iReader.Platform.Share;

/** A shared note or idea of a book. */
public class MessageReqNote extends MessageReqBook {
    public String mBookName = "";
    /** The book's cover file. */
    public String mIconPath = "";
    public UIShareCard.ShareContentType mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
    public int mNoteType;

    public MessageReqNote() {
    }

    public MessageReqNote(String title, String summary, String content, String pos, String msgType, String linkUrl) {
        super(title, summary, content, pos, msgType, linkUrl, "", "");
    }
}
