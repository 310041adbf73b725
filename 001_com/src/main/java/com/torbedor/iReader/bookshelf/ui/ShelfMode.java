package com.torbedor.iReader.bookshelf.ui;

/**
 * The modes of the shelf page: browsing, editing with selection, and editing while a book is
 * dragged.
 */
public enum ShelfMode {
    Normal,
    /**
     * Edit mode with books being chosen but none dragged.
     */
    Edit_Normal,
    Eidt_Drag
}
