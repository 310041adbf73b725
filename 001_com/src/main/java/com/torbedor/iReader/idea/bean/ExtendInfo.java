package com.torbedor.iReader.idea.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data of a selected note: the text it quotes.
 */
public class ExtendInfo implements Parcelable {

    public static final Creator<ExtendInfo> CREATOR = new Creator<ExtendInfo>() {
        public ExtendInfo createFromParcel(Parcel in) {
            return new ExtendInfo(in);
        }

        public ExtendInfo[] newArray(int size) {
            return new ExtendInfo[size];
        }
    };

    private Quotation quotation;

    public ExtendInfo() {
    }

    protected ExtendInfo(Parcel in) {
        // Read with Quotation's class loader so the parcel can rebuild the object; this must stay
        // in step with writeToParcel.
        quotation = in.readParcelable(Quotation.class.getClassLoader());
    }

    public Quotation getQuotation() {
        return quotation;
    }

    public void setQuotation(Quotation quotation) {
        this.quotation = quotation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null quotation is written as null and read back as null.
        dest.writeParcelable(quotation, flags);
    }
}
