/*
 * Declares the collector's calls: config updates, event sends with or without a flag, and start.
 */
package app.traffic.ipc;

import sdk.core.module.traffic.config.model.TrafficConfig;

public interface SubCollectorApi {
    void updateConfig(TrafficConfig config);

    void sendEvent(String eventName);

    void sendEventWithFlag(String eventName, boolean processed);

    void start(boolean startCollect, boolean forceStart);
}
