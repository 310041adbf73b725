package com.torbedor.iReader.read.ui.bean;

/**
 * A stored record of a book (keyed by its path): the raw value, and the ids of the chapters
 * unlocked in it, comma separated.
 */
public class ReadBookmarkBean {
    public String key;
    public String value;
    /**
     * Comma separated, e.g. "12,15,18" for three unlocked chapters.
     */
    public String chapIds;
}
