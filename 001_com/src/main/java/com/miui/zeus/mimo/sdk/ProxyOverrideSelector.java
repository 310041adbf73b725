package com.miui.zeus.mimo.sdk;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

/**
 * This {@link ProxySelector} removes proxying for connections to a given peer
 * while delegating all other requests to a given delegate.
 */
public class ProxyOverrideSelector extends ProxySelector {
    private static final List<Proxy> NO_PROXY_LIST =
            Arrays.asList(new Proxy[]{
                    Proxy.NO_PROXY
            });

    private final ProxySelector delegateSelector;
    private final String proxyHost;
    private final int proxyPort;

    /**
     * Creates a new proxy override selector.
     *
     * @param delegateSelector Where to fall back to for non-matching URIs.
     * @param proxyHost        A hostname to force {@link Proxy#NO_PROXY} for
     *                         outgoing connections to.
     * @param proxyPort        A port to force {@link Proxy#NO_PROXY} for outgoing
     *                         connections to.
     */
    public ProxyOverrideSelector(ProxySelector delegateSelector, String proxyHost,
                          int proxyPort) {
        this.delegateSelector = CacheTrace.checkNotNull(delegateSelector);
        this.proxyHost = CacheTrace.checkNotNull(proxyHost);
        this.proxyPort = proxyPort;
    }

    /**
     * Installs a new override selector in the global ProxySelector.
     */
    public static void install(String proxyHost, int proxyPort) {
        ProxySelector delegateSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(
                new ProxyOverrideSelector(delegateSelector, proxyHost, proxyPort));
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address,
                               IOException failure) {
        delegateSelector.connectFailed(uri, address, failure);
    }

    @Override
    public java.util.List<Proxy> select(URI uri) {
        boolean isOverrideTarget = proxyHost.equals(uri.getHost()) &&
                (proxyPort == uri.getPort());
        return isOverrideTarget ? NO_PROXY_LIST : delegateSelector.select(uri);
    }

}
