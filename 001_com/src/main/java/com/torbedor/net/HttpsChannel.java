package com.torbedor.net;

import com.torbedor.iReader.tools.LOG;

/**
 * The HTTPS channel: posts forms to the app's own hosts, answering through
 * {@link OnHttpsEventListener}. http URLs of hosts that the DNS config lists are upgraded to https.
 */
public class HttpsChannel extends AbsHttpsChannel {

    public HttpsChannel(OnHttpsEventListener eventListener) {
        super(eventListener);
    }

    @Override
    protected String transformUrl(String url) {
        return Utils.transformUrl(url);
    }

    @Override
    protected ILog getLogHandler() {
        // A new adapter on each call, forwarding both levels to the app's LOG.
        return new ILog() {
            @Override
            public void E(String tag, String message) {
                // LOG.E takes a throwable, and there is none here, so null is passed.
                LOG.E(tag, message, null);
            }

            @Override
            public void I(String tag, String message) {
                LOG.I(tag, message);
            }
        };
    }
}
