/*
 * Holds an Android Context and an enabled flag, both set only through the constructor.
 */
package com.evvolin.ssp.ad.info;

import android.content.Context;

public class ContextConfig{
    private final Context context;
    private boolean enabled;

    public ContextConfig(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;

    }
}
