package com.torbedor.iReader.online.data;

/**
 * A book of the store found by the book list search (data type 0).
 */
public class SearchStoreBook extends SearchBook {
    public String author;
    public String description;
    /** The book file's name. */
    public String fileName;
    public String[] tags;
}
