package com.torbedor.iReader.voice.entity;

/**
 * The link between a book and its audio edition (or the other way round), as the server gives it
 * and the relation table keeps it for a day.
 */
public class Relation {

    /** A cached relation is asked for again after this long. */
    public static final long EXPIRE_TIME = 24 * 60 * 60 * 1000L;

    /** relationBookType of a relation made chapter by chapter. */
    public static final int BOOK_TYPE_BY_CHAPTER = 1;

    /** Row id, -1 before it is stored. */
    public long id = -1;
    public int bookId;
    /** The related book (the audio edition). */
    public int relationBookId;
    /** The related fine (bound) edition. */
    public int relationFineBookId;
    public int relationBookType;
    /** Flags of the sides the relation links: 1 read, 2 listen. */
    public int relationType;
    /** When the relation was fetched. */
    public long time;
    public String relationListener;

    /** A relation that names at least one related book. */
    public boolean isValid() {
        // Either id is enough. With both ids 0 the relation is invalid.
        return relationBookId != 0 || relationFineBookId != 0;
    }

    /** Chapters of the two books match one to one. */
    public boolean isRelationByChapter() {
        return relationBookType == BOOK_TYPE_BY_CHAPTER;
    }

    public boolean isExpired() {
        // abs also expires a time in the future, for example after the clock moved back. More than
        // 24 h either way counts, so a time of 0 is always expired.
        return Math.abs(System.currentTimeMillis() - time) > EXPIRE_TIME;
    }
}
