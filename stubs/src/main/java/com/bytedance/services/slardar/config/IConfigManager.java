// Stand-in for the bytedance APM SDK (not served by a registry): the remote config service.
package com.bytedance.services.slardar.config;

public interface IConfigManager {
    void registerConfigListener(IConfigListener listener);
}
