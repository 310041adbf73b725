// Stand-in for the bytedance service registry (not served by a registry). Services are kept by interface;
// the config service answers with a manager that never fetches, so its listeners are only kept.
package com.bytedance.news.common.service.manager;

import com.bytedance.services.slardar.config.IConfigListener;
import com.bytedance.services.slardar.config.IConfigManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceManager {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(IConfigManager.class, new IConfigManager() {
            private final CopyOnWriteArrayList<IConfigListener> listeners = new CopyOnWriteArrayList<>();

            @Override
            public void registerConfigListener(IConfigListener listener) {
                if (listener != null) {
                    listeners.add(listener);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) SERVICES.get(type);
    }
}
