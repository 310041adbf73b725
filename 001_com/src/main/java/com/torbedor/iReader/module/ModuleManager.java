package com.torbedor.iReader.module;

import com.torbedor.iReader.module.idriver.IModule;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The modules loaded from plugins, by plugin id. A plugin registers its module when it is loaded
 * and unregisters it when it is unloaded.
 */
public class ModuleManager {

    private static final ModuleManager INSTANCE = new ModuleManager();

    /**
     * ConcurrentHashMap rejects null keys and values. The null checks below keep those calls from
     * throwing.
     */
    private final ConcurrentHashMap<String, IModule> mModules = new ConcurrentHashMap<>();

    private ModuleManager() {
    }

    public static ModuleManager instance() {
        return INSTANCE;
    }

    public void registerModule(String moduleId, IModule module) {
        if (moduleId != null && module != null) {
            // Registering again under the same id replaces the earlier module.
            mModules.put(moduleId, module);
        }
    }

    public void unregisterModule(String moduleId) {
        if (moduleId != null) {
            mModules.remove(moduleId);
        }
    }

    /**
     * Whether a module is registered under the id.
     */
    public boolean isModule(String moduleId) {
        // A null id gives false instead of an exception.
        return moduleId != null && mModules.containsKey(moduleId);
    }

    /**
     * The module registered under the id, or null.
     */
    public IModule getModule(String moduleId) {
        // A null id gives null instead of an exception.
        return moduleId == null ? null : mModules.get(moduleId);
    }
}
