package app.bookshelf.model;

/**
 * A book the shelf recommends: its id, name and a one-line description.
 */
public class ShelfRecommendBook {
    /**
     * An unset bookId is 0, and the unset strings are null.
     */
    public int bookId;
    public String bookName;
    public String description;
}
