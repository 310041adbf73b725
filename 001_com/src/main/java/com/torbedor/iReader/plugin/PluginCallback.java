package com.torbedor.iReader.plugin;

/**
 * How loading a plugin went: it is loading, finished loading, its main class (onSuccess), or why
 * not (not installed, not supported by this app version, failed, or no traffic allowed to
 * download it).
 */
public interface PluginCallback {

    /**
     * In PluginInstaller2, onPluginIsLoading and onPluginLoadFinish bracket a checked load, and
     * the outcome follows the finish.
     */
    void onPluginIsLoading();

    void onPluginLoadFinish();

    void onSuccess(Class<?> mainClass);

    void onPlugingNotInstalled();

    void onPluginNotSupport();

    void onPluginFailed();

    void onNotAllowTraffic();
}
