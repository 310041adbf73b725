package cn.evvitra.ad.inland.ku;

import android.app.Application;

import cn.evvitra.ad.inland.base.init.EvvitraMediaInitCallback;
import cn.evvitra.ad.inland.base.javabean.EvvitraAdapterInitConfig;

/**
 * Starts the KU ad platform once per process. The KU platform SDK is not part of this build, so
 * starting it fails and every KU load ends with no fill.
 */
public final class KuSdkInitializer {
    private static final KuSdkInitializer INSTANCE = new KuSdkInitializer();

    private volatile boolean initialized;

    private KuSdkInitializer() {
    }

    public static KuSdkInitializer getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Application app, EvvitraAdapterInitConfig sdkConfig, EvvitraMediaInitCallback initCallback) {
        // Without a callback nothing happens, and initialized stays as it is.
        if (initCallback == null) {
            return;
        }
        // The answer comes at once on the caller's thread; nothing here changes initialized.
        if (initialized) {
            initCallback.onSuccess();
        } else {
            initCallback.onFail("KU sdk not available");
        }
    }
}
