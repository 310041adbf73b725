package cn.jy.ad.code;

/** What the host asks an ad for: the slot, the app and the size of the ad view. */
public class AdItem {
    /**
     * Width and height of the ad view are kept as given; nothing here checks that they are
     * positive.
     */
    private final String slotId;
    private final String appId;
    private final String sdkKey;
    private final String appPackage;
    private final int width;
    private final int height;

    /**
     * Nothing is checked, so null ids and zero or negative sizes are kept unchanged.
     */
    public AdItem(String slotId, String appId, String sdkKey, String appPackage, int width, int height) {
        this.slotId = slotId;
        this.appId = appId;
        this.sdkKey = sdkKey;
        this.appPackage = appPackage;
        this.width = width;
        this.height = height;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
