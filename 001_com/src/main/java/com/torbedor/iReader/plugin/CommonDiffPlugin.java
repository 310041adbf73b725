/*
 * Installs the plugin from bundled assets as the parent does and, only when that succeeds, loads
 * it as a diff plugin.
 */
package com.torbedor.iReader.plugin;

public class CommonDiffPlugin extends AssetPlugin {
    public CommonDiffPlugin(String name) {
        super(name);
    }

    @Override
    public boolean installFromAssets() {
        boolean result = super.installFromAssets();
        if (result == true) {
            PluginManager.loadDiffPlugin(pluginName);
        }
        return result;
    }
}
