package com.torbedor.iReader.online.ui.booklist.detail;

import java.util.ArrayList;

/** A book list's detail page: its header data and its two book lists. */
public class BeanDetail implements java.io.Serializable {
    /**
     * Final and created with the detail, so it is never null and is filled in place.
     */
    public final BeanUpdate mBeanUpdate = new BeanUpdate();
    public String mUpdateTime;
    public String mCreateTime;
    public String mUserName;
    public String mUserNick;
    public int mUserLevel;
    public String mAvatarUrl;
    public int mCommentNum;
    public int mFavNum;
    /**
     * The counts are ints here, while mLikeAble and mFavAble are kept as strings.
     */
    public int mLikeNum;
    public int mType;
    /** "true" when the reader may still like the list. */
    public String mLikeAble;
    /** "true" when the reader may still add the list to favourites. */
    public String mFavAble;
    /** Review state, "check" while under review. */
    public String mStatus;
    /** Tags joined for display. */
    public String mTag;
    /** Books of the list ({@link BeanDetailBook}). */
    public ArrayList<AbsBeanDetail> mDetailBookList;
    /** Books added by readers ({@link BeanReplenishBook}). */
    public ArrayList<AbsBeanDetail> mReplenishBookList;
}
