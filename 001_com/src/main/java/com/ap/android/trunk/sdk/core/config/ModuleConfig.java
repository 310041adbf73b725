package com.ap.android.trunk.sdk.core.config;

/**
 * A loadable SDK module: its key, version, download url, MD5 and the resource it stands for.
 */
public interface ModuleConfig {
    String getKey();

    int getVersion();

    String getUrl();

    String getMd5();

    String getResource();
}
