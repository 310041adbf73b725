package com.torbedor.iReader.read.ui.bean;

/** Link shown on the book-detail card (e.g. to the book's circle or ranking): url and its text. */
public class BookNavigationBean {
    /**
     * Both fields are null until set.
     */
    public String url;
    public String desc;
}
