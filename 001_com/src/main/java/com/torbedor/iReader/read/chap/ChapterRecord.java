package com.torbedor.iReader.read.chap;

/**
 * One entry of an audio book's (album's) chapter list as the server sends it: book id, episode id
 * (vid), names, picture, date, and the chapter index.
 */
public class ChapterRecord {
    /**
     * Every field is kept as a string, chapterIndex and dt included; nothing here parses or checks
     * them.
     */
    public String bid;
    public String vid;
    public String name;
    public String displayName;
    public String pic;
    public String dt;
    public String chapterIndex;
}
