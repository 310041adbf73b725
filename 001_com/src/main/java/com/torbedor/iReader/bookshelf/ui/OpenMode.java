package com.torbedor.iReader.bookshelf.ui;

/**
 * How the shelf opens a book: with the cover opening animation, or straight away (office files,
 * multi-window mode, no cover view to animate).
 */
public enum OpenMode {
    /**
     * Opens the book at once, without the cover animation.
     */
    NONE,
    Animation
}
