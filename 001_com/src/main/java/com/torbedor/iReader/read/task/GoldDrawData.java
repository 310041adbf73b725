package com.torbedor.iReader.read.task;

/** Answer of claiming the reading-finished gold (parsed with fastjson): coins given and the texts to show. */
public class GoldDrawData {
    /**
     * Fields are public and also have getters and setters, so fastjson can fill the object through
     * either.
     */
    public int coin;
    public int totalCoin;
    public String title;
    public String desc;
    public String url;

    public int getCoin() { return coin; }
    public void setCoin(int coin) { this.coin = coin; }
    public int getTotalCoin() { return totalCoin; }
    public void setTotalCoin(int totalCoin) { this.totalCoin = totalCoin; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
