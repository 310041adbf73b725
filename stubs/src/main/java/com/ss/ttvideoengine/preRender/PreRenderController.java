// Stand-in for the Volcengine TTVideoEngine (not served by a registry): pre-renders the first frame of a source. No frame can
// be rendered here: starting reports an error, with no engine made.
package com.ss.ttvideoengine.preRender;

import com.ss.ttvideoengine.source.Source;
import com.ss.ttvideoengine.utils.Error;

public class PreRenderController {
    public static final int ERROR_NOT_AVAILABLE = -1;
    private final EngineFactory engineFactory;
    private PreRenderListener listener;
    private Source source;
    private boolean started;

    public PreRenderController(EngineFactory engineFactory) {
        this.engineFactory = engineFactory;
    }

    public void setListener(PreRenderListener listener) {
        this.listener = listener;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        PreRenderListener l = listener;
        if (l != null) {
            l.onPreRenderError(null, source, ERROR_NOT_AVAILABLE, new Error(ERROR_NOT_AVAILABLE, "pre-render not available"));
        }
    }

    public void stop() {
        started = false;
    }
}
