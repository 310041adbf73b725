package com.torbedor.iReader.Platform.Share;

/** One share target of the share panel, as the share config lists it. */
public class ShareItem {
    /** weixin, weixin_friend, qq, qq_zone, save_image, other. */
    public String type = "";
    public String name = "";
    /** The label shown under the icon; the name unless set. */
    public String label;
    public String iconUrl = "";
    public int sort;

    public ShareEnum getShareEnum() {
        String t = type == null ? "" : type.toLowerCase();
        switch (t) {
            case "weixin":
                return ShareEnum.WEIXIN;
            case "weixin_friend":
                return ShareEnum.WEIXIN_FRIEND;
            case "qq":
                return ShareEnum.QQ;
            case "qq_zone":
                return ShareEnum.QQ_ZONE;
            case "save_image":
                return ShareEnum.SAVE_IMAGE;
            case "note":
                return ShareEnum.NOTE;
            case "other":
                return ShareEnum.OTHER;
            default:
                return ShareEnum.NONE;
        }
    }
}
