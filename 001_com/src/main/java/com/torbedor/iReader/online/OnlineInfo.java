package com.torbedor.iReader.online;

/** The online facts of a book, kept as text in the "info" column of its record. */
public class OnlineInfo {
    /**
     * Plain text, null until set; nothing here parses it.
     */
    public String infoText;
}
