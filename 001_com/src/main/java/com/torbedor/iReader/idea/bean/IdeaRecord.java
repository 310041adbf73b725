package com.torbedor.iReader.idea.bean;

/**
 * The number of readers' ideas on one paragraph (groupId) of a chapter, as cached in the local
 * database. notPercent is true for a paragraph group, false for a percent group.
 */
public class IdeaRecord {
    public int bookId;
    public int chapterId;
    public double groupId;
    public boolean notPercent;
    /**
     * How many ideas the group has; bookId, chapterId and groupId name the group.
     */
    public int num;
    /** True when the count was loaded for the user's own ideas. */
    public boolean forSelf;
}
