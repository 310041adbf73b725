package com.torbedor.iReader.bookshelf.item;

import android.text.TextUtils;

/**
 * A short play (drama) put on the shelf, as the dramaitem table keeps it: the drama, its name,
 * how many episodes there are and which one the user is at (the table's current_count), its
 * status and page, and when it was last seen. Built with Builder.
 */
public class BookshelfItem {

    /** The type of a short play. */
    public static final int TYPE_DRAMA = 31;

    private int dramaId;
    private String name;
    private int totalCount;
    private int chapterIndex;
    private int dramaStatus;
    private String url;
    private long updateTime;
    /**
     * Every item is a drama unless Builder.setType sets another type.
     */
    private int type = TYPE_DRAMA;

    /**
     * This returns the same value as getDramaId, so an item is keyed by its drama.
     */
    public int getId() {
        return dramaId;
    }

    public int getDramaId() {
        return dramaId;
    }

    public String getIxdaTraName() {
        return name;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /** The episode the user is at. */
    public int getCurrentCount() {
        return chapterIndex;
    }

    public int getDramaStatus() {
        return dramaStatus;
    }

    public String getUrl() {
        return url;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getType() {
        return type;
    }

    /** It names a drama. */
    public boolean isDramaItem() {
        // Ids of 0 or below name no drama. A Builder that never calls setBookId leaves 0.
        return dramaId > 0;
    }

    /** It can be stored: a drama with a name. */
    public boolean isValid() {
        // A null or empty name fails even when the id is good.
        return dramaId > 0 && !TextUtils.isEmpty(name);
    }

    public static class Builder {
        /**
         * build returns this same object, so use one Builder for one item. Setters called after
         * build change the item already handed out.
         */
        private final BookshelfItem item = new BookshelfItem();

        public Builder setBookId(int dramaId) {
            item.dramaId = dramaId;
            return this;
        }

        public Builder setBookName(String name) {
            item.name = name;
            return this;
        }

        /** The number of episodes there are. */
        public Builder setTotalChapterCount(int totalCount) {
            item.totalCount = totalCount;
            return this;
        }

        /** The episode the user is at. */
        public Builder setChapterIndex(int chapterIndex) {
            item.chapterIndex = chapterIndex;
            return this;
        }

        public Builder setUpdateTime(long updateTime) {
            item.updateTime = updateTime;
            return this;
        }

        public Builder setType(int type) {
            item.type = type;
            return this;
        }

        public BookshelfItem build() {
            return item;
        }
    }
}
