/*
 * Keeps a process-wide, static cache of ad info keyed by string, in a copy-on-write list where
 * newer puts sit further back. put replaces any entry for the same key and appends the new one.
 * Once the list reaches 20 entries, it drops the oldest ten. get and put both find entries by a
 * linear scan in indexOfKey.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdInfoCache {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static List<CacheEntry> entries = new CopyOnWriteArrayList<>();

    public static class CacheEntry {
        public static ChangeQuickRedirect changeQuickRedirect;
        public BaseAdInfo adInfo;
        public String key;

        public CacheEntry(String adKey, BaseAdInfo baseAdInfo) {
            this.key = adKey;
            this.adInfo = baseAdInfo;
        }

        public String getKey() {
            return this.key;
        }

        public BaseAdInfo getAdInfo() {
            return this.adInfo;
        }
    }

    public static void put(String adKey, BaseAdInfo baseAdInfo) {
        if (PatchProxy.proxy(new Object[]{adKey, baseAdInfo}, null, changeQuickRedirect, true, 1932, new Class[]{String.class, BaseAdInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        // The old entry is removed first, so a repeated put moves the key to the newest position
        // instead of adding a second copy.
        int indexOfKey = indexOfKey(adKey);
        if (indexOfKey >= 0) {
            entries.remove(indexOfKey);
        }
        // Passing null info removes the key and adds nothing.
        if (baseAdInfo != null) {
            entries.add(new CacheEntry(adKey, baseAdInfo));
        }
        // Example: the 20th entry triggers trimming. Indices 0 through 9 are discarded and 10
        // entries remain, so the cache never holds 20 entries after put returns.
        if (entries.size() >= 20) {
            // Keep only the newest entries in a fresh list instead of a view over the old one
            entries = new CopyOnWriteArrayList<>(entries.subList(10, entries.size()));
        }
    }

    public static BaseAdInfo get(String adKey) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{adKey}, null, changeQuickRedirect, true, 1933, new Class[]{String.class}, BaseAdInfo.class);
        if (proxy.isSupported) {
            return (BaseAdInfo) proxy.result;
        }
        int indexOfKey = indexOfKey(adKey);
        if (indexOfKey < 0) {
            return null;
        }
        // A miss returns null, which matches what a put of null info leaves behind.
        return entries.get(indexOfKey).getAdInfo();
    }

    private static int indexOfKey(String adKey) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{adKey}, null, changeQuickRedirect, true, 1934, new Class[]{String.class}, Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        int i = 0;
        while (true) {
            if (i >= entries.size()) {
                // -1 marks a miss; callers test for a negative index.
                i = -1;
                break;
            }
            CacheEntry cacheEntry = entries.get(i);
            // TextUtils.equals treats two nulls as equal, so a null key can be stored and found
            // like any other.
            if (cacheEntry != null && TextUtils.equals(cacheEntry.key, adKey)) {
                break;
            }
            i++;
        }
        return i;
    }
}
