package com.telrono.advlib.__remote__.ui.elements;

/**
 * Ids of the views the SDK builds in code, so that they can be found again in a rendered ad.
 */
public final class ElementIds {
    /** The root of a rendered ad. */
    public static final int AD_VIEW = 0x0a0f0001;
    /** The end card shown after an ad's video. */
    public static final int END_VIEW = 0x0a0f0002;

    /**
     * Only holds the id constants; never instantiated.
     */
    private ElementIds() {
    }
}
