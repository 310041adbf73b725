/*
 * Lazily created singleton that answers whether network monitoring is on by combining its own
 * mNetMonitor flag with the enableNetMonitor setting of an attached ApmInsightInitConfig. Its
 * constructor registers an ApmConfig listener that ignores every change, so both public fields
 * change only when assigned directly.
 */
package app.event3;

import com.bytedance.apm.insight.ApmInsightInitConfig;

import apm.config.ApmConfig;
import apm.config.ConfigListener;

import org.json.JSONObject;

public class ApmNetMonitorConfig {
    public static volatile ApmNetMonitorConfig sInstance;
    public boolean mNetMonitor;
    public ApmInsightInitConfig mNetConfig;

    public ApmNetMonitorConfig() {
        ApmConfig.getInstance().addListener(new ConfigListener() {
            @Override
            public void onConfigChanged(JSONObject config, boolean configFlag) {
                // 不处理配置变更
            }
        }
        );
    }

    public static ApmNetMonitorConfig getInstance() {
        if (null == sInstance) {
            // Double-checked locking; the volatile field makes the finished instance visible to
            // other threads, and the lock is ApmConfig's class object.
            synchronized (ApmConfig.class) {
                if (null == sInstance) {
                    sInstance = new ApmNetMonitorConfig();
                }
            }
        }
        return sInstance;
    }

    public boolean isNetMonitorEnabled() {
        if (!mNetMonitor) {
            return false;
        } else {
            // Both conditions must hold: a null mNetConfig reports disabled even when mNetMonitor
            // is true.
            return mNetConfig != null && mNetConfig.enableNetMonitor();
        }
    }

}
