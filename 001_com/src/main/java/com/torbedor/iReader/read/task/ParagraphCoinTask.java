package com.torbedor.iReader.read.task;

/**
 * The task that puts a coin at some paragraphs: first at a paragraph of a chapter, then every
 * spaceParagraph paragraphs, until the day's maximum; and how the coin looks.
 */
public class ParagraphCoinTask {
    public String id;
    public String taskId;
    public int goldNum;
    public boolean isDayMaxNum;
    public int firstShowChapter;
    public int firstShowParagraph;
    public int spaceParagraph;
    public String strategyId;
    public int fontColor;
    public int bgColor;
    public String bgImgKey;
    public String bgImgPath;
    public boolean useBgImg;
    private int time;

    /** Reading time, in seconds, before the coin shows. */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** True while the task can still pay: it has an id and the day's maximum is not reached. */
    public boolean isValid() {
        // Besides a non-empty taskId and an unreached day maximum, spaceParagraph must be
        // positive. A task with spacing 0 or less is never valid.
        return taskId != null && taskId.length() > 0 && !isDayMaxNum && spaceParagraph > 0;
    }
}
