/*
 * Keeps the latest APM configuration from the IConfigManager service and passes it on to
 * registered ConfigListener objects. getInstance gives the single lazily built instance. register
 * subscribes once, and each refresh stores the JSON and flag, marks the config ready and notifies
 * every listener. addListener replays the stored config at once if a refresh has already arrived,
 * so the order of register and addListener does not matter.
 */
package apm.config;

import debug.LogSwitch;
import apm.listener.ConfigRefreshListener;
import app.log.AppLog;

import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.services.slardar.config.IConfigManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 和Slardar的config同步
 */
public class ApmConfig {
    public volatile boolean registered = false;
    public boolean configFlag;
    public List<ConfigListener> listeners;
    public volatile boolean configReady;
    public JSONObject config;

    public static ApmConfig getInstance() {
        // Double-checked locking; the volatile instance field makes the published object fully
        // visible to other threads.
        if (instance == null) {
            synchronized (ApmConfig.class) {
                if (instance == null) {
                    instance = new ApmConfig();
                }
            }
        }
        return instance;
    }

    public static volatile ApmConfig instance;

    public void addListener(ConfigListener listener) {
        if (listeners == null) {
            // Copy-on-write lets onRefresh iterate while other threads add listeners.
            listeners = new CopyOnWriteArrayList<>();
        }
        // A listener already present is not added twice but still gets the replay below.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (configReady) {
            listener.onConfigChanged(config, configFlag);
        }
    }

    public synchronized void register() {
        // The flag and the synchronized method make repeated calls subscribe only once.
        if (registered) {
            return;
        }
        registered = true;
        IConfigManager iConfigManager = ServiceManager.getService(IConfigManager.class);
        iConfigManager.registerConfigListener(new ConfigRefreshListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onRefresh(final JSONObject config, final boolean configFlagInner) {
                if (LogSwitch.isEnabled()) {
                    AppLog.debug("APM-Config", "config:" + config);
                }
                // config and configFlag are written before the volatile configReady, so a thread
                // that reads configReady as true also sees them.
                ApmConfig.this.config = config;
                ApmConfig.this.configFlag = configFlagInner;
                configReady = true;
                if (listeners != null) {
                    for (ConfigListener listener : listeners) {
                        // A throwing listener is skipped so the rest are still notified.
                        try {
                            listener.onConfigChanged(config, configFlagInner);
                        } catch (Throwable throwable) {
                        }
                    }
                }
            }
        });
    }
}
