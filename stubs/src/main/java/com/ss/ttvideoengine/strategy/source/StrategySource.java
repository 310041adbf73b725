// Stand-in for the Volcengine TTVideoEngine (not served by a registry): a source the preload and pre-render strategies take.
package com.ss.ttvideoengine.strategy.source;

import com.ss.ttvideoengine.source.Source;

public interface StrategySource extends Source {
}
