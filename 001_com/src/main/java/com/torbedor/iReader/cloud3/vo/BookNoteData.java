package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

/**
 * The notes of one book restored from the cloud: its read position, marks, highlights and
 * notes, as BookDataSyncer reads them.
 */
public class BookNoteData {
    /** The book's cloud id. */
    public String bookId;
    public String name;
    public int type;
    public String readPosition;
    public float readPercent;
    /** When the cloud data was last written, in milliseconds. */
    public long updateTime;
    /** The device that wrote it. */
    public String deviceName;
    public ArrayList<BookMark> marks;
    public ArrayList<BookHighLight> highLights;
    public ArrayList<PercentIdeaBean> ideas;

    /**
     * The lists stay null until their first entry, so a reader must test each list for null. Each
     * add method creates its list on first use.
     */
    public void addMark(BookMark mark) {
        if (marks == null) {
            marks = new ArrayList<>();
        }
        marks.add(mark);
    }

    /**
     * Creates the list on first use, like addMark.
     */
    public void addHighLight(BookHighLight highLight) {
        if (highLights == null) {
            highLights = new ArrayList<>();
        }
        highLights.add(highLight);
    }

    public void addNote(PercentIdeaBean idea) {
        if (ideas == null) {
            ideas = new ArrayList<>();
        }
        ideas.add(idea);
    }
}
