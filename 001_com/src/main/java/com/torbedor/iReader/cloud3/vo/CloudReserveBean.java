package com.torbedor.iReader.cloud3.vo;

import java.util.List;

/**
 * The books the user reserved, with the tip the reserve list shows.
 */
public class CloudReserveBean {
    public String mTipMessage;
    /** Null when the answer has no "bookList". */
    public List<CloudReserveItem> mBookList;

    /** A reserved book. */
    public static class CloudReserveItem extends CloudBookInfo {
        public String id;
        public String picUrl;
        public String createTime;
        public String isbn;
        /** The book's detail page. */
        public String bookUrl;
        public String buyUrl;
        /** The text of the buy button. */
        public String bottom;
        /** Already on the shelf. */
        public boolean isShelf;

        @Override
        public String getBookId() {
            // A reserved book is known by its string id, not by the inherited bookId.
            return id;
        }

        @Override
        public String getBookName() {
            // Ignores setBookName and always returns the name field.
            return name;
        }
    }
}
