package com.torbedor.iReader.Platform.Share;

/** A shared book: its link, cover and the book's own address. */
public class MessageReqBook extends MessageReqLink {
    public String mBookUrl = "";
    /** A cover downloaded for the share, kept apart from the original address. */
    public String mImageURLTmp = "";
    public String mbookType = "";

    public MessageReqBook() {
    }

    public MessageReqBook(String title, String summary, String content, String pos, String msgType, String linkUrl,
                          String imageUrl, String bookUrl) {
        super(title, summary, content, pos, msgType, linkUrl, imageUrl);
        mBookUrl = nonNull(bookUrl);
    }
}
