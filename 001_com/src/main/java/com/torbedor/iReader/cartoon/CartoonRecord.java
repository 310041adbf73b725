package com.torbedor.iReader.cartoon;

/**
 * How a comic was last read in one screen orientation: the chapter's open type (paintType), the
 * mode shown (chapterIndex, see CartoonHelper) and the chapter's read type (pageIndex), for the
 * screen mode (1 portrait, 2 landscape).
 */
public class CartoonRecord {

    public String bookId;
    public int paintType;
    public int chapterIndex;
    public int pageIndex;
    public int screenMode;
}
