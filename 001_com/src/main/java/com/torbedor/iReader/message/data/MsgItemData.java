package com.torbedor.iReader.message.data;

import java.io.Serializable;
import java.util.List;

/**
 * One message, or one message group ("msg_group" style), as the message list shows it. isRead is
 * 1 for read and 0 for unread; selected and hasExposed are list state (edit selection, exposure
 * already reported).
 */
public class MsgItemData implements Serializable {

    /** Extra content of a message: book, people, pictures and the comment it points at. */
    public static class MsgExt implements Serializable {
        public String bookName;
        public String bookId;
        public List<String> avatarList;
        public List<PicInfo> picList;
        public String avatar;
        public String picUrl;
        public String suffix;
        public String prefix;
        public String source;
        public String nick;
        public String authorName;
        public String bannerUrl;
        /**
         * Defaults to false when no value is set.
         */
        public boolean isAuthor;
        public String type;
        public String itemId;
        public String commentType;
        /**
         * Defaults to 0 when no value is set.
         */
        public int chaptersId;
        public String sentenceId;
    }

    /** A picture of a message and the page it opens. */
    public static class PicInfo implements Serializable {
        public String icon;
        public String url;
    }

    private String id;
    private String title;
    private String content;
    private String icon;
    private String url;
    private String source;
    /**
     * Any value other than 1 is not read.
     */
    private int isRead;
    /**
     * Holds the raw number until MsgListHelper.process turns it into display text. It stays raw on
     * "msg_group" rows.
     */
    private String publishTime;
    private String type;
    /**
     * "msg_group" makes MsgListHelper skip time formatting for the row.
     */
    private String style;
    private String resourceId;
    /**
     * MsgExt and PicInfo implement Serializable because they are reached from this serialized
     * object. A field of a type that is not serializable would make serialization throw.
     */
    private MsgExt ext;
    private boolean selected;
    private boolean hasExposed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStyle() {
        return style;
    }

    /** The style name decides the row layout ("msg_group", "read_header", ...). */
    public String getStyleName() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public MsgExt getExt() {
        return ext;
    }

    public void setExt(MsgExt ext) {
        this.ext = ext;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHasExposed() {
        return hasExposed;
    }

    public void setHasExposed(boolean hasExposed) {
        this.hasExposed = hasExposed;
    }

    /** Whether the message shows its content line under the title. */
    public boolean fission() {
        // Both null and empty content hide the line.
        return content != null && content.length() > 0;
    }
}
