/*
 * Stores an on/off debug flag in a PreferenceStore, where the flag counts as on only when the
 * string stored under one fixed key equals a fixed expected value. Both methods create the store
 * on their first use and then share it.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import mimo_1011.strings.codec.StringDecoder;

public final class DebugSettings {

    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String primaryKey = StringDecoder.decode(new byte[]{}, "");
    private static final String expectedValue = StringDecoder.decode(new byte[]{}, "");
    private static final String secondaryKey = StringDecoder.decode(new byte[]{}, "");
    private static final String storeName = StringDecoder.decode(new byte[]{}, "");
    private static PreferenceStore store;

    private DebugSettings() {
    }

    /**
     * 判断是否已开启
     */
    public static boolean isActivated() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2596, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return (boolean) proxy.result;
        }

        if (store == null) {
            store = new PreferenceStore(storeName);
        }
        // The result is true only when the string read for primaryKey, with secondaryKey passed as
        // getString's second argument, equals expectedValue.
        return TextUtils.equals(store.getString(primaryKey, secondaryKey), expectedValue);
    }

    /**
     * 设置是否已开启
     *
     * @param activated {@code true}已开启 {@code false}未开启
     */
    public static void setActivated(boolean activated) {
        if (PatchProxy.proxy(new Object[]{activated ? (byte) 1 : (byte) 0}, null, changeQuickRedirect, true, 2597, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        if (store == null) {
            store = new PreferenceStore(storeName);
        }
        if (activated) {
            store.putString(primaryKey, expectedValue);
        } else {
            // Turning the flag off removes the key instead of writing another value, so the next
            // read falls back to how getString handles a missing key.
            store.remove(primaryKey);
        }
    }
}
