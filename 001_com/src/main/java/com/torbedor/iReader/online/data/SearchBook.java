package com.torbedor.iReader.online.data;

/**
 * A book found by the book list search: the id, name and cover every kind of result has.
 */
public class SearchBook {
    public int id;
    public String name;
    /** The cover URL. */
    public String cover;
}
