package com.torbedor.iReader.read.task;

/**
 * The config of the new user's gold dialog at a chapter's end: whether it shows, after how many
 * chapters, and its texts.
 */
public class ChapterTaskConfig {
    public boolean enable;
    /**
     * Chapter count after which the dialog shows, when enable is set.
     */
    public int showChapter;
    public String title;
    public String content;
    public int coin;
}
