package com.torbedor.iReader.bookshelf.item;

/**
 * A book shipped inside the app (one Book entry of the built-in books list): its file, where its
 * resources and cover lie, and how it is shown and opened on first start.
 */
public class InternalBookInfo {
    /** File name of the book. */
    public String fileName;
    /** Book id, as text. */
    public String bookId;
    /** "1" when the book opens right after it is placed on the shelf. */
    public String directOpen;
    /** 1 when the book must be opened directly (BookNeedOpenDirectly). */
    public int needOpenDirectly;
    /** Book type, kept as the resource type of the shelf row. */
    public int resourceType;
    /** Whether and where the book is shown (BookDisplay). */
    public int display;
    /** Path of the book's resources inside the app. */
    public String resPath;
    /** Name of the built-in cover image. */
    public String coverName;
    public int resourceId;
    public String resourceName;
}
