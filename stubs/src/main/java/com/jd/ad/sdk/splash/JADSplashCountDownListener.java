// Stand-in for the JD (JADYun) ad SDK (not served by a registry): the countdown of a splash ad.
package com.jd.ad.sdk.splash;

public interface JADSplashCountDownListener {
    void onCountdown(int secondsLeft);
}
