// Stand-in for the Volcengine TTVideoEngine (not served by a registry): told of engines the strategies make.
package com.ss.ttvideoengine.strategy;

public interface EngineStrategyListener {
}
