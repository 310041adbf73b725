package com.torbedor.iReader.Platform.Share;

/** A share with an image: a local file path or a web address. */
public class MessageReqImage extends MessageReq {
    /** The page the image links to, if any. */
    public String mLinkUrl = "";

    public MessageReqImage() {
    }

    public MessageReqImage(String title, String summary, String content, String pos, String msgType, String imageUrl) {
        super(title, summary, content, pos, msgType);
        mImageURL = nonNull(imageUrl);
    }

    public boolean hasImage() {
        return mImageURL != null && mImageURL.length() > 0;
    }

    public boolean isNet() {
        return hasImage() && (mImageURL.startsWith("http://") || mImageURL.startsWith("https://"));
    }

    public boolean isLocal() {
        return hasImage() && !isNet();
    }
}
