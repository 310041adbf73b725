package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.driver.main.MainBinderImpl;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.main.IMainBinder;

/**
 * Proxy of the host itself: the main module is always present, so every call goes to the host's
 * binder.
 */
public class MainProxy extends Proxy {

    public static final String MODULE_ID = "main";

    /**
     * One binder per proxy; ProxyFactory keeps one proxy per class, so the host shares it.
     */
    private final IMainBinder mBinder = new MainBinderImpl();

    @Override
    public String getModuleId() {
        return MODULE_ID;
    }

    @Override
    public boolean isModuleLoaded() {
        // Always true without asking ModuleManager, because every call goes to mBinder.
        return true;
    }

    @Override
    public Bundle transact(Bundle bundle, Callback callback) {
        // This skips getModule and onNoModule, so the binder answers every command.
        return mBinder.transact(bundle, callback);
    }

    public IMainBinder getBinder() {
        return mBinder;
    }

    public boolean getSpBoolean(String sp, String key, boolean defaultValue) {
        return mBinder.getSpBoolean(sp, key, defaultValue);
    }

    public void setSpBoolean(String sp, String key, boolean value) {
        mBinder.setSpBoolean(sp, key, value);
    }
}
