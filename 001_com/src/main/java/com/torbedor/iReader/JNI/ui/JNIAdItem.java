package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

/**
 * An ad (or task/red-envelope card) placed on a page by the layout engine. adId names the slot,
 * adRect is the space the engine reserves for it on the page.
 */
public class JNIAdItem {

    /** Where on the page the engine places the item. */
    public enum JNIAdItemType {
        AD_ITEM_PAGE_UNKNOWN(0),
        AD_ITEM_PAGE_PAGE_END(1),
        AD_ITEM_PAGE_BETWEEN_PAGE(2);

        /**
         * The int stored in adType; it equals the ordinal here (0, 1, 2), but value is the number
         * to compare adType with.
         */
        public final int value;

        JNIAdItemType(int value) {
            this.value = value;
        }
    }

    public int adId;
    /** One of {@link JNIAdItemType}'s values. */
    public int adType;
    public int adDataSourceType;
    public RectF adRect;
    /** True when the item must not take a page of its own. */
    public boolean adForbidSelfPage = true;

    @Override
    public String toString() {
        // A null adRect prints as "null" through string concatenation, so this never throws on a
        // half-filled item.
        return "JNIAdItem{adId=" + adId + ", adType=" + adType + ", adDataSourceType=" + adDataSourceType
                + ", adRect=" + adRect + ", adForbidSelfPage=" + adForbidSelfPage + "}";
    }
}
