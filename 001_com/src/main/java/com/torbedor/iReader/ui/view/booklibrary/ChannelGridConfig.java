package com.torbedor.iReader.ui.view.booklibrary;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * Layout of the channel manager grids: 4 columns and the gaps between cells (px).
 */
public final class ChannelGridConfig {

    public static final int numColumns = 4;
    /**
     * These are computed once when the class loads, from the app context, so that context must be
     * ready before this class is first used.
     */
    public static final int horizontalSpacing = Util.dipToPixel(APP.getAppContext(), 10);
    public static final int verticalSpacing = Util.dipToPixel(APP.getAppContext(), 12);
    public static final int itemHeight = Util.dipToPixel(APP.getAppContext(), 36);

    private ChannelGridConfig() {
    }
}
