// Stand-in for the bytedance APM SDK (not served by a registry): the APM start settings (defaults: no aid, no token,
// monitors off).
package com.bytedance.apm.insight;

public class ApmInsightInitConfig {
    private String aid;
    private String token;
    private String channel;
    private boolean debug;
    private boolean netMonitor;

    public String getAid() {
        return aid;
    }

    public String getToken() {
        return token;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean enableNetMonitor() {
        return netMonitor;
    }
}
