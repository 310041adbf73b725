package com.ap.android.trunk.sdk.ad.api.views;

/**
 * The end card layouts of a native video ad, by the height (in dp) the card gets: below 80 only
 * the button, up to 180 title and button, above that icon, title and button.
 */
public enum EndCardStyle {
    /**
     * The bounds are exclusive: 79 gives SMALL, 80 and 179 give MEDIUM, 180 and above give LARGE.
     */
    SMALL, MEDIUM, LARGE;

    public static EndCardStyle of(int heightDp) {
        if (heightDp < 80) {
            return SMALL;
        }
        return heightDp < 180 ? MEDIUM : LARGE;
    }
}
