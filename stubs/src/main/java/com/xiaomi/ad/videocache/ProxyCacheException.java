// Stand-in for the Xiaomi ad video cache (not served by a registry): an error of the caching proxy.
package com.xiaomi.ad.videocache;

public class ProxyCacheException extends Exception {
    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
