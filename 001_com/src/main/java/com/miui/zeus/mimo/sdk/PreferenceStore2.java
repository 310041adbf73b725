/*
 * Reads and writes one string through a PreferenceStore, with both the store and its key built
 * from StringDecoder.decode once, when the class loads.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import mimo_1011.strings.codec.StringDecoder;

public class PreferenceStore2 {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static final java.lang.String PREFERENCE_KEY
            = StringDecoder.decode(new byte[]{}, "");

    /**
     * Shared by every call, so get and set always address the same store under the same key.
     */
    private static final com.miui.zeus.mimo.sdk.PreferenceStore preferenceAccessor
            = new com.miui.zeus.mimo.sdk.PreferenceStore(StringDecoder.decode(new byte[]{}, ""));

    public static String getPreferenceValue() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2870, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // Returns an empty string when nothing has been stored under the key yet.
        return preferenceAccessor.getString(PREFERENCE_KEY, "");
    }

    public static void setPreferenceValue(String value) {
        if (PatchProxy.proxy(new Object[]{value}, null, changeQuickRedirect, true, 2871, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Overwrites any previous value under the same key.
        preferenceAccessor.putString(PREFERENCE_KEY, value);
    }

}
