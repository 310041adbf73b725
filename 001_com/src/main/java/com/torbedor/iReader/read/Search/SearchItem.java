package com.torbedor.iReader.read.Search;

/** One search hit: start / end position in the book, the chapter and the text around the hit. */
public class SearchItem {
    public String mSearchPositionS;
    public String mSearchPositionE;
    public String mChapterName;
    public String mContent;
    public int mChapterIndex;

    public SearchItem() {
    }

    /**
     * The chapter name stays null and the chapter index 0.
     */
    public SearchItem(String start, String end, String content) {
        mSearchPositionS = start;
        mSearchPositionE = end;
        mContent = content;
    }
}
