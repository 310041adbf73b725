package com.torbedor.iReader.idea.bean;

/**
 * What every idea carries once it is known to the server: its topic and circle, and its likes.
 */
public abstract class BaseIdeaBean implements IdeaBean {
    public String topic_id;
    public String circle_id;
    /**
     * likeNum and liked change when the user likes the idea, through setLikeCount and setLiked.
     */
    public int likeNum;
    public boolean liked;
    public boolean isAuthor;
    public boolean is_vip;
    public int level;

    /**
     * Subclasses with their own circle id field may override this.
     */
    public String getCycleId() {
        return circle_id;
    }

    public int getLikeCount() {
        return likeNum;
    }

    public void setLikeCount(int count) {
        likeNum = count;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
