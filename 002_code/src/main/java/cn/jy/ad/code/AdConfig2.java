package cn.jy.ad.code;

import android.content.pm.PackageManager;

/** The host's package manager, for the install checks of {@link ApiCallTask}. */
public final class AdConfig2 {
    /**
     * Null until the host sets it.
     */
    public static PackageManager packageManager;

    private AdConfig2() {
    }
}
