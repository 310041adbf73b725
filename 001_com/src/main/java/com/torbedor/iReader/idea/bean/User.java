package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reader who wrote a selected note.
 */
public class User implements Parcelable {

    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private String name;
    private String nick;
    private int level;
    private boolean vip;
    private String avatar;
    private String avatarFrame;

    public User() {
    }

    /**
     * The order name, nick, level, vip, avatar, avatarFrame must match writeToParcel.
     */
    protected User(Parcel in) {
        name = in.readString();
        nick = in.readString();
        level = in.readInt();
        // The flag travels as a byte: non-zero reads as true, and vip is written as 1.
        vip = in.readByte() != 0;
        avatar = in.readString();
        avatarFrame = in.readString();
    }

    public String getName() {
        return name;
    }

    /**
     * getUserName, getNickName and getAvatarUrl return the same fields as getName, getNick and
     * getAvatar.
     */
    public String getUserName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public String getNickName() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarFrame() {
        return avatarFrame;
    }

    public void setAvatarFrame(String avatarFrame) {
        this.avatarFrame = avatarFrame;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeInt(level);
        dest.writeByte(vip ? (byte) 1 : (byte) 0);
        dest.writeString(avatar);
        dest.writeString(avatarFrame);
    }
}
