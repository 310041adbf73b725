package cn.evvitra.ad.inland.base.javabean;

import cn.evvitra.ad.inland.core.ConfigStore;

/**
 * The config in use: the one stored locally by {@link ConfigStore}, read once on first use.
 */
public final class EvvitraServiceConfigParse {
    private static final EvvitraServiceConfigParse INSTANCE = new EvvitraServiceConfigParse();

    private EvvitraServiceConfig config;
    private boolean loaded;

    private EvvitraServiceConfigParse() {
    }

    public static EvvitraServiceConfigParse getInstance() {
        return INSTANCE;
    }

    private synchronized EvvitraServiceConfig config() {
        if (!loaded) {
            config = ConfigStore.getInstance().queryConfig();
            // loaded stays false while the store has no config, so every call asks the store again
            // until one is found; after that it is kept.
            loaded = config != null;
        }
        return config;
    }

    /** The version of the local config, 0 when there is none. */
    public int getCfgVer() {
        EvvitraServiceConfig c = config();
        return c == null ? 0 : c.getCfgVer();
    }
}
