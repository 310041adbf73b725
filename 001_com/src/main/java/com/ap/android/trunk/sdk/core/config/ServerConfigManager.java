package com.ap.android.trunk.sdk.core.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server config files the last remote config listed. Reached as
 * Holder.getInstance(Holder.INSTANCE).
 */
public class ServerConfigManager {
    public static final class Holder {
        public static final ServerConfigManager INSTANCE = new ServerConfigManager();

        private Holder() {
        }

        public static ServerConfigManager getInstance(ServerConfigManager manager) {
            return manager;
        }
    }

    private volatile List<ServerConfigItem> configs = Collections.emptyList();

    private ServerConfigManager() {
    }

    public void setConfigs(List<ServerConfigItem> items) {
        // Copied into an unmodifiable list, so later changes to the caller's list do not show;
        // null clears the list.
        configs = items == null ? Collections.<ServerConfigItem>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(items));
    }

    /**
     * Readers get the whole list set last, and it cannot be modified.
     */
    public List<ServerConfigItem> getConfigs() {
        return configs;
    }
}
