package com.torbedor.iReader.JNI.parser;

/**
 * A chapter of a serialized epub's catalog. Besides the EBK3 data it lists the chapter's files and
 * their word counts and sizes, each as a ";"-separated string.
 */
public class SerialEpubChapterItem extends EBK3ChapterItem {

    /**
     * The three strings hold one entry per file, in the same order: the nth word count and size
     * belong to the nth file.
     */
    public String mChapFiles;
    public String mChapWords;
    public String mChapSizes;

    public SerialEpubChapterItem(String name, int chapterIndex) {
        super(name, chapterIndex);
    }
}
