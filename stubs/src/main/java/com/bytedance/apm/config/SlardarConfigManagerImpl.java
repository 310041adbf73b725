// Stand-in for the bytedance APM SDK (not served by a registry): the remote switch config. No config is ever fetched,
// so every service switch is off.
package com.bytedance.apm.config;

public class SlardarConfigManagerImpl {
    public boolean getServiceSwitch(String serviceName) {
        return false;
    }
}
