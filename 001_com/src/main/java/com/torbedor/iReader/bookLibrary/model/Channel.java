package com.torbedor.iReader.bookLibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbedor.iReader.ui.fragment.base.ClassCache;

/**
 * A channel of the book store: a page (a web page, or a native plugin page when isNative) shown as
 * one tab. mFragmentClient keeps the channel's page fragment while the store pager holds it.
 */
public class Channel implements Parcelable {
    public String id;
    public String name;
    public String url;
    public String type;
    public String extra;
    public boolean isEditable;
    public boolean showNewIcon;
    public int sortIndex = -1;
    public int preference;
    public boolean isNative;
    /**
     * Not written to the parcel, so a channel read back from a parcel has no fragment.
     */
    public transient ClassCache mFragmentClient;

    public Channel() {
    }

    /**
     * Must read the same fields in the same order and types as writeToParcel writes them. Booleans
     * travel as one byte each.
     */
    protected Channel(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        type = in.readString();
        extra = in.readString();
        isEditable = in.readByte() != 0;
        showNewIcon = in.readByte() != 0;
        sortIndex = in.readInt();
        preference = in.readInt();
        isNative = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(extra);
        dest.writeByte((byte) (isEditable ? 1 : 0));
        dest.writeByte((byte) (showNewIcon ? 1 : 0));
        dest.writeInt(sortIndex);
        dest.writeInt(preference);
        dest.writeByte((byte) (isNative ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Channel)) {
            return false;
        }
        Channel other = (Channel) o;
        // Equality is by id alone, so two channels with one id but different names or urls are the
        // same in lists and sets. Two null ids are equal, and hashCode matches this.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
