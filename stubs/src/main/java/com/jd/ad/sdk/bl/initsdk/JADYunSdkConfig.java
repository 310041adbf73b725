// Stand-in for the JD (JADYun) ad SDK (not served by a registry): the SDK start settings.
package com.jd.ad.sdk.bl.initsdk;

public class JADYunSdkConfig {
    private String appId;
    private JADPrivateController privateController;
    private boolean enableLog;

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private final JADYunSdkConfig config = new JADYunSdkConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setPrivateController(JADPrivateController controller) {
            config.privateController = controller;
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            config.enableLog = enableLog;
            return this;
        }

        public JADYunSdkConfig build() {
            return config;
        }
    }
}
