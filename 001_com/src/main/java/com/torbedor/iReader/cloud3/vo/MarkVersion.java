package com.torbedor.iReader.cloud3.vo;

/**
 * The local version of one mark, highlight or note that the cloud sync compares: its row id,
 * its style (for a mark, the time it was made) and its kind (1 mark or highlight, 3 note).
 */
public class MarkVersion {
    public long id;
    /**
     * A long, because for a mark it holds a time stamp.
     */
    public long style;
    public int noteType;
}
