package com.torbedor.iReader.read.ui.bean;

import org.json.JSONObject;

/**
 * Server config of the "come back and read" local push: when to push (minutes after leaving),
 * how long the user must have read (minutes), the texts, and where a tap leads
 * ({@link #getLink()}: 1 shelf, 2 store, 3 welfare, 4 discovery, 5 mine, 6 url, 9 detail, 10 read).
 */
public class ReadRecallPushConfig {
    private int pushTime;
    private int readTime;
    private String title;
    private String content;
    private int pushType;
    private int link;
    private String url;
    private String bookId;

    /**
     * Returns null for null input. A missing key gives 0 for ints and "" for strings, so an absent
     * title or url reads as "", not null.
     */
    public static ReadRecallPushConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ReadRecallPushConfig config = new ReadRecallPushConfig();
        // Minutes after leaving; 0 when the key is absent.
        config.pushTime = json.optInt("pushTime");
        // Minutes the user must have read; 0 when absent.
        config.readTime = json.optInt("readTime");
        config.title = json.optString("title");
        config.content = json.optString("content");
        config.pushType = json.optInt("pushType");
        // Picks the destination from the codes in the class comment. 0 when absent, which matches
        // none of them.
        config.link = json.optInt("link");
        config.url = json.optString("url");
        config.bookId = json.optString("bookId");
        return config;
    }

    public int getPushTime() { return pushTime; }
    public void setPushTime(int pushTime) { this.pushTime = pushTime; }
    public int getReadTime() { return readTime; }
    public void setReadTime(int readTime) { this.readTime = readTime; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getPushType() { return pushType; }
    public void setPushType(int pushType) { this.pushType = pushType; }
    public int getLink() { return link; }
    public void setLink(int link) { this.link = link; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
}
