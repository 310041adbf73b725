package com.torbedor.iReader.plugin;

/**
 * Told when a plugin has loaded.
 */
public interface PluginLoadListener {
}
