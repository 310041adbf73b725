// Stand-in for the Alimama Tanx ad SDK core (not served by a registry): the SDK start settings.
package com.alimm.tanx.core.config;

public class TanxConfig {
    private String appName;
    private String appId;
    private String appKey;
    private String oaid;
    private boolean oaidSwitch;
    private boolean imeiSwitch;
    private boolean idAllSwitch;
    private boolean debug;
    private boolean netDebug;

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private final TanxConfig config = new TanxConfig();

        public Builder appName(String value) {
            config.appName = value;
            return this;
        }

        public Builder appId(String value) {
            config.appId = value;
            return this;
        }

        public Builder appKey(String value) {
            config.appKey = value;
            return this;
        }

        public Builder oaid(String value) {
            config.oaid = value;
            return this;
        }

        public Builder oaidSwitch(boolean value) {
            config.oaidSwitch = value;
            return this;
        }

        public Builder imeiSwitch(boolean value) {
            config.imeiSwitch = value;
            return this;
        }

        public Builder idAllSwitch(boolean value) {
            config.idAllSwitch = value;
            return this;
        }

        public Builder debug(boolean value) {
            config.debug = value;
            return this;
        }

        public Builder netDebug(boolean value) {
            config.netDebug = value;
            return this;
        }

        public TanxConfig build() {
            return config;
        }
    }
}
