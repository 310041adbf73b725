package com.telrono.advlib.__remote__.business.withdraw;

import com.telrono.advlib.__remote__.framework.config.ConfigManager;

/**
 * Whether the withdraw flow asks to bind Alipay before the reward is claimed: the remote switch
 * "incite_alipay_bind" (off until a config sets it).
 */
public final class AlipayBindConfig {
    private AlipayBindConfig() {
    }

    public static boolean isEnabled() {
        // Read on every call, so a new config takes effect at the next check.
        return ConfigManager.getInstance().getBoolean("incite_alipay_bind");
    }
}
