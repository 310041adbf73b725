package com.torbedor.iReader.bookshelf.item;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One book of the subscribe lists (a page of BookShelfPage), as the server sends it; for a book
 * the server knows only by id, SubscribeFetcher fills it from the local shelf.
 */
public class BookshelfEntry {

    /** The read position of the book. */
    public static class ReadRecord {
        @JSONField(name = "chapterIndex")
        private int chapterIndex;

        public int getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }
    }

    /** Extra data of the shelf book, kept as it is. */
    public static class Extra {
        @JSONField(name = "data")
        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /** The list the entry is in: 2 for the books without a subscription. */
    @JSONField(serialize = false, deserialize = false)
    public int itemType;
    /** The first entry of the first page. */
    @JSONField(serialize = false, deserialize = false)
    public boolean isFirst;
    /** The update remind: 1 on, 2 off. */
    @JSONField(name = "remindStatus")
    public int remindStatus;
    @JSONField(name = "showTip")
    public boolean showTip;

    @JSONField(name = "bookId")
    private int bookId;
    @JSONField(name = "bookName")
    private String bookName;
    @JSONField(name = "author")
    private String author;
    @JSONField(name = "bookAlias")
    private String bookAlias;
    /**
     * This is a whole number. A response without the key leaves 0, and so do chapterCount and
     * bookId.
     */
    @JSONField(name = "readProgress")
    private int readProgress;
    /** "Y" when the book is flagged on the shelf. */
    @JSONField(name = "flag")
    private String flag;
    @JSONField(name = "coverUrl")
    private String coverUrl;
    @JSONField(name = "subtitle")
    private String subtitle;
    @JSONField(name = "chapterCount")
    private int chapterCount;
    /**
     * The text is kept as sent. Nothing in this class parses it into a time.
     */
    @JSONField(name = "updateTime")
    private String updateTime;
    /** "Y" when the book is complete. */
    @JSONField(name = "completeStatus")
    private String completeStatus;
    /**
     * This is null when the response has no readRecord. Check it before calling getChapterIndex on
     * it.
     */
    @JSONField(name = "readRecord")
    private ReadRecord readRecord;
    /**
     * This is null when the response has no extra, the same as readRecord.
     */
    @JSONField(name = "extra")
    private Extra extra;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookAlias() {
        return bookAlias;
    }

    public void setBookAlias(String bookAlias) {
        this.bookAlias = bookAlias;
    }

    public int getReadProgress() {
        return readProgress;
    }

    public void setReadProgress(int readProgress) {
        this.readProgress = readProgress;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(String completeStatus) {
        this.completeStatus = completeStatus;
    }

    /**
     * This can return null; see readRecord.
     */
    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public void setReadRecord(ReadRecord readRecord) {
        this.readRecord = readRecord;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }
}
