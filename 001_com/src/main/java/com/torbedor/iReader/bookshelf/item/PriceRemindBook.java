package com.torbedor.iReader.bookshelf.item;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A shelf book whose price went down, as the price remind list shows it.
 */
public class PriceRemindBook {
    /**
     * BookshelfManager.removeByBookId matches this as text through String.valueOf, so "007" never
     * matches 7.
     */
    @JSONField(name = "bookId")
    public int bookId;
    @JSONField(name = "bookName")
    public String bookName;
    @JSONField(name = "pic")
    public String pic;
    /** The price now; 0 or less is free. */
    @JSONField(name = "price")
    public float price;
    /** How much the price went down; 0 or less shows no remind text. */
    @JSONField(name = "remindPrice")
    public int remindPrice;
    /** The user owns the book, so it is read, not bought. */
    @JSONField(name = "isAsset")
    public boolean isAsset;
    /** The action that opens the book for reading. */
    @JSONField(name = "readStr")
    public String readStr;
    /** The action that buys the book. */
    @JSONField(name = "buyStr")
    public String buyStr;
    /** The book's detail page. */
    @JSONField(name = "url")
    public String url;
}
