package com.torbedor.iReader.app;

import android.content.IntentFilter;

/**
 * Actions of the app's local broadcasts, and filters for them.
 */
public class ACTION {

    /** A book was opened from the book library, while its gold tip shows. */
    public static final String ACTION_BOOKLIBRARY_OPENBOOK = "dj.action.booklibrary.openbook";

    /** A filter of the actions. */
    public static IntentFilter getIntentFilter(String... actions) {
        // A null array or null entries are skipped. With no actions at all, the filter matches no
        // intent.
        IntentFilter filter = new IntentFilter();
        if (actions != null) {
            for (String action : actions) {
                if (action != null) {
                    filter.addAction(action);
                }
            }
        }
        return filter;
    }
}
