package com.torbedor.iReader.ui.view.bookCityWindow;

import java.util.ArrayList;

/**
 * The books of a recommend pop-up as the server sends them: title, description and the books,
 * each with the JS action run when it is taken.
 */
public class BookDownloadHandler {

    /**
     * Plain fields with no defaults, so each one, the book list included, stays null until it is
     * filled.
     */
    public String id;
    public String title;
    public String desc;
    public ArrayList<RecommendBook> books;

    public static class RecommendBook {
        public String id;
        public String name;
        public String cover;
        /** JavascriptAction command run to add/open the book. */
        public String action;
    }
}
