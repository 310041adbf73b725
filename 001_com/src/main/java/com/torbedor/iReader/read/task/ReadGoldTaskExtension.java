package com.torbedor.iReader.read.task;

/**
 * Extra settings of the chapter-end book recommendation task, parsed from its "extension" JSON.
 */
public class ReadGoldTaskExtension {
    /**
     * Public fields that stay 0 until a parser sets them.
     */
    public int showChapter;
    public int maxShowTimes;
}
