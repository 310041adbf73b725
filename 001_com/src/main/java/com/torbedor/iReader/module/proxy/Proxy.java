package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.ModuleManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.IModule;

/**
 * The host side of a plugin module. Calls go to the module registered under getModuleId() in
 * ModuleManager; while no such module is loaded, the proxy answers them itself (onNoModule).
 */
public abstract class Proxy {

    /**
     * The key of the command name in a transact bundle.
     */
    public static final String TRANSACT_COMMAND = "transact_command";

    public abstract String getModuleId();

    protected IModule getModule() {
        // Looked up on each call, so a module loaded or removed later is seen at once.
        return ModuleManager.instance().getModule(getModuleId());
    }

    public boolean isModuleLoaded() {
        return getModule() != null;
    }

    /**
     * Runs the command named by the bundle's "transact_command" and returns the answer, which
     * can be null. The module may also answer through the callback.
     */
    public Bundle transact(Bundle bundle, Callback callback) {
        IModule module = getModule();
        if (module != null) {
            // A module's null answer is passed on as it is; onNoModule runs only when there is no
            // module.
            return module.transact(bundle, callback);
        }
        return onNoModule(bundle, callback);
    }

    /**
     * The answer while no module is loaded: none.
     */
    protected Bundle onNoModule(Bundle bundle, Callback callback) {
        return null;
    }

    protected static String commandOf(Bundle bundle) {
        // Null for a null bundle or for one without a command.
        return bundle == null ? null : bundle.getString(TRANSACT_COMMAND);
    }
}
