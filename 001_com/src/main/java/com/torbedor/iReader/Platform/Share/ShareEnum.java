package com.torbedor.iReader.Platform.Share;

/** Where a share goes. */
public enum ShareEnum {
    NONE,
    WEIXIN,
    WEIXIN_FRIEND,
    QQ,
    QQ_ZONE,
    NOTE,
    SAVE_IMAGE,
    OTHER
}
