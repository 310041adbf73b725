package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

/**
 * An ad slot in the shelf header banner.
 */
public class ShelfAdBannerBean implements IMultiData {
    @Override
    public int getMultiType() {
        // This has no fields; only its type marks the slot.
        return TYPE_AD_BANNER;
    }
}
