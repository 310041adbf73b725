package com.torbedor.iReader.read.task;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * The book of the new-book reading task: how long it still has to be read and whether the task on
 * it is running or done (doStatus 1 running, 2 done).
 */
public class NewBookInfo {
    private int flag;
    private int needTime;
    private int doStatus;
    private BookItem bookItem;
    private int chapIndex;
    private int chapterCount;
    private String chapterPosition;
    private boolean languageSwitchable;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /** Reading time, in seconds, still needed. */
    public int getNeedTime() {
        return needTime;
    }

    public void setNeedTime(int needTime) {
        this.needTime = needTime;
    }

    public int getDoStatus() {
        return doStatus;
    }

    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    /**
     * Any doStatus other than 1 or 2, such as 0, makes both isInProgress and isCompleted false.
     */
    public boolean isInProgress() {
        return doStatus == 1;
    }

    public boolean isCompleted() {
        return doStatus == 2;
    }

    public BookItem getBookItem() {
        return bookItem;
    }

    public void setBookItem(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    public int getChapIndex() {
        return chapIndex;
    }

    public void setChapIndex(int chapIndex) {
        this.chapIndex = chapIndex;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getChapterPosition() {
        return chapterPosition;
    }

    public void setChapterPosition(String chapterPosition) {
        this.chapterPosition = chapterPosition;
    }

    public boolean isLanguageSwitchable() {
        return languageSwitchable;
    }

    public void setLanguageSwitchable(boolean languageSwitchable) {
        this.languageSwitchable = languageSwitchable;
    }
}
