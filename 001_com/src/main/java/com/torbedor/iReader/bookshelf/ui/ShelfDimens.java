package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * Sizes shared by the shelf cells. coverMargin is the side padding of a cover, the 10dp that
 * BookImageView starts with and returns to in resetPadding; lineSpace is the gap between the
 * text rows under a cover, BookImageView's LINE_GAP.
 */
public final class ShelfDimens {

    /**
     * Worked out once when the class loads, from the app context's display density.
     */
    public static int coverMargin = Util.dipToPixel2(APP.getAppContext(), 10);
    public static int lineSpace = Util.dipToPixel2(APP.getAppContext(), 2);

    private ShelfDimens() {
    }
}
