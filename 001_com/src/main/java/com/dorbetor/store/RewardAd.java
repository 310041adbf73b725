/*
 * Reward ad entry point that passes the context to AdAdapterProvider and adds no behavior of its
 * own.
 */
package com.dorbetor.store;

import android.content.Context;

public class RewardAd extends AdAdapterProvider {
    public RewardAd(Context context) {
        super(context);
    }
}
