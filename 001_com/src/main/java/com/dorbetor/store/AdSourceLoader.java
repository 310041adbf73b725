package com.dorbetor.store;

import android.content.Context;

/**
 * Loads ads of one platform for one source of a strategy. Each platform the SDK integrates has
 * its own loader, registered with {@link AdRequestBuilder}.
 */
public abstract class AdSourceLoader {
    /** Loads an ad of the source; the results go to the listener. */
    public abstract void innerLoad(Context context, AdConfig config, AdLoadListener listener);

    /** Releases the loader and the ad it holds. */
    public void destory() {
    }
}
