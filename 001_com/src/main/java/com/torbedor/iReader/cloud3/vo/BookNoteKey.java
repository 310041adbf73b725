package com.torbedor.iReader.cloud3.vo;

/**
 * A cloud note's key taken apart: the book key, and the note's place in the book; type 1 is a
 * point note (start only), type 2 a range note (start and end).
 */
public class BookNoteKey {
    public String bookKey;
    public int type;
    public String start;
    /**
     * Holds a value only for a range note (type 2).
     */
    public String end;
}
