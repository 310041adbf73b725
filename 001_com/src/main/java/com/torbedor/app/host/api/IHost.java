package com.torbedor.app.host.api;

import android.content.Context;

import java.util.Map;

/**
 * What the host app tells its modules: its context and name, build and channel, debug grade, and
 * the parameters every request carries.
 */
public interface IHost {

    /**
     * The application's context, not an activity's.
     */
    Context getApplicationContext();

    String getAppName();

    String getAppNameSample();

    int getDG();

    boolean isDebug();

    /** Puts the host's request parameters into the map, over any of the same name. */
    void updateUrlParams(Map<String, String> params);

    String getChannelId();

    int getVersionCode();

    int getInnerVersion();

    String getVersionName();
}
