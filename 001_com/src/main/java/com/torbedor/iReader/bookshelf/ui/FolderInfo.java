package com.torbedor.iReader.bookshelf.ui;

/**
 * One item of the shelf (a row of the shelfitem table): what it is (type: 1 a book, 2 a folder,
 * 3 and up other kinds), its order on the shelf and inside its folder, and its class, the name
 * of the folder it is (for a folder) or lies in.
 */
public class FolderInfo {
    public int type;
    /**
     * Place on the shelf itself, kept apart from orderInFolder.
     */
    public int order;
    public int orderInFolder;
    public String itemClass;
    /** Extra key of the item (item_ext_txt1), written back when the shelf is saved. */
    public String key;
}
