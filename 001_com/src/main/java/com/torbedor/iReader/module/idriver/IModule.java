package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * A module loaded from a plugin. The proxies of com.torbedor.iReader.module.proxy hand their
 * transact calls to the module registered under their module id.
 */
public interface IModule {

    /**
     * The class name of the module's entry for the named page.
     */
    String getEnterName(String pageName);

    /**
     * Runs the command named by the bundle's "transact_command" and returns the module's answer.
     */
    Bundle transact(Bundle bundle, Callback callback);
}
