package com.torbedor.iReader.ui.fetcher;

/**
 * An operation picture (shelf float, pendant) from the server: the image, where a tap goes, and
 * the ids used by click/expose reports.
 */
public class ImageFetchInfo {

    private String contentId;
    private String imageUrl;
    /** Where a tap goes (jumpUrl and targetUrl are the same address). */
    private String jumpUrl;
    private boolean padded;
    private int resId;
    private String resName;
    private int blockId;
    private String blockName;
    /** Key of the once-a-day event recorded when shown. */
    private String eventValue;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getTargetUrl() {
        return jumpUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.jumpUrl = targetUrl;
    }

    /** The picture has transparent padding and is drawn without cropping. */
    public boolean isPadded() {
        return padded;
    }

    public void setPadded(boolean padded) {
        this.padded = padded;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }
}
