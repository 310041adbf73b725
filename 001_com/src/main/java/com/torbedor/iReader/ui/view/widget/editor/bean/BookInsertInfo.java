package com.torbedor.iReader.ui.view.widget.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book inserted into an editor text: id, name, author and cover url.
 */
public class BookInsertInfo implements Parcelable {

    public int bookId;
    public String bookName;
    public String author;
    public String pic;

    public BookInsertInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Both must change together, or
     * parcelled data written before cannot be read.
     */
    protected BookInsertInfo(Parcel in) {
        bookId = in.readInt();
        bookName = in.readString();
        author = in.readString();
        pic = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookId);
        dest.writeString(bookName);
        dest.writeString(author);
        dest.writeString(pic);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this is 0.
        return 0;
    }

    public static final Creator<BookInsertInfo> CREATOR = new Creator<BookInsertInfo>() {
        @Override
        public BookInsertInfo createFromParcel(Parcel source) {
            return new BookInsertInfo(source);
        }

        @Override
        public BookInsertInfo[] newArray(int size) {
            return new BookInsertInfo[size];
        }
    };
}
