// Stand-in for the Volcengine TTVideoEngine (not served by a registry): the shared strategy; it has no config to read here.
package com.ss.ttvideoengine.strategy.common;

public class StrategyCommon {
    public void updateConfig() {
    }
}
