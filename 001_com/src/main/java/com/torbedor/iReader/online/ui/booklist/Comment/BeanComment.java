package com.torbedor.iReader.online.ui.booklist.Comment;

import com.torbedor.iReader.online.ui.booklist.detail.BeanReplenishBook;

import java.util.ArrayList;

/**
 * A comment on a book list, or a reply to one. Two entries are equal when they have the same
 * non-null id, so appending a page twice adds nothing.
 */
public class BeanComment {
    public String id;
    /** The writer's user name (account id), compared with the signed-in user. */
    public String userId;
    public String nickname;
    public String avatarUrl;
    public String avatarFrame;
    /** Time as sent by the service; shown through BookDetailOpener.formatTime. */
    public String createTime;
    public String content;
    public int replyCount;
    public int likeCount;
    /** Books the writer added to the list with this comment. */
    public final ArrayList<BeanReplenishBook> replenishBooks = new ArrayList<>();

    public String getContent() {
        // Never null, so callers can use the text without a check.
        return content == null ? "" : content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Without an id an entry equals only itself, so two id-less comments both stay in a list.
        if (!(o instanceof BeanComment) || id == null) {
            return false;
        }
        return id.equals(((BeanComment) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: the id's hash, or the identity hash when there is no id.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
