package com.torbedor.iReader.online.ui.booklist.detail;

import java.util.ArrayList;

/** One page of reader-added books: the hot entries first, then the newest. */
public class BookListResult {
    public int mHotCount;
    public int mNewCount;
    public final ArrayList<BeanReplenishMoreBook> mBooks = new ArrayList<>();
}
