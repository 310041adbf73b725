package com.torbedor.iReader.bookshelf.ui.shelfBanner;

/**
 * What the shelf head (ViewHeadLayout) is told by its top banner.
 */
public interface ShelfBannerCallback {
}
