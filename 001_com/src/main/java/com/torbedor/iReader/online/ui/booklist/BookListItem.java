package com.torbedor.iReader.online.ui.booklist;

/**
 * A book list as the book list pages show it (the server's snake_case keys in brackets).
 */
public class BookListItem {
    /** ("id") */
    public String id;
    /** ("name") */
    public String name;
    /** ("description") */
    public String description;
    /** ("type") */
    public String type;
    /** The cover URL ("cover"). */
    public String cover;
    /** The number of books ("count"). */
    public int count;
    /** ("like") */
    public int like;
    /** ("fav_num") */
    public int favNum;
    /** ("comment_num") */
    public int commentNum;
    /** The tags joined with "、" ("tags"). */
    public String tags = "";
    /** ("create_time") */
    public String createTime;
    /** ("update_time") */
    public String updateTime;
    /** ("create_by") */
    public String createBy;
    /** ("user_name") */
    public String userName;
    /** ("user_nick") */
    public String userNick;
    /** ("user_level") */
    public int userLevel;
    /** The list holds the book being added ("is_contain"). */
    public boolean isContain;
    /** ("favorite_time") */
    public String favoriteTime;
    /** ("is_public") */
    public String isPublic;
    /** Picked in the add-to-list dialog. */
    public boolean selected;

    // The first list of a channel block also carries the block's facts.
    public String className;
    /**
     * Set only on the first list of a channel block, like className, hasMore, total and size; on
     * the other lists these keep Java's defaults.
     */
    public String classId;
    /** "yes" when the channel has more lists. */
    public String hasMore;
    /**
     * Count for the whole channel block, unlike count, which counts the books of one list.
     */
    public int total;
    /** The number of the first list of the page. */
    public int size;
}
