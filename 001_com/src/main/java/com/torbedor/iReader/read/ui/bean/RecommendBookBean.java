package com.torbedor.iReader.read.ui.bean;

import java.util.ArrayList;

/**
 * The books recommended when the reader leaves a book; recommendList is null when there are none.
 */
public class RecommendBookBean {
    /**
     * false by default.
     */
    public boolean isRecommend;
    /**
     * Check for null before iterating.
     */
    public ArrayList<RecommendBookInfo> recommendList;
}
