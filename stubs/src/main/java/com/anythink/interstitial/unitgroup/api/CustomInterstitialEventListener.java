// Stand-in for the AnyThink (TopOn) mediation SDK (not served by a registry): events of a shown interstitial.
package com.anythink.interstitial.unitgroup.api;

public interface CustomInterstitialEventListener {
    void onInterstitialAdShow();

    void onInterstitialAdClicked();

    void onInterstitialAdClose();
}
