package com.torbedor.iReader.read.TtsNew.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * What is kept of the book last listened to, so listening can go on from the shelf, the widget or a
 * deep link: the book, where listening stopped, and whether TTS is forbidden for it.
 */
public class TTSSaveBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int bookID;
    private String bookName;
    private String filePath;
    private String bookCoverPath;
    /**
     * The JSON key is spelled "curPositon" too; toJson and fromJson must keep the same spelling,
     * or saved data no longer reads back.
     */
    private String curPositon;
    private int curChapterIndex;
    private String curChapterName;
    private boolean forbid;

    public int getBookID() {
        return bookID;
    }

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getBookCoverPath() {
        return bookCoverPath;
    }

    public void setBookCoverPath(String bookCoverPath) {
        this.bookCoverPath = bookCoverPath;
    }

    public String getCurPositon() {
        return curPositon;
    }

    public void setCurPositon(String curPositon) {
        this.curPositon = curPositon;
    }

    /** One-based catalog index. */
    public int getCurChapterIndex() {
        return curChapterIndex;
    }

    public void setCurChapterIndex(int curChapterIndex) {
        this.curChapterIndex = curChapterIndex;
    }

    public String getCurChapterName() {
        return curChapterName;
    }

    public void setCurChapterName(String curChapterName) {
        this.curChapterName = curChapterName;
    }

    public boolean isForbid() {
        return forbid;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
    }

    /**
     * Keys must match those read in fromJson. A null string field is left out, because put with a
     * null value drops the key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("bookID", bookID);
        json.put("bookName", bookName);
        json.put("filePath", filePath);
        json.put("bookCoverPath", bookCoverPath);
        json.put("curPositon", curPositon);
        json.put("curChapterIndex", curChapterIndex);
        json.put("curChapterName", curChapterName);
        json.put("forbid", forbid);
        return json;
    }

    /**
     * Missing keys read back as 0 for the ints, false for forbid, and null for the strings, since
     * null is the fallback given. A bean saved with null names therefore comes back with nulls,
     * not empty strings.
     */
    public static TTSSaveBean fromJson(JSONObject json) {
        TTSSaveBean bean = new TTSSaveBean();
        bean.bookID = json.optInt("bookID");
        bean.bookName = json.optString("bookName", null);
        bean.filePath = json.optString("filePath", null);
        bean.bookCoverPath = json.optString("bookCoverPath", null);
        bean.curPositon = json.optString("curPositon", null);
        bean.curChapterIndex = json.optInt("curChapterIndex");
        bean.curChapterName = json.optString("curChapterName", null);
        bean.forbid = json.optBoolean("forbid");
        return bean;
    }
}
