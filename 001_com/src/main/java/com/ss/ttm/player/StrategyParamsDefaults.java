/*
 * Supplies a default strategy-params lookup that always returns null.
 */
package com.ss.ttm.player;

public final class StrategyParamsDefaults {
    public static String $default$getStrategyParams(StrategyParamsTransport strategyParamsTransport, String mediaPlayerPath) {
        return null;
    }

}
