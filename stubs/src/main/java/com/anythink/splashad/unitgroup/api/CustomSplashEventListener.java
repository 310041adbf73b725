// Stand-in for the AnyThink (TopOn) mediation SDK (not served by a registry): events of a shown splash.
package com.anythink.splashad.unitgroup.api;

public interface CustomSplashEventListener {
    void onSplashAdShow();

    void onSplashAdClicked();

    void onSplashAdDismiss();
}
