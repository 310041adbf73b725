package com.torbedor.iReader.read.ui.bean;

/**
 * An activity popup the server sends (parsed from JSON): where it shows (position) and, for a
 * retention popup, which kind of reward it offers.
 */
public class ActivePopupBean {
    /**
     * This is a plain holder: the ints stay 0 and the strings null until they are set.
     */
    private int id;
    private int position;
    private int retainType;
    private String title;
    /**
     * RewardCardView reads only the title, so a null url does not affect the card.
     */
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRetainType() {
        return retainType;
    }

    public void setRetainType(int retainType) {
        this.retainType = retainType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
