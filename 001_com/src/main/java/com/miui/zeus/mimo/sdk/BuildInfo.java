/*
 * Works out a set of device build flags once, when the class loads, from Build fields and system
 * properties, and exposes them as static constants. The class cannot be instantiated, and the
 * static block calls detectCustomRom as its last step.
 */
package com.miui.zeus.mimo.sdk;

import static mimo_1011.strings.codec.StringDecoder.decode;

import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * Extends Build so that the static block can read VERSION and TYPE without qualifying them.
 */
public class BuildInfo extends Build {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String PROP_KEY =
            decode(new byte[] {}, "");
    public static final boolean isDevBuild;
    public static final boolean isReleaseBuild;
    public static final boolean isInternalBuild;
    public static final boolean isProductMatch;
    public static final boolean hasVendorMarker;
    public static final boolean isCustomRom;
    static {
        // A dev build needs an incremental version string that is non-empty and matches a pattern.
        isDevBuild =
                !TextUtils.isEmpty(VERSION.INCREMENTAL)
                        && VERSION.INCREMENTAL.matches(decode(new byte[] {}, ""));
        // A release build needs a matching build type and must not be a dev build, so the two
        // flags are never both true.
        isReleaseBuild =
                decode(new byte[] {}, "").equals(TYPE) && !isDevBuild;
        // Either of the two properties ending with its suffix is enough.
        isInternalBuild =
                SystemProperty.get(decode(new byte[] {}, ""), "")
                        .endsWith(decode(new byte[] {}, ""))
                        || SystemProperty.get(decode(new byte[] {}, ""), "")
                        .endsWith(decode(new byte[] {}, ""));

        String targetDevice = SystemProperty.get(decode(new byte[] {}, ""));
        isProductMatch = decode(new byte[] {}, "").equals(targetDevice);
        hasVendorMarker =
                SystemProperty.get(decode(new byte[] {}, ""), "")
                        .contains(decode(new byte[] {}, ""));
        isCustomRom = detectCustomRom();
    }

    /**
     * Always throws, so the static fields are the only way to use this class.
     */
    public BuildInfo() throws InstantiationException {
        throw new InstantiationException(decode(new byte[] {}, ""));
    }

    /**
     * Returns whether a system property contains a marker, unless the patch redirect supplies the
     * value.
     */
    private static boolean detectCustomRom() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2575,
                new Class[0], boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        return SystemProperty.get(decode(new byte[] {}, ""))
                .contains(decode(new byte[] {}, ""));
    }
}
