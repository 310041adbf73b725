// Stand-in for the Volcengine TTVideoEngine (not served by a registry): the statistics strategy of a scene; nothing is recorded.
package com.ss.ttvideoengine.strategy.common;

import com.ss.ttvideoengine.TTVideoEngineInterface;

public class StrategyStatic {
    private final int scene;

    public StrategyStatic(int scene) {
        this.scene = scene;
    }

    public void onPrepared(TTVideoEngineInterface engine) {
    }

    public void updateConfig() {
    }
}
