package com.galtedor.adsdk.comm;

/** How the SDK's video views fill their space. */
public final class DisplayConfig {
    /**
     * A view or video whose height is more than this many times its width is drawn center-cropped,
     * so a portrait video fills a portrait screen instead of leaving bars.
     */
    public static float centerCropRatio = 1.5f;

    /**
     * The ratio is static and not final, so one assignment changes it for every reader.
     */
    private DisplayConfig() {
    }
}
