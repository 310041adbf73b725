// Stand-in for the JD (JADYun) ad SDK (not served by a registry): events of a bound native ad.
package com.jd.ad.sdk.nativead;

import android.view.View;

public interface JADNativeInteractionListener {
    void onExposure();

    void onClick(View view);

    void onClose(View view);
}
