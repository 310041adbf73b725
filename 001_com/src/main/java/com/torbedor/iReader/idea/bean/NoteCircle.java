package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The circle (topic group) a selected note was posted in.
 */
public class NoteCircle implements Parcelable {

    public static final Creator<NoteCircle> CREATOR = new Creator<NoteCircle>() {
        public NoteCircle createFromParcel(Parcel in) {
            return new NoteCircle(in);
        }

        public NoteCircle[] newArray(int size) {
            return new NoteCircle[size];
        }
    };

    private String code;
    private String name;
    private String type;
    private String desc;
    private String image;

    public NoteCircle() {
    }

    /**
     * Fields are read in the order writeToParcel writes them; change both together or every later
     * field shifts.
     */
    protected NoteCircle(Parcel in) {
        code = in.readString();
        name = in.readString();
        type = in.readString();
        desc = in.readString();
        image = in.readString();
    }

    public String getCode() {
        return code;
    }

    /**
     * The circle id is the code; getCode and getCircleId return the same value.
     */
    public String getCircleId() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order code, name, type, desc, image must match the reading constructor.
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(desc);
        dest.writeString(image);
    }
}
