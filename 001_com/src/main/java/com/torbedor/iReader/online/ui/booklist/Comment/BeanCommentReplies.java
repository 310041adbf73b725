package com.torbedor.iReader.online.ui.booklist.Comment;

import java.util.ArrayList;

/**
 * A reply to a comment. As the result of a comment's reply page it also holds the page's replies
 * ({@link #replies}) and the flat list of all replies they answer ({@link #subReplies}).
 */
public class BeanCommentReplies extends BeanComment {
    /** Id of the comment or reply this one answers. */
    public String parentId;
    /** Replies shown under this one; never null. */
    public ArrayList<BeanCommentReplies> replies = new ArrayList<>();
    /** Flat "parent_info" list used to look up the nickname of an answered reply. */
    public ArrayList<BeanCommentReplies> subReplies;
}
