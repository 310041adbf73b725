package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

import java.util.List;

/**
 * A recommended book shown in the shelf header, as ShelfBannerLoader parses it.
 */
public class ShelfBanner implements IMultiData {
    public int mBookId;
    public String mBookName;
    public String mBookDesc;
    public String mEncStr;
    public String mCoverUrl;
    /** The "value" text shown beside the hot icon. */
    public String mHotTips;
    /** Null when the response has no tags. */
    public List<String> mTags;

    @Override
    public int getMultiType() {
        // This type keeps it apart from an ad slot in the same banner list.
        return TYPE_BANNER;
    }
}
