/*
 * Static factory handing out either the no-op storage, which never stores anything, or a
 * PersistentSourceInfoStorage built from a Context.
 */
package com.evvolin.ssp.ad.net.cache;

import android.content.Context;

public class SourceInfoStorageFactory {

    public static SourceInfoStorage newEmptySourceInfoStorage() {
        return new EmptySourceInfoStorage();
    }

    public static SourceInfoStorage newSourceInfoStorage(Context context) {
        return new PersistentSourceInfoStorage(context);
    }

}
