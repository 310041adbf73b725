package com.torbedor.iReader.bookshelf.bean;

/**
 * The book list the shelf's top bar offers ("专属书单"): its title, category and description, and
 * the covers of its first two books.
 */
public class BookDownloadHandler {
    /**
     * All fields start null, and nothing here checks them.
     */
    public String title;
    public String category;
    public String desc;
    public String coverUrl;
    public String secondCoverUrl;
}
