/*
 * Static helpers for ad price arithmetic against a config object, each tolerating a null config or
 * model.
 */
package com.dorvadex.ddRead.ad;

import com.telrono.advlib.core.c;
import com.telrono.advlib.trdparty.unionset.network.i;

public class AdUtils {

    // config.c() is a percentage applied to the price
    public static int scalePrice(int price, i config) {
        return config != null ? (price * config.c()) / 100 : price;
    }

    /**
     * A non-negative request floor wins; otherwise model.k() is used if non-negative, and 0 if it
     * is negative or the model is null.
     */
    public static int resolveFloorPrice(c model, int reqFloorPrice) {
        if (reqFloorPrice >= 0) {
            return reqFloorPrice;
        }
        return model != null && model.k() >= 0 ? model.k() : 0;
    }

    /**
     * Returns false when config is null.
     */
    public static boolean isBelowLimit(int price, i config) {
        return config != null && price < config.g();
    }
}
