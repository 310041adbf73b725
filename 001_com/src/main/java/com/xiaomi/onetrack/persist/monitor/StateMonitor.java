package com.xiaomi.onetrack.persist.monitor;

import com.xiaomi.onetrack.network.NetworkUtils;

/**
 * The network state as last seen, refreshed when the system reports a change. Until the first
 * refresh a connection is assumed, so that sending is tried.
 */
public class StateMonitor {
    private static final StateMonitor INSTANCE = new StateMonitor();

    /**
     * Volatile so a reader on any thread sees the latest refresh without locking.
     */
    private volatile boolean connected = true;

    private StateMonitor() {
    }

    public static StateMonitor getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        // Each refresh overwrites the value, so it reflects only the last system report.
        connected = NetworkUtils.isActiveNetworkConnected();
    }

    public boolean isConnected() {
        return connected;
    }
}
