package com.torbedor.iReader.bookshelf.bean;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

/**
 * An album of the shelf header, as ShelfAlbumLoader parses it from "books".
 */
public class ShelfAlbum implements IMultiData {
    public String id;
    public String name;
    public String pic;
    /** The "subCategory" value. */
    public String category;
    /**
     * ext starts as an empty Ext, so readers need no null check unless it is replaced.
     */
    public Ext ext = new Ext();

    public static class Ext {
        public String a;
        public String b;
    }

    @Override
    public int getMultiType() {
        return TYPE_ALBUM;
    }
}
