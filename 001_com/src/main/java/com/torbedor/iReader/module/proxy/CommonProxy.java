package com.torbedor.iReader.module.proxy;

import com.torbedor.iReader.plugin.PluginUtil;

/**
 * Proxy of the common module (launch and network-scene reports, global dialog state). While the
 * module is not loaded, commands get no answer.
 */
public class CommonProxy extends Proxy {

    public static final String MODULE_ID = PluginUtil.EXP_COMMON;

    /**
     * There is no onNoModule override, so transact returns null while the module is absent.
     */
    @Override
    public String getModuleId() {
        return MODULE_ID;
    }
}
