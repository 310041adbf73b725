package com.miui.zeus.mimo.sdk;

import com.xiaomi.ad.videocache.ProxyCacheException;

import java.io.IOException;
import java.net.Socket;

/**
 * Serves the player's requests for one url from the cache file, filling it from the network as
 * the player reads.
 */
public class ProxyTask extends ProxyStreamResponder {
    public ProxyTask(UrlSource source, FileSourceCache cache) {
        super(source, cache);
    }

    public void processRequest(ConfigFileParser request, Socket socket) throws IOException, ProxyCacheException {
        respond(request, socket);
    }

    /**
     * The cached bytes are no longer trusted: later requests are served from the network.
     */
    public void invalidate() {
        cancel();
    }
}
