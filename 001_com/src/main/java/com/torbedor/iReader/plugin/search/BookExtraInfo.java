package com.torbedor.iReader.plugin.search;

/**
 * The store's information on a book of the shelf, kept in the book_ext table: publisher,
 * category and the author (as the server's JSON).
 */
public class BookExtraInfo {
    public int bookId;
    public String bookName;
    public int publisherId;
    public String publisher;
    public int categoryId;
    public String categoryName;
    /**
     * The author is kept as the server's raw JSON text and is not parsed here.
     */
    public String authorJson;

    /**
     * The fields start as 0 and null, to be filled one by one.
     */
    public BookExtraInfo() {
    }

    public BookExtraInfo(int bookId, String bookName, int publisherId, String publisher, int categoryId,
                         String categoryName, String authorJson) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.publisherId = publisherId;
        this.publisher = publisher;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.authorJson = authorJson;
    }
}
