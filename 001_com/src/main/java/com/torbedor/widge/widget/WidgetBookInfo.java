package com.torbedor.widge.widget;

/**
 * What the reading desktop widget shows: the book, the button text and what a tap does.
 * actionType: 1 continue reading, 2 no book yet (default cover, opens the bookstore),
 * 3 continue listening to an audio book, 4 continue TTS of a book, 5 audio book default,
 * 6 voice default cover.
 */
public class WidgetBookInfo {
    /**
     * 0 on the no-book card, where no book fields are set.
     */
    public int bookId;
    public String bookName = "";
    public int chapId;
    /** Book type (e.g. 26 audio book); 0 when unknown. */
    public int type;
    public String actionText = "";
    /**
     * WidgetUtil.getData sets only 1 to 4.
     */
    public int actionType;
    public int chapterIndex;
    public String readPosition = "";
    public String bookPath = "";
    public String desc = "";
    public String coverUrl = "";
    public String coverPath = "";
}
