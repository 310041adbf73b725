// Stand-in for the JD (JADYun) ad SDK (not served by a registry): events of a native ad shown as a splash.
package com.jd.ad.sdk.nativead;

public interface JADNativeSplashInteractionListener extends JADNativeInteractionListener {
    void onCountdown(int secondsLeft);
}
