package com.torbedor.iReader.Platform.Share;

/** A shared link, with an image. */
public class MessageReqLink extends MessageReqImage {
    public String mLinkURL = "";

    public MessageReqLink() {
    }

    public MessageReqLink(String title, String summary, String content, String pos, String msgType, String linkUrl,
                          String imageUrl) {
        super(title, summary, content, pos, msgType, imageUrl);
        mLinkURL = nonNull(linkUrl);
        mLinkUrl = mLinkURL;
    }
}
