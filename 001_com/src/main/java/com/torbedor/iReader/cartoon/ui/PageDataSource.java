/*
 * Page list operations of the cartoon pager adapter, with the two int extremes as sentinel page
 * indexes marking loading pages before the first and after the last loaded chapter.
 */
package com.torbedor.iReader.cartoon.ui;

import com.torbedor.iReader.cartoon.CartoonPaintHead;

import java.util.List;

public interface PageDataSource {
    int HEAD_SENTINEL_POS = Integer.MIN_VALUE;
    int TAIL_SENTINEL_POS = Integer.MAX_VALUE;
    void appendData(List<CartoonPaintHead.Page> data);
    void prependData(List<CartoonPaintHead.Page> data);
    void resetWithSentinels();
    void clearData();
    void setData(List<CartoonPaintHead.Page> data);
    int findPosition(int chapterId, int pageIndex);
    int getFirstChapterId();
    CartoonPaintHead.Page get(int position);
    List<CartoonPaintHead.Page> getData();
    int getSize();
    void removeTailSentinel();
    int getLastChapterId();
    void removeHeadSentinel();
}
