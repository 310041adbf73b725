package com.evvolin.ssp.open;

/** The host's settings for the SDK; holds the privacy manager. */
public class UBiXAdSetting {
    private UBiXAdPrivacyManager privacyManager = new UBiXAdPrivacyManager();

    public UBiXAdPrivacyManager getPrivacyManager() {
        return privacyManager;
    }

    public UBiXAdSetting setPrivacyManager(UBiXAdPrivacyManager privacyManager) {
        // A null argument restores a fresh default, so getPrivacyManager never returns null.
        this.privacyManager = privacyManager == null ? new UBiXAdPrivacyManager() : privacyManager;
        return this;
    }
}
