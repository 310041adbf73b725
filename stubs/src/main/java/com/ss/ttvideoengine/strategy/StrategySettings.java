// Stand-in for the Volcengine TTVideoEngine (not served by a registry): the strategy settings. None are fetched here, so
// there is no preload setting for any scene.
package com.ss.ttvideoengine.strategy;

import org.json.JSONObject;

public class StrategySettings {
    private static final StrategySettings INSTANCE = new StrategySettings();

    public static StrategySettings getInstance() {
        return INSTANCE;
    }

    public JSONObject getPreload(int scene) {
        return null;
    }

    public void update() {
    }
}
