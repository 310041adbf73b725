package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * The horizontal spacing of the shelf grid: the padding of a cell on each side of its cover, and
 * the offset from a cell's left edge to its cover (used where a cover's place on screen is
 * figured out, e.g. for the add-to-shelf animation).
 */
public final class BookshelfLayout {

    /** A cell's padding on each side when nothing else is set. */
    public static int defaultPadding = Util.dipToPixel2(APP.getAppContext(), 10);
    /**
     * Copied once when the class loads, so changing defaultPadding later moves neither
     * leftPadding, rightPadding nor leftOffset.
     */
    public static int leftPadding = defaultPadding;
    public static int rightPadding = defaultPadding;
    /** From a cell's left edge to its cover. */
    public static int leftOffset = leftPadding;

    private BookshelfLayout() {
    }
}
