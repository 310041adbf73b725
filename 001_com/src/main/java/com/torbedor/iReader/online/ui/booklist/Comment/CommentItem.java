package com.torbedor.iReader.online.ui.booklist.Comment;

/** A top-level comment of a book list. */
public class CommentItem extends BeanComment {
}
