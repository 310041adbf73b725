package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;

/**
 * A tag of a book (category, theme): its id, name and page.
 */
public class TagBean {
    public String id;
    public String name;
    public String url;

    public TagBean() {
    }

    /**
     * Read order id, name, url must match writeToParcel.
     */
    public TagBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
    }
}
