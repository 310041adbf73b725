package com.torbedor.app.provider;

import android.content.Context;

import com.torbedor.app.host.api.IHost;
import com.torbedor.router.api.IProvider;

import java.util.Map;

/**
 * The router's provider of the host (/main/host/host/): the app's Host.
 */
public class HostProvider implements IHost, IProvider {

    /**
     * Every call goes straight to the app's single Host instance, so this provider holds no state
     * of its own and always answers as Host does.
     */
    private final IHost host = Host.INSTANCE;

    @Override
    public Context getApplicationContext() {
        return host.getApplicationContext();
    }

    @Override
    public String getAppName() {
        return host.getAppName();
    }

    @Override
    public String getAppNameSample() {
        return host.getAppNameSample();
    }

    @Override
    public int getDG() {
        return host.getDG();
    }

    @Override
    public boolean isDebug() {
        return host.isDebug();
    }

    @Override
    public void updateUrlParams(Map<String, String> params) {
        host.updateUrlParams(params);
    }

    @Override
    public String getChannelId() {
        return host.getChannelId();
    }

    @Override
    public int getVersionCode() {
        return host.getVersionCode();
    }

    @Override
    public int getInnerVersion() {
        return host.getInnerVersion();
    }

    @Override
    public String getVersionName() {
        return host.getVersionName();
    }
}
