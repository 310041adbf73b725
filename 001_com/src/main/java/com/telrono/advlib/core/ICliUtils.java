package com.telrono.advlib.core;

/**
 * Callbacks of the SDK's banners.
 */
public final class ICliUtils {
    private ICliUtils() {
    }

    /** Gets a banner's events (3 when the user dislikes it, ...) with their data. */
    public interface BannerStateListener {
        /**
         * The type of data depends on the event.
         */
        void onADEventTriggered(int event, Object data);
    }
}
