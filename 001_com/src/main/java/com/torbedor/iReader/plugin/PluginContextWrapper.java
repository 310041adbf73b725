package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.ContextWrapper;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * The context one plugin is given (PlatForm.getAPPContext): the app's plugin context, with the
 * class loader that also holds the plugins' classes, marked with the plugin's name.
 */
public class PluginContextWrapper extends ContextWrapper {

    private String pluginName;

    public PluginContextWrapper(Context base) {
        // A null base falls back to the application.
        super(base != null ? base : IreaderApplication.getInstance());
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }

    @Override
    public ClassLoader getClassLoader() {
        // The application's plugin loader is used when it exists. Before the application or that
        // loader is set, the base context's loader is used.
        ClassLoader loader = IreaderApplication.getInstance() == null ? null
                : IreaderApplication.getInstance().pluginClassLoader;
        return loader != null ? loader : super.getClassLoader();
    }
}
