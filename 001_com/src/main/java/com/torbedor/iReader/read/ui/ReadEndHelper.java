package com.torbedor.iReader.read.ui;

/**
 * The end of reading a book.
 */
public class ReadEndHelper {

    /** Told when the end of the book is reached. */
    public interface Callback {
    }
}
