package com.torbedor.iReader.bookshelf.ui.shelfBanner;

/**
 * One item of the shelf header's banner data. The type says how the header binds it:
 * 0 a book banner, 1 an ad banner, 2 an album.
 */
public interface IMultiData {
    int TYPE_BANNER = 0;
    int TYPE_AD_BANNER = 1;
    int TYPE_ALBUM = 2;

    /**
     * One of the TYPE_ constants above, which the header binds by.
     */
    int getMultiType();
}
