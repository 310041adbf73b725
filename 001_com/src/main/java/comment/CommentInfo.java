package comment;

/**
 * One comment shown by CommentItemLayout: author, text (htmlContent preferred when set), time
 * text and like state.
 */
public class CommentInfo {

    public String id;
    /**
     * Set from the start, so getName works on a new comment.
     */
    public Author author = new Author();
    public String content;
    public String htmlContent;
    public String createTime;
    public boolean liked;
    public int likeNum;

    public static class Author {
        public String userName;
        public String nick;
        public String avatarUrl;
        public boolean vip;

        /** The nick name, or the user name when there is none. */
        public String getName() {
            // An empty nick counts as none. The result is never null.
            return nick == null || nick.length() == 0 ? (userName == null ? "" : userName) : nick;
        }
    }
}
