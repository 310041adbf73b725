package ad;

import com.beizi.fusion.BeiZiCustomController;

/**
 * Holds the privacy controller handed to the aggregated ad SDK (what device ids it may use).
 * The SDK reads it when it starts; in this build the SDK answers no-fill either way.
 */
public final class AdSdkManager {

    private static final AdSdkManager INSTANCE = new AdSdkManager();

    private volatile BeiZiCustomController customController;

    private AdSdkManager() {
    }

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    public void setCustomController(BeiZiCustomController controller) {
        this.customController = controller;
    }

    public BeiZiCustomController getCustomController() {
        return customController;
    }
}
