package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** Score and reader count of a book, shown on the book-detail card. */
public class CardStarLikeBean implements Parcelable {
    public double mStarScore;
    public int mStarStyle;
    public String mScoreMark;
    public String mReadNum;
    public String mReadNumDesc;

    public CardStarLikeBean() {
    }

    /**
     * This mirrors writeToParcel: a double, an int, then three strings. A new field has to go at
     * the same place in both methods.
     */
    protected CardStarLikeBean(Parcel in) {
        mStarScore = in.readDouble();
        mStarStyle = in.readInt();
        mScoreMark = in.readString();
        mReadNum = in.readString();
        mReadNumDesc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mStarScore);
        dest.writeInt(mStarStyle);
        dest.writeString(mScoreMark);
        dest.writeString(mReadNum);
        dest.writeString(mReadNumDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardStarLikeBean> CREATOR = new Creator<CardStarLikeBean>() {
        @Override
        public CardStarLikeBean createFromParcel(Parcel in) {
            return new CardStarLikeBean(in);
        }

        @Override
        public CardStarLikeBean[] newArray(int size) {
            return new CardStarLikeBean[size];
        }
    };
}
