package com.torbedor.iReader.cartoon;

/**
 * How a comic was last read in one screen mode (1 portrait, 2 landscape), as the openmode table
 * keeps it: the chapter's open type when first opened (initialOpenType), the mode the reader
 * chose (customOpenType, see CartoonHelper) and the chapter's read type (readType).
 */
public class CartoonOpenMode {

    /**
     * record() skips a mode whose bookId is empty.
     */
    public String bookId;
    public int initialOpenType;
    /**
     * A single mode bit of CartoonHelper, for example 2 for portrait scrolling.
     */
    public int customOpenType;
    public int readType;
    public int screenMode;
}
