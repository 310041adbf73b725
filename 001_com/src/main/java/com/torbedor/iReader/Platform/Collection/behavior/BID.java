package com.torbedor.iReader.Platform.Collection.behavior;

/** Values reported with behaviour events. */
public final class BID {
    private BID() {
    }

    /** What stopped text-to-speech. */
    public enum TTSStopBy {
        notRecord,
        menu,
        statusbar,
        audioFoucs,
        fee
    }

    /** Where a menu was opened; reported by ordinal. */
    public enum MenuPosition {
        /**
         * Reported by ordinal, so keep this order and add new positions only at the end.
         */
        bookview_bottom_menu,
        bookview_top_menu
    }
}
