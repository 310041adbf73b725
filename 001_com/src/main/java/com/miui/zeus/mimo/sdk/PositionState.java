/*
 * Holds a mutable priority and count, given at construction, and an enabled flag that starts true,
 * with plain getters and setters and a toString that joins the three after decoded labels.
 */
package com.miui.zeus.mimo.sdk;

import static mimo_1011.strings.codec.StringDecoder.decode;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class PositionState {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public int priority;
    public int count;
    public boolean enabled = true;

    public PositionState(int count, int priority) {
        this.count = count;
        this.priority = priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // toString first asks PatchProxy.proxy whether a replacement is registered on
        // changeQuickRedirect under id 2178; when isSupported is true, that result is returned
        // instead of the built string.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2178, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return decode(new byte[]{}, "") + this.priority + decode(new byte[]{}, "") + this.enabled + decode(new byte[]{}, "") + this.count + "";
    }

    public int getPriority() {
        return this.priority;
    }

    public int getCount() {
        return this.count;
    }
}
