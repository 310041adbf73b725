package com.torbedor.iReader.bookshelf.item;

/**
 * A shelf class (category) as the class list in the general config stores it: its name, its type,
 * and an id made from the name.
 */
public class ShelfClassItem {
    public String className;
    /**
     * A byte, so the type must fit in -128 to 127.
     */
    public byte classType;
    public int classId;
}
