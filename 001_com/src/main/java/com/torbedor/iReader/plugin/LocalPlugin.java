package com.torbedor.iReader.plugin;

/**
 * A plugin installed from a downloaded zip into a folder named by the install's time stamp.
 */
public abstract class LocalPlugin extends PluginBase {

    /** The time stamp of the install under way. */
    protected String installStamp;

    public LocalPlugin(String pluginId) {
        super(pluginId);
    }

    /**
     * The stamp names the folder the install unpacks into. Each step returns false when it fails.
     */
    protected boolean unpackLibs(String stamp, int cpuArchitecture) {
        return extractNativeLibs(stamp, cpuArchitecture);
    }

    protected boolean unpackAssets(String pluginId, String stamp) {
        return extractAssets(pluginId, stamp);
    }

    /** The downloaded zip, removed once installed. */
    protected String getTempPath(String pluginId) {
        // The zip path depends only on the plugin id, not on the stamp.
        return PluginUtil.getZipPath(pluginId);
    }
}
