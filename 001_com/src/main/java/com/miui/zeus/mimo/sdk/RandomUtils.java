/*
 * Provides static helpers that clamp numbers into a range, draw random longs and build a random
 * hex identifier. Each method first passes its arguments to PatchProxy, and when the result
 * reports isSupported it returns that result instead of running its own body.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Random;
import java.util.UUID;

import mimo_1011.strings.codec.StringDecoder;

public final class RandomUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    private RandomUtils() {
    }

    public static long clampLong(long value, long min, long max) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Long(value), new Long(min), new Long(max)}, null, changeQuickRedirect, true, 2643, new Class[]{Long.TYPE, Long.TYPE, Long.TYPE}, Long.TYPE);
        // Takes the larger of value and min, then the smaller of that and max. For example, value
        // 15 with min 0 and max 10 gives max(15, 0) = 15, then min(15, 10) = 10. When min exceeds
        // max, the result is always max.
        return proxy.isSupported ? ((Long) proxy.result).longValue() : Math.min(Math.max(value, min), max);
    }

    public static int clampInt(int value, int min, int max) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(value), new Integer(min), new Integer(max)}, null, changeQuickRedirect, true, 2644, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE}, Integer.TYPE);
        return proxy.isSupported ? ((Integer) proxy.result).intValue() : Math.min(Math.max(value, min), max);
    }

    public static String generateUniqueId() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 2645, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // Seeding from nanoTime gives each call its own sequence. The UUID and the random long are
        // joined into one text and hashed with DigestUtils.stringDigestHex. If that throws, the
        // fallback hashes only a fresh random long.
        Random random = new Random(System.nanoTime());
        try {
            return DigestUtils.stringDigestHex(UUID.randomUUID().toString() + StringDecoder.decode(new byte[]{}, "") + random.nextLong());
        } catch (Exception e) {
            return DigestUtils.stringDigestHex(Long.toString(random.nextLong()));
        }
    }

    public static long randomLong(long max) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Long(max)}, null, changeQuickRedirect, true, 2646, new Class[]{Long.TYPE}, Long.TYPE);
        if (proxy.isSupported) {
            return ((Long) proxy.result).longValue();
        }
        // Uses 0 as the other bound, so a negative max is swapped in the range method to give a
        // range from max up to 0.
        return randomLongInRange(0L, max);
    }

    public static long randomLongInRange(long min, long max) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Long(min), new Long(max)}, null, changeQuickRedirect, true, 2647, new Class[]{Long.TYPE, Long.TYPE}, Long.TYPE);
        if (proxy.isSupported) {
            return ((Long) proxy.result).longValue();
        }
        // Returning early on equal bounds also keeps the modulo below from dividing by zero.
        if (min == max) {
            return min;
        }
        long start = min;
        long end = max;
        // Reversed bounds are swapped, so (9, 5) behaves like (5, 9).
        if (min > max) {
            start = max;
            end = min;
        }
        // The generator is seeded with the current millisecond, so two calls in the same
        // millisecond with the same bounds return the same value.
        Random random = new Random(System.currentTimeMillis());
        // For example, with start 5 and end 8, the non-negative draw modulo 3 gives 0 to 2, and
        // adding 5 gives 5 to 7.
        return (Math.abs(random.nextLong()) % (end - start)) + start;
    }
}
