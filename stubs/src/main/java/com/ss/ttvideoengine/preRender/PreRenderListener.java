// Stand-in for the Volcengine TTVideoEngine (not served by a registry): told how a pre-render went.
package com.ss.ttvideoengine.preRender;

import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.source.Source;
import com.ss.ttvideoengine.utils.Error;

public interface PreRenderListener {
    void onPreRenderStart(TTVideoEngine engine, Source source);

    void onPreRenderSuccess(TTVideoEngine engine, Source source);

    void onPreRenderError(TTVideoEngine engine, Source source, int errorType, Error error);
}
