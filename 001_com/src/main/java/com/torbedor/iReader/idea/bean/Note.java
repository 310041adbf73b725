/*
 * Holds one note as shown in an idea list: counters, author flag, text, circle, user and extra
 * info, plus an HTML-rendered copy of the text. It reports a fixed UI type through IdeaItem and
 * can be passed between Android components as a Parcelable, where the protected constructor and
 * writeToParcel must read and write the same fields in the same order. The rendered text is set
 * only in setContent and is not put into the parcel, so a Note read from a Parcel has remarkFormat
 * null until setContent is called.
 */
package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

public class Note implements IdeaItem, Parcelable {

    /**
     * Values for type; a new Note starts as NOTE_TYPE_NORMAL.
     */
    public static final int NOTE_TYPE_FIRST = 1;
    public static final int NOTE_TYPE_NORMAL = 0;
    /**
     * Rebuilds Note objects when a Parcel is read; Android looks up this static field on any
     * Parcelable class.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
    private int id;
    private boolean liked;
    private int reply_num; //回复数量
    private int like_num;
    private int is_author; //是否为作者
    private String name;
    private String ts;
    private String content;
    /**
     * Spanned form of content from ZyEditorHelper.fromHtml, or null when content is empty; only
     * setContent keeps it in step with content.
     */
    public Spanned remarkFormat;
    private NoteCircle circle;
    private User user;
    private ExtendInfo ext;
    private String rel;
    private int type = NOTE_TYPE_NORMAL; // 默认普通Note

    public Note() {

    }

    public NoteCircle getCircle() {
        return circle;
    }

    public String getContent() {
        return content;
    }

    public ExtendInfo getExt() {
        return ext;
    }

    public int getId() {
        return id;
    }

    public int getLikeNum() {
        return like_num;
    }

    public String getName() {
        return name;
    }

    public String getRel() {
        return rel;
    }

    public int getType() {
        return type;
    }

    public int getReplyNum() {
        return reply_num;
    }

    public String getTs() {
        return ts;
    }

    public User getUser() {
        return user;
    }

    /**
     * Only an is_author value of exactly 1 counts as author; 0 or any other number reads as false.
     */
    public boolean isAuthor() {
        return is_author == 1;
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public int getUIType() {
        // The same constant for every Note, whatever its fields.
        return 5;
    }

    public void setCircle(NoteCircle circle) {
        this.circle = circle;
    }

    public void setContent(String content) {
        this.content = content;
        // Empty content, as judged by StringUtil.isEmpty, clears remarkFormat instead of being
        // parsed.
        this.remarkFormat = StringUtil.isEmpty(content) ? null : ZyEditorHelper.fromHtml(content);
    }

    public void setExt(ExtendInfo ext) {
        this.ext = ext;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAuthorFlag(int is_author) {
        this.is_author = is_author;
    }

    public void setLikeNum(int like_num) {
        this.like_num = like_num;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public void setReplyNum(int reply_num) {
        this.reply_num = reply_num;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setType(int type){
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    // Parcelable below.

    protected Note(Parcel in) {
        // Reads in exactly the order writeToParcel writes; moving one read or write shifts every
        // field after it.
        this.id = in.readInt();
        this.liked = in.readByte() != 0;
        this.reply_num = in.readInt();
        this.like_num = in.readInt();
        this.is_author = in.readInt();
        this.name = in.readString();
        this.ts = in.readString();
        this.content = in.readString();
        this.circle = in.readParcelable(NoteCircle.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        this.ext = in.readParcelable(ExtendInfo.class.getClassLoader());
        this.rel = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // The flag travels as a byte of 1 or 0, and the constructor turns any nonzero byte back
        // into true.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.reply_num);
        dest.writeInt(this.like_num);
        dest.writeInt(this.is_author);
        dest.writeString(this.name);
        dest.writeString(this.ts);
        dest.writeString(this.content);
        dest.writeParcelable(this.circle, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.ext, flags);
        dest.writeString(this.rel);
        dest.writeInt(this.type);
    }
}
