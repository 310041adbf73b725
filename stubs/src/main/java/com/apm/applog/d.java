// Stand-in for the APM app-log SDK (not served by a registry): its start settings.
package com.apm.applog;

import com.apm.applog.e_2.a_2.UriConfig;

public class d {
    private final String aid;
    private final String token;
    private final String channel;
    private String did;
    private UriConfig uriConfig;
    private c logger;

    public d(String aid, String token, String channel) {
        this.aid = aid;
        this.token = token;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    /** Sets the device id to start with. */
    public d t0(String did) {
        this.did = did;
        return this;
    }

    /** Sets the register and collect endpoints. */
    public d X0(UriConfig config) {
        this.uriConfig = config;
        return this;
    }

    /** Sets the receiver of the SDK's log. */
    public d F0(c logger) {
        this.logger = logger;
        return this;
    }
}
