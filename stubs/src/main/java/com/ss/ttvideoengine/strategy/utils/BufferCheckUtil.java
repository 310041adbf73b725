// Stand-in for the Volcengine TTVideoEngine (not served by a registry): watches the buffer of the playing engine. No engine
// plays here, so there is nothing to report.
package com.ss.ttvideoengine.strategy.utils;

import com.ss.ttvideoengine.TTVideoEngine;

public class BufferCheckUtil {
    private static final BufferCheckUtil INSTANCE = new BufferCheckUtil();
    private TTVideoEngine engine;
    private BufferCheckListener listener;

    public static BufferCheckUtil instance() {
        return INSTANCE;
    }

    public synchronized void start(TTVideoEngine engine, BufferCheckListener listener) {
        this.engine = engine;
        this.listener = listener;
    }

    public synchronized void stop() {
        engine = null;
        listener = null;
    }
}
