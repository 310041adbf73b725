package com.torbedor.iReader.read.ui.bookEnd;

import java.util.ArrayList;

/**
 * The book-end page data (parsed with fastjson, so public fields and no-arg constructors): the
 * finished book's info and the recommended sections.
 */
public class ReadEndListData {

    public BookInfo bookInfo;
    /**
     * null when the server sends no sections.
     */
    public ArrayList<SectionModule> sections;

    public static class BookInfo {
        public String id;
        public String name;
        /** 1 when the book is complete, otherwise still being written. */
        public int completeState;
        public String completeStateDesc;

        /**
         * A non-empty server description wins. Otherwise completeState 1 gives "全书完" and any other
         * value "未完待续".
         */
        public String getCompleteStateStr() {
            if (completeStateDesc != null && !completeStateDesc.isEmpty()) {
                return completeStateDesc;
            }
            return completeState == 1 ? "全书完" : "未完待续";
        }
    }

    public static class SectionModule {
        public String type;
        public Section section;
    }

    public static class Section {
        public String title;
        /**
         * May be null; check before binding rows.
         */
        public ArrayList<SectionBook> books;
    }

    public static class SectionBook {
        public String id;
        public String name;
        public String author;
        public String pic;
        public String desc;
        public String url;
        public String recommend;
        public String score;
        public String category;
        /** Coins of the new-book reading task for this book; 0 when none. */
        public int coinNum;
    }
}
