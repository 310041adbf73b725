package com.torbedor.iReader.voice.entity;

/**
 * The server's answer to a secret-key request from the reader: the encoded string to act on, its
 * type and the button text to show.
 */
public class ReadSecretKey {

    /**
     * No defaults are filled in, so any of the three may be null.
     */
    public String encStr;
    public String type;
    public String btnText;
}
