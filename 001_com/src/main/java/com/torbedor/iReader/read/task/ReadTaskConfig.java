package com.torbedor.iReader.read.task;

import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Config of the exit interception for reading time: after how many minutes of reading in one
 * open the reward dialog replaces the retain dialog, the tip text and the books to recommend.
 */
public class ReadTaskConfig {

    /** 1 when the interception is switched on for the user. */
    private int readSetTimeConfig;
    /** Minutes of reading in one open after which the reward dialog is shown. */
    private int readTime;
    private String tipText;
    private List<RecommendBookInfo> books = new ArrayList<>();

    /**
     * Needs the switch at exactly 1 and a positive time. A time of 0 or less turns the
     * interception off.
     */
    public boolean isValid() {
        return readSetTimeConfig == 1 && readTime > 0;
    }

    /**
     * Never true when readTime is 0 or less. With readTime 10, minutes of 10 or more give true and
     * 9 gives false.
     */
    public boolean isReadMinutesReached(int minutes) {
        return readTime > 0 && minutes >= readTime;
    }

    public int getReadSetTimeConfig() { return readSetTimeConfig; }
    public void setReadSetTimeConfig(int readSetTimeConfig) { this.readSetTimeConfig = readSetTimeConfig; }
    public int getReadTime() { return readTime; }
    public void setReadTime(int readTime) { this.readTime = readTime; }
    public String getTipText() { return tipText; }
    public void setTipText(String tipText) { this.tipText = tipText; }
    public List<RecommendBookInfo> getBooks() { return books; }
    /**
     * A null list becomes empty, so toString and the dialog's book loop need no null check.
     */
    public void setBooks(List<RecommendBookInfo> books) { this.books = books == null ? new ArrayList<RecommendBookInfo>() : books; }

    @Override
    public String toString() {
        return "ReadTaskConfig{readSetTimeConfig=" + readSetTimeConfig + ", readTime=" + readTime
                + ", tipText=" + tipText + ", books=" + books.size() + "}";
    }
}
