package com.torbedor.iReader.idea.bean;

import android.text.Spanned;

/**
 * An idea (a note on a paragraph or at a percent of a chapter) as the idea lists show it: the
 * user's own local ideas and other readers' ideas from the server.
 */
public interface IdeaBean {
    int getFloor();

    /** The paragraph id, or the percent, the idea belongs to. */
    double getGroupId();

    String getId();

    String getNickName();

    String getRemark();

    Spanned getRemarkFormat();

    /**
     * A check string that ties an idea to its copy elsewhere; for server ideas it is uniq_check.
     */
    String getUnique();

    String getUserAvatarUrl();

    String getUserIcon();

    String getUserId();

    long getIdeaTime();

    /**
     * Implementations return 1 for a paragraph idea and 2 for a percent idea.
     */
    int getIdeaType();

    String getSummary();

    /** True for another reader's idea. */
    boolean isOrthersIdea();

    boolean isPercent();

    boolean isPrivate();
}
