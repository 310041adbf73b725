/*
 * An android.util.Pair of two strings that rejects null in either slot at construction, so
 * getFirst and getSecond never return null.
 */
package com.miui.zeus.mimo.sdk;

import android.util.Pair;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

public class NonNullPair extends Pair<String, String> {
    public static ChangeQuickRedirect changeQuickRedirect;

    public NonNullPair(String first, String second) {
        super(first, second);
        // Java requires super to run first, so the checks follow it; a null first is reported
        // before second is examined.
        if (first == null) {
            throw new IllegalArgumentException(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        } else if (second == null) {
            throw new IllegalArgumentException(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
