package com.torbedor.iReader.cartoon.danmu.model;

/**
 * One danmu (bullet comment) of a comic page as the server gives it: where it belongs (book,
 * chapter, page), which track (arc, 0-5) it runs on, its text, and its sender (type 1 the author,
 * 2 a reader with avatar, 3 a plain one).
 */
public class BaseDanmu {

    public String bookId;
    public String chapterId;
    public String bookPage;
    /**
     * The 0-5 range is not checked here; code placing the danmu has to bound it.
     */
    public int arc;
    public int type;
    public String content;
    public String userNick;
    /** Address of the sender's avatar. */
    public String avatar;
}
