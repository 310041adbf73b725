package com.torbedor.iReader.read.ui.bean;

/**
 * A book recommended when the reader leaves a book: its id, name, rating, cover, page and the
 * coins the new-book task pays for reading it.
 */
public class RecommendBookInfo {
    private String id;
    private String bookName;
    /**
     * 0 when the server gives no rating.
     */
    private float bookRating;
    private String picUrl;
    private String url;
    /**
     * 0 when there is no task coin.
     */
    private int coinNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The book id; the same as getId. */
    public String getBookId() {
        return id;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public float getBookRating() {
        return bookRating;
    }

    public void setBookRating(float bookRating) {
        this.bookRating = bookRating;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    private String desc;
    private String recommend;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** Short reason shown under the book (e.g. its categories "sub·third"). */
    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }
}
