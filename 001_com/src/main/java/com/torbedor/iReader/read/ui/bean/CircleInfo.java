package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** Reader-circle summary of a book (topic / reply counts and the circle's page). */
public class CircleInfo implements Parcelable {
    public int topicNum;
    public int replyNum;
    public int totalNum;
    public int commentTotalNum;
    public String fansNum;
    public String circleId;
    public String url;

    public CircleInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: four ints, then three strings. Reordering
     * either side mixes the fields up.
     */
    protected CircleInfo(Parcel in) {
        topicNum = in.readInt();
        replyNum = in.readInt();
        totalNum = in.readInt();
        commentTotalNum = in.readInt();
        fansNum = in.readString();
        circleId = in.readString();
        url = in.readString();
    }

    /**
     * Keep in step with the Parcel constructor. fansNum is written as a string, not an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topicNum);
        dest.writeInt(replyNum);
        dest.writeInt(totalNum);
        dest.writeInt(commentTotalNum);
        dest.writeString(fansNum);
        dest.writeString(circleId);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are carried.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild instances.
     */
    public static final Creator<CircleInfo> CREATOR = new Creator<CircleInfo>() {
        @Override
        public CircleInfo createFromParcel(Parcel in) {
            return new CircleInfo(in);
        }

        @Override
        public CircleInfo[] newArray(int size) {
            return new CircleInfo[size];
        }
    };
}
