package com.torbedor.iReader.task;

import com.torbedor.iReader.tools.DATE;

import java.util.Date;

/**
 * One row of reading time: the day (yyyy-MM-dd), account, book id, book format, resource type
 * and the seconds read. In the reading-time tables the bookPath column holds the seconds, in
 * the form ReadTimeReportHelper.buildDurationJson gives; a record made for one book's reading
 * (the three-argument constructor) keeps the book's path there.
 */
public class ReadTimeRecord extends BookReadRecord {

    public String date;
    public String account;
    public String format;
    public String resType;
    public String level;

    public ReadTimeRecord() {
    }

    /**
     * A book's reading time of a day for the current reader (ReadTimeManager).
     */
    public ReadTimeRecord(Date day, String bid, String bookPath) {
        // The day is kept as yyyy-MM-dd text, so every record made on one calendar day has the
        // same date whatever its time.
        this.date = DATE.getDateYMD(day.getTime());
        this.bid = bid;
        this.bookPath = bookPath;
    }

    /**
     * A book's reading of a day as TaskMgr.addReadTask records it: the tracker hands on its read
     * type ("read", "TTS", "listen", ...) and its book format ("txt", "epub", ...).
     */
    public ReadTimeRecord(Date day, String account, String bid, String resType, String format, int duration) {
        this.date = DATE.getDateYMD(day.getTime());
        this.account = account;
        this.bid = bid;
        this.resType = resType;
        this.format = format;
        this.duration = duration;
        // The tables keep the seconds in bookPath, so here it holds the stored duration: 120
        // seconds give "120", not a path.
        this.bookPath = ReadTimeReportHelper.buildDurationJson(duration);
    }

    /**
     * Keeps both a book name and a real path in bookPath. resType stays null, which getResType
     * reports as "".
     */
    public ReadTimeRecord(Date day, String account, String bid, String bookName, String format, int duration,
                          String bookPath) {
        this.date = DATE.getDateYMD(day.getTime());
        this.account = account;
        this.bid = bid;
        this.bookName = bookName;
        this.format = format;
        this.duration = duration;
        this.bookPath = bookPath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** The day of the record (yyyy-MM-dd). */
    public String getDay() {
        return date;
    }

    public String getAccount() {
        return account;
    }

    public String getBid() {
        return bid;
    }

    @Override
    public String getBookId() {
        return bid;
    }

    public String getFormat() {
        return format;
    }

    public String getResType() {
        // Never null, so the upload always has a resType field, even if it is "".
        return resType == null ? "" : resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * The stored form of the seconds, as the reading-time tables keep it.
     */
    public void setDurationJson(String durationJson) {
        this.bookPath = durationJson;
    }

    @Override
    public String toString() {
        return "ReadTimeRecord{date=" + date + ", account=" + account + ", bid=" + bid + ", format=" + format
                + ", resType=" + resType + ", duration=" + duration + '}';
    }
}
