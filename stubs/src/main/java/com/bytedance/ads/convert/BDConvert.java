// Stand-in for the bytedance ad-conversion SDK (not served by a registry): never started, its log is off.
package com.bytedance.ads.convert;

public class BDConvert {
    public static final Config config = new Config();

    public static class Config {
        public boolean enableLog;
    }
}
