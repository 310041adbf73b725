package com.torbedor.iReader.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.torbedor.iReader.hotfix.FieldReplacer;
import com.torbedor.iReader.plugin.PluginClassLoader;

/**
 * The application's plugin host. attach gives the application the class loader that plugins'
 * dex is added to (pluginClassLoader) and records its own resources (cachedResources, the
 * current resources); init makes sure they are set once the application runs. An instance is the
 * context given to plugins: the application's, with its class loader and current resources.
 */
public class DownloadIconDrawable extends ContextWrapper {

    public DownloadIconDrawable(Context base) {
        super(base);
    }

    /** Called from attachBaseContext, once the base context is there. */
    public static void attach(IreaderApplication app) {
        if (app == null) {
            return;
        }
        // Made only once; a later attach keeps the loader the plugins' dex was already added to.
        if (app.pluginClassLoader == null) {
            app.pluginClassLoader = new PluginClassLoader(IreaderApplication.class.getClassLoader());
        }
        Resources base = app.getBaseContext() == null ? null : app.getBaseContext().getResources();
        if (base != null) {
            app.cachedResources = base;
            // Fills the current resources only when unset, so resources set before stay.
            if (IreaderApplication.getNowResources() == null) {
                IreaderApplication.setNowResources(base);
            }
        }
    }

    /** Called from onCreate: the current resources are the application's own unless set. */
    public static void init(IreaderApplication app) {
        if (app == null) {
            return;
        }
        // Covers an onCreate that no attach with resources came before.
        if (app.cachedResources == null && app.getBaseContext() != null) {
            app.cachedResources = app.getBaseContext().getResources();
        }
        if (IreaderApplication.getNowResources() == null && app.cachedResources != null) {
            IreaderApplication.setNowResources(app.cachedResources);
        }
    }

    /** Sets a field of the object by name (in its class or a superclass). */
    public static boolean setField(Object target, String fieldName, Object value) {
        return FieldReplacer.replace(target, fieldName, value);
    }

    @Override
    public ClassLoader getClassLoader() {
        IreaderApplication app = IreaderApplication.getInstance();
        // Plugin classes load through the plugin loader once it exists; before that, through the
        // base loader.
        if (app != null && app.pluginClassLoader != null) {
            return app.pluginClassLoader;
        }
        return super.getClassLoader();
    }

    @Override
    public Resources getResources() {
        // Looked up at each call, so a swap of the current resources reaches contexts already
        // handed out.
        Resources now = IreaderApplication.getNowResources();
        return now != null ? now : super.getResources();
    }
}
