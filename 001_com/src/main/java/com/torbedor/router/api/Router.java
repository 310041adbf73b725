package com.torbedor.router.api;

import android.app.Application;

import androidx.fragment.app.Fragment;

import com.torbedor.router.annotation.Modules;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds services (providers) and pages by path. init registers the routes of the modules that
 * the app's plugin module declares (@Modules on app.plugin.module.EvaPlugin), through their
 * generated TorbedorRouterMapping_[module] classes.
 */
public class Router {

    private static final String MAPPING_PREFIX = "com.torbedor.router.stub.TorbedorRouterMapping_";
    private static final String MODULES_HOLDER = "app.plugin.module.EvaPlugin";

    private static final Router INSTANCE = new Router();

    /**
     * Provider classes registered directly; paths holds class names loaded only on lookup;
     * instances holds each provider made, one per path.
     */
    private final ConcurrentHashMap<String, Class<?>> providers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> paths = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> instances = new ConcurrentHashMap<>();
    private volatile RouterPluginCallBack callBack;
    private volatile boolean mapped;

    public static Router getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application, RouterPluginCallBack callBack) {
        // The callback is replaced on every call, even when the routes are already mapped.
        this.callBack = callBack;
        if (mapped) {
            return;
        }
        // Set before mapping, so a second init never maps again, even when this one fails.
        mapped = true;
        String[] modules = {};
        try {
            // A missing holder class or annotation leaves no modules to map.
            Modules declared = Class.forName(MODULES_HOLDER).getAnnotation(Modules.class);
            if (declared != null) {
                modules = declared.value();
            }
        } catch (Throwable ignore) {
        }
        for (String module : modules) {
            try {
                // A failure skips only this module; the others are still mapped.
                Object binder = Class.forName(MAPPING_PREFIX + module).newInstance();
                if (binder instanceof IBinder) {
                    ((IBinder) binder).map();
                }
            } catch (Throwable ignore) {
                // A module without routes has no mapping class.
            }
        }
    }

    public void addProvider(String path, Class<?> providerClass) {
        if (path != null && providerClass != null) {
            providers.put(path, providerClass);
        }
    }

    public void addPath(String path, String className) {
        if (path != null && className != null) {
            paths.put(path, className);
        }
    }

    /** The provider of the path, made once; null when the path is unknown. */
    @SuppressWarnings("unchecked")
    public <T> T getProvider(String path) {
        if (path == null) {
            return null;
        }
        Object existing = instances.get(path);
        if (existing != null) {
            return (T) existing;
        }
        Class<?> cls = providers.get(path);
        // A provider class registered directly wins over a class name under the same path.
        if (cls == null) {
            cls = load(paths.get(path));
        }
        if (cls == null) {
            return null;
        }
        try {
            Object created = cls.newInstance();
            // Two threads may both create one; putIfAbsent keeps the first stored and every caller
            // gets that one.
            Object raced = instances.putIfAbsent(path, created);
            return (T) (raced != null ? raced : created);
        } catch (Throwable e) {
            return null;
        }
    }

    /** A new page for the path; null when it is unknown or no page. */
    public Fragment getFragment(String path) {
        // Pages come only from paths, and each call makes a new instance that is never cached.
        Class<?> cls = path == null ? null : load(paths.get(path));
        if (cls == null) {
            return null;
        }
        try {
            Object page = cls.newInstance();
            return page instanceof Fragment ? (Fragment) page : null;
        } catch (Throwable e) {
            return null;
        }
    }

    private Class<?> load(String className) {
        if (className == null) {
            return null;
        }
        RouterPluginCallBack cb = callBack;
        // Asks the callback for a loader with a null plugin name; with no callback or loader, the
        // router's own loader is used.
        ClassLoader loader = cb == null ? null : cb.fetchClassLoaderByName(null);
        try {
            return loader != null ? Class.forName(className, true, loader) : Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }
}
