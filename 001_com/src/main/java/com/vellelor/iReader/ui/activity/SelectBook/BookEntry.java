package com.vellelor.iReader.ui.activity.SelectBook;

/**
 * A book offered on the first-start book choice: from a category or a book list of the server,
 * or one of the books bundled with the app.
 */
public class BookEntry {
    /**
     * Plain holder: every field is public and unchecked, and one that is never set stays at its
     * Java default (0, false or null).
     */
    public int bookId;
    public int bookType;
    public String bookName;
    /** Where the server offers the book, and where it is downloaded from. */
    public String bookUrl;
    public String downloadUrl;
    public String fileName;
    /** Parameter of the book's opening request. */
    public String encStr;
    public String source;
    public boolean isOpen;
    public boolean isEpubSerial;
    /** The catalog the book is filed in. */
    public int catalogType;
    public String genreName;
    public int genreId;
    public int orderId;
}
