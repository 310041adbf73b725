package com.torbedor.iReader.module.proxy;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one proxy per proxy class. A proxy works with or without its module loaded, so the
 * result is null only for a class that cannot be made.
 */
public final class ProxyFactory {

    private static final ConcurrentHashMap<Class<?>, Proxy> sProxies = new ConcurrentHashMap<>();

    private ProxyFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Proxy> T createProxy(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        // Two threads can both build one; putIfAbsent keeps the first one stored, and both return
        // it.
        Proxy proxy = sProxies.get(clazz);
        if (proxy == null) {
            try {
                // Needs a no-argument constructor; a failure returns null and caches nothing, so
                // the next call tries again.
                proxy = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                return null;
            }
            Proxy previous = sProxies.putIfAbsent(clazz, proxy);
            if (previous != null) {
                proxy = previous;
            }
        }
        return (T) proxy;
    }
}
