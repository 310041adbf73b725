// Stand-in for the Volcengine TTVideoEngine (not served by a registry): told how much of the playing media is buffered.
package com.ss.ttvideoengine.strategy.utils;

import com.ss.ttvideoengine.TTVideoEngine;

public interface BufferCheckListener {
    void onCacheEnd(TTVideoEngine engine);

    void onCacheSize(TTVideoEngine engine, long cacheSizeInMs);
}
