package com.telrono.advlib.__remote__.ui.incite;

import com.telrono.advlib.__remote__.core.CoreDispatcher;
import com.telrono.advlib.__remote__.core.common.util.EmptyUtils;
import com.telrono.advlib.__remote__.framework.config.SdkConfig;
import com.telrono.advlib.core.QMConfig;

import java.util.Map;

/**
 * The report settings the host app gives: whether the SDK reads the installed apps itself (not
 * once the host supplies them), and whether win and loss notices are traced ("is_trace" in the
 * host's config map; the current setting without one).
 */
public final class ReportManager {
    /**
     * Volatile so a change made on one thread is seen by readers on others.
     */
    public static volatile boolean collectAppList = true;

    private ReportManager() {
    }

    public static void updateFromClientConfig(QMConfig config) {
        // Set again on each update: off once the host supplies the app list, on otherwise.
        collectAppList = !CoreDispatcher.appListFromClient;
        Map<String, Object> map = config == null ? null : config.getMap();
        if (map != null) {
            SdkConfig sdkConfig = SdkConfig.getInstance();
            // Without "is_trace" the current setting stays; the bonus config is passed back
            // unchanged, so only tracing can change.
            boolean trace = EmptyUtils.getValue(map, "is_trace", sdkConfig.isTraceEnabled());
            sdkConfig.update(trace, sdkConfig.getBonusConfig());
        }
    }
}
