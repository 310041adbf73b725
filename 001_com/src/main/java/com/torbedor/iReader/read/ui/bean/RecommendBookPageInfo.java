package com.torbedor.iReader.read.ui.bean;

import java.util.List;

/** A page of recommended books inserted between chapters. */
public class RecommendBookPageInfo {
    public String title;
    public int chapterIndex;
    public List<RecommendBookInfo> books;

    /**
     * Prints only the number of books, 0 for a null list, not their contents.
     */
    @Override
    public String toString() {
        return "RecommendBookPageInfo{title=" + title + ", chapterIndex=" + chapterIndex
                + ", books=" + (books == null ? 0 : books.size()) + "}";
    }
}
