// Stand-in for the Volcengine TTVideoEngine (not served by a registry): makes the engine a pre-render uses.
package com.ss.ttvideoengine.preRender;

import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.source.Source;

public interface EngineFactory {
    TTVideoEngine createEngine(Source source);
}
