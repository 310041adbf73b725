package com.torbedor.iReader.online.data;

/**
 * A printed book found by the book list search (data type 2), known by its ISBN.
 */
public class SearchIsbnBook extends SearchBook {
    public String author;
    public String description;
    public String isbn;
    public String publisher;
    public String score;
}
