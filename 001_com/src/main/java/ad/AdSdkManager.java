package ad;

import android.content.Context;

import com.beizi.fusion.BeiZiCustomController;

/**
 * Holds the privacy controller handed to the aggregated ad SDK (what device ids it may use).
 * The SDK reads it when it starts; in this build the SDK answers no-fill either way.
 */
public final class AdSdkManager {

    private static final AdSdkManager INSTANCE = new AdSdkManager();

    private volatile BeiZiCustomController customController;
    private volatile Context appContext;
    private volatile String appId;

    private AdSdkManager() {
    }

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK once for the app: the BeiZi adapters call it before every request, so later
     * calls with the same app id do nothing. A call without an app id starts nothing.
     */
    public synchronized void init(Context context, String appId) {
        if (context == null || appId == null || appId.isEmpty() || appId.equals(this.appId)) {
            return;
        }
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    public void setCustomController(BeiZiCustomController controller) {
        this.customController = controller;
    }

    public BeiZiCustomController getCustomController() {
        return customController;
    }
}
