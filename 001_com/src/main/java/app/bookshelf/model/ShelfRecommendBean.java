package app.bookshelf.model;

import java.util.List;

/**
 * The books the shelf recommends, as loaded for its recommend section.
 */
public class ShelfRecommendBean {
    /**
     * There is no default, so this stays null unless something sets it.
     */
    public List<ShelfRecommendBook> recommendBooks;
}
