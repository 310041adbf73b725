package com.torbedor.iReader.core.serializedEpub.bean;

import java.io.Serializable;

/**
 * What is bought or downloaded of a serialized book: the book, its chapters from startIndex to
 * endIndex (-1: to the end) and where they come from.
 */
public class IxbeBexFeeInfo implements Serializable {
    public int bookId;
    public String bookName;
    /** The name the book file is saved under, when it differs. */
    public String bookName2;
    public String downloadURL;
    /**
     * Chapters run from startIndex to endIndex. For example, 5 and -1 means chapter 5 through the
     * book's end.
     */
    public int startIndex;
    public int endIndex;
    /** When not 0, the end chapter that replaces the one the fee answer gives. */
    public int onlyEndIndex;
    /** The user's asset data of the book, as the fee answer sends it. */
    public String assetInfo;
    /** A DRM token is already there. */
    public boolean hasToken;
}
