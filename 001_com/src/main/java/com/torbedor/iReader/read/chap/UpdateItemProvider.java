package com.torbedor.iReader.read.chap;

import java.util.ArrayList;

/** Supplies the books whose updates should be checked (at most maxNum). */
public interface UpdateItemProvider {
    /**
     * Nothing here enforces maxNum; keeping the list within it is up to the implementation.
     */
    ArrayList<BookUpdateItem> getUpdateItems(int maxNum);
}
