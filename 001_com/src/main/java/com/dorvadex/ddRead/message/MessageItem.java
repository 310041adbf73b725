/*
 * Holds one message for display in the message list, as a BaseMessage subclass with plain
 * accessors over private fields. Most getters return the stored value unchanged; getLabel and
 * getSummary are the exceptions. The nested MessageDetail and MessageEntry types are Serializable
 * bags of public fields that carry the card-specific data. The list holders read the subject,
 * content, time and index from this class, and pull images, summaries and cover data from the
 * detail.
 */
package com.dorvadex.ddRead.message;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageItem extends BaseMessage {
    private boolean read;
    private String time;

    /**
     * The list holders show an unread-style dot only when index is 0.
     */
    private int index;

    private String avatarUrl;
    private String groupTitle;

    private String subtitle;
    private String label;
    private String content;
    /**
     * May be null; both holders check it before reading any detail field.
     */
    private MessageDetail detail;


    /**
     * Has public fields and no accessors, so any code holding a reference can change them
     * directly. The read holder uses imageUrl and summary, and the subscribe holder uses coverUrl,
     * bookTitle, headline and pushed.
     */
    public static class MessageDetail implements Serializable {
        public String coverTag;
        public String coverUrl;
        public String bookTitle;
        public String headline;
        public boolean pushed;
        public String category;
        public String sourceName;
        public String ownerName;
        public String authorName;
        public String publishTime;
        public String shareUrl;
        public String imageUrl;
        public int count;
        public ArrayList<String> tags;
        public String content;
        public String summary;
        public String extra;
        /**
         * A list of name/value pairs; it may be null when never assigned.
         */
        public ArrayList<MessageEntry> links;

    }


    /**
     * Holds a single name/value pair used in MessageDetail.links.
     */
    public static class MessageEntry implements Serializable {
        public String name;
        public String value;
    }

    public static final String OFF_MORE_TYPE = "off_more";
    private String icon;
    private String digest;
    private String link;
    private String subject;
    private String preview;
    private String sender;
    private boolean subscribed;

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getIndex() {
        return index;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLabel() {
        // A null or empty label comes back as "", so callers can use the result without a null
        // check.
        return TextUtils.isEmpty(label) ? "" : label;
    }

    public String getContent() {
        return content;
    }

    public MessageDetail getDetail() {
        return detail;
    }

    /**
     * Returns digest rather than detail.summary, so getSummary and getDigest always give the same
     * value.
     */
    @Override
    public String getSummary() {
        return digest;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The field is public, so it can be read or written directly as well as through getType and
     * setType.
     */
    public String type;

    public String getIcon() {
        return icon;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDigest() {
        return digest;
    }

    public String getLink() {
        return link;
    }

    public String getSubject() {
        return subject;
    }

    public String getPreview() {
        return preview;
    }

    public String getSender() {
        return sender;
    }

    public String getTime() {
        return time;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDetail(MessageDetail detail) {
        this.detail = detail;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
