package com.vellelor.iReader.ui.activity.SelectBook;

/**
 * A book of a category or book list on the book choice, with the category's name.
 */
public class CategoryItem {
    /**
     * Both fields start as null and nothing here fills or checks them.
     */
    public String categoryName;
    public BookEntry entry;
}
