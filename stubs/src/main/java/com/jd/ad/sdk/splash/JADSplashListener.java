// Stand-in for the JD (JADYun) ad SDK (not served by a registry): events of a splash ad.
package com.jd.ad.sdk.splash;

import android.view.View;

public interface JADSplashListener {
    void onLoadSuccess();

    void onLoadFailure(int code, String msg);

    void onRenderSuccess(View view);

    void onRenderFailure(int code, String msg);

    void onExposure();

    void onClick();

    void onClose();

    default void onCountdown(int secondsLeft) {
    }
}
