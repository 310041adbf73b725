package com.ss.ttm.player;

/**
 * Hands the player the strategy parameters for a media player path; by default there are none
 * ({@link StrategyParamsDefaults}).
 */
public interface StrategyParamsTransport {

    /**
     * The default delegates to StrategyParamsDefaults, so implementers need not override it.
     */
    default String getStrategyParams(String mediaPlayerPath) {
        return StrategyParamsDefaults.$default$getStrategyParams(this, mediaPlayerPath);
    }
}
