package com.torbedor.iReader.adThird;

/**
 * What a book item reports when it is shown or clicked: item id and type, where it shows, its
 * position and style, the source of the book, the recommendation request, and the times used to
 * count an exposure once.
 */
public class BookEvent {

    /**
     * String fields start as "" rather than null. A setter given null stores null.
     */
    private String itemId = "";
    private String itemType = "";
    private String showLocation = "";
    /**
     * 0 until set.
     */
    private int posNumber;
    private String contentStyle = "";
    private String resStyle = "";
    private String resId = "";
    private String request_id = "";
    /**
     * -1 until set, meaning the source is not known.
     */
    private int bookSource = -1;
    /**
     * Both times are 0 until set. They are used to count an exposure only once.
     */
    private long attachToWindowTime;
    private long lastExposeTime;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public int getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(int posNumber) {
        this.posNumber = posNumber;
    }

    public String getContentStyle() {
        return contentStyle;
    }

    public void setContentStyle(String contentStyle) {
        this.contentStyle = contentStyle;
    }

    public String getResStyle() {
        return resStyle;
    }

    public void setResStyle(String resStyle) {
        this.resStyle = resStyle;
    }

    /**
     * The kind of resource the item stands for, e.g. a book or an audio album.
     */
    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    /**
     * The source of the book; -1 when not known.
     */
    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public long getAttachToWindowTime() {
        return attachToWindowTime;
    }

    public void setAttachToWindowTime(long attachToWindowTime) {
        this.attachToWindowTime = attachToWindowTime;
    }

    public long getLastExposeTime() {
        return lastExposeTime;
    }

    public void setLastExposeTime(long lastExposeTime) {
        this.lastExposeTime = lastExposeTime;
    }
}
