package com.torbedor.iReader.idea.bean;

import android.text.Spanned;

/**
 * An idea of the user, kept in the local database: the marked text (summary) between two
 * positions, the remark written on it, and when it was made (style holds the time in ms).
 * noteType 1 is a private idea, 2 a public one.
 */
public class LocalIdeaBean extends BaseIdeaBean implements IdeaItem {

    public static final int NOTE_TYPE_PRIVATE = 1;
    public static final int NOTE_TYPE_PUBLIC = 2;

    public long id;
    public long bookId;
    public String remark;
    public Spanned remarkFormat;
    public String remarkSimpleFormat;
    public long style;
    public String summary;
    public String unique;
    public String positionS;
    public String positionE;
    public int chapterId;
    public String chapterName;
    public int noteType;
    public int floor;
    /** True until the idea has reached the server. */
    public boolean needUpload = true;
    public boolean mIsRemarkSpread;
    public boolean mIsSummarySpread;

    /** A local note row of the notes list: 2 for a paragraph note, 3 for a percent note. */
    @Override
    public int getUIType() {
        return isPercent() ? 3 : 2;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    @Override
    public int getFloor() {
        return floor;
    }

    @Override
    public double getGroupId() {
        // Always 0 here; ParagraphIdeaBean and PercentIdeaBean return their paragraph id or
        // percent.
        return 0;
    }

    @Override
    public String getId() {
        // The database row id as text.
        return String.valueOf(id);
    }

    @Override
    public String getNickName() {
        return "";
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public Spanned getRemarkFormat() {
        return remarkFormat;
    }

    @Override
    public String getUnique() {
        return unique;
    }

    @Override
    public String getUserAvatarUrl() {
        return "";
    }

    @Override
    public String getUserIcon() {
        return "";
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public long getIdeaTime() {
        // style holds the creation time in ms, so it is also the idea time.
        return style;
    }

    @Override
    public int getIdeaType() {
        // Follows isPercent like getUIType: 1 for a paragraph idea, 2 for a percent idea.
        return isPercent() ? 2 : 1;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public boolean isOrthersIdea() {
        return false;
    }

    @Override
    public boolean isPercent() {
        // Only PercentIdeaBean returns true; getUIType and getIdeaType follow this.
        return false;
    }

    @Override
    public boolean isPrivate() {
        // Any noteType other than 1, including 0 when unset, counts as not private.
        return noteType == NOTE_TYPE_PRIVATE;
    }
}
