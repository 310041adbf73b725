package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The book text a selected note quotes: book, chapter, summary and when it was made.
 */
public class Quotation implements Parcelable {

    public static final Creator<Quotation> CREATOR = new Creator<Quotation>() {
        public Quotation createFromParcel(Parcel in) {
            return new Quotation(in);
        }

        public Quotation[] newArray(int size) {
            return new Quotation[size];
        }
    };

    private int book;
    private int chapter;
    private String chapterName;
    private String summary;
    /**
     * makeTime is kept as text and never parsed here.
     */
    private String makeTime;

    public Quotation() {
    }

    /**
     * The order book, chapter, chapterName, summary, makeTime must match writeToParcel.
     */
    protected Quotation(Parcel in) {
        book = in.readInt();
        chapter = in.readInt();
        chapterName = in.readString();
        summary = in.readString();
        makeTime = in.readString();
    }

    public int getBook() {
        return book;
    }

    public void setBook(int book) {
        this.book = book;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * getContent returns the same text as getSummary.
     */
    public String getContent() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(String makeTime) {
        this.makeTime = makeTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep in step with the reading constructor; a mismatch shifts every later field.
        dest.writeInt(book);
        dest.writeInt(chapter);
        dest.writeString(chapterName);
        dest.writeString(summary);
        dest.writeString(makeTime);
    }
}
