// Stand-in for the Volcengine TTVideoEngine (not served by a registry): a video engine.
package com.ss.ttvideoengine;

public interface TTVideoEngineInterface {
    void release();
}
