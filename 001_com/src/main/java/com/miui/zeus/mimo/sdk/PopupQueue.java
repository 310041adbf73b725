/*
 * Keeps a priority-sorted queue of ActivatePopupInfo in a PreferenceStore as a JSON string, next
 * to a separate count and a last-show timestamp. savePopupList merges new popups into the stored
 * list, sorts them by ascending priority and writes the JSON and its size. getNextPopupInfo reads
 * the first non-null entry, and removePopupInfo deletes one entry by id and rewrites both values.
 * isPopupCountZero checks the count key before any removal, so savePopupList and removePopupInfo
 * write the JSON and the count together. Each method first asks PatchProxy whether a replacement
 * is registered and, if so, returns that result instead of running its body.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.miui.zeus.mimo.sdk.activate.ActivatePopupInfo;
import com.miui.zeus.mimo.sdk.utils.GsonHolder;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 弹窗队列
 */
public final class PopupQueue {
    /**
     * Passed to every PatchProxy.proxy call in this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Used only as the log tag when stored JSON fails to parse.
     */
    private static final String keyActivatePopupCache = StringDecoder.decode(new byte[]{}, "");
    private static final String prefsName = StringDecoder.decode(new byte[]{}, "");
    private static final String keyPopupInfoList = StringDecoder.decode(new byte[]{}, "");
    private static final String keyPopupCount = StringDecoder.decode(new byte[]{}, "");
    private static final String keyLastShowTime = StringDecoder.decode(new byte[]{}, "");
    /**
     * Created on the first getPrefs call and reused afterwards.
     */
    private static PreferenceStore prefs;

    public static void setLastShowTime(long lastShowTime) {
        if (PatchProxy.proxy(new Object[]{new Long(lastShowTime)}, null, changeQuickRedirect, true, 122, new Class[]{Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        getPrefs().putLong(keyLastShowTime, lastShowTime);
    }

    public static long getLastShowTime() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 123, new Class[0], Long.TYPE);
        if (proxy.isSupported) {
            return ((Long) proxy.result).longValue();
        }
        // 0 when no time has been stored yet.
        return getPrefs().getLong(keyLastShowTime, 0L);
    }

    private static List<ActivatePopupInfo> loadPopupList() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 131, new Class[0], List.class);
        if (proxy.isSupported) {
            return (List) proxy.result;
        }
        // A null or empty stored string means there is no list, and the method returns null, not
        // an empty list.
        String string = getPrefs().getString(keyPopupInfoList, (String) null);
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        List<ActivatePopupInfo> arrayList = null;
        try {
            // A parse failure is logged and also yields null; a successful parse gives a new list
            // object, which callers modify and write back.
            arrayList = (List) GsonHolder.getGson().fromJson(string, new TypeToken<List<ActivatePopupInfo>>() {
            }.getType());
        } catch (Exception e) {
            MimoLogger.error(keyActivatePopupCache, e.getMessage());
        }
        return arrayList;
    }

    public static int getShowCount() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 129, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        // Holds the size last written with the list, not a count read from the JSON.
        return getPrefs().getInt(keyPopupCount, 0);
    }

    public static ActivatePopupInfo getNextPopupInfo() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 125, new Class[0], ActivatePopupInfo.class);
        if (proxy.isSupported) {
            return (ActivatePopupInfo) proxy.result;
        }
        List<ActivatePopupInfo> loadPopupList = loadPopupList();
        if (loadPopupList == null || loadPopupList.isEmpty()) {
            return null;
        }
        int index = -1;
        // Skips null slots; for a stored list [null, A, B] this returns A.
        for (int i = 0; i < loadPopupList.size(); i++) {
            if (loadPopupList.get(i) != null) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return null;
        }
        return loadPopupList.get(index);
    }

    private static PreferenceStore getPrefs() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 121, new Class[0], PreferenceStore.class);
        if (proxy.isSupported) {
            return (PreferenceStore) proxy.result;
        }
        // Lazy creation on first use.
        if (prefs == null) {
            prefs = new PreferenceStore(prefsName);
        }
        return prefs;
    }

    public static boolean isPopupCountZero() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 130, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // Decided from the stored count alone, not from the JSON list.
        return getShowCount() == 0;
    }

    public static void savePopupList(List<ActivatePopupInfo> newPopups, boolean clear) {
        // A null or empty input returns before anything is read, so this method can never empty
        // the stored list.
        if (PatchProxy.proxy(new Object[]{newPopups, new Byte(clear ? (byte) 1 : 0)}, null, changeQuickRedirect, true, 124, new Class[]{List.class, Boolean.TYPE}, Void.TYPE).isSupported || newPopups == null || newPopups.isEmpty()) {
            return;
        }
        List<ActivatePopupInfo> loadPopupList = loadPopupList();
        if (loadPopupList != null) {
            // Example with clear true: stored [id 1 priority 5, id 2 priority 3] plus new [id 2
            // priority 1] drops the stored id 2, giving [id 1 p5, id 2 p1], and sorting then gives
            // [id 2 p1, id 1 p5]. With clear false the old id 2 stays and both copies are kept.
            if (clear) {
                // 移除已保存的同 id 弹窗，再追加新数据
                List<ActivatePopupInfo> toDel = new ArrayList();
                for (ActivatePopupInfo newPopup : newPopups) {
                    int indexInPopupList = indexOfPopupInfo(loadPopupList, newPopup);
                    if (indexInPopupList != -1) {
                        toDel.add(loadPopupList.get(indexInPopupList));
                    }
                }
                loadPopupList.removeAll(toDel);
            }
            loadPopupList.addAll(newPopups);
            // When nothing was stored, the caller's own list is sorted and saved instead.
            newPopups = loadPopupList;
        }
        // Ascending by priority; Collections.sort is stable, so equal priorities keep their order
        // from the merge, with older stored entries first.
        Collections.sort(newPopups, new Comparator() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public int compare(Object o1, Object o2) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{o1, o2}, this, changeQuickRedirect, false, 133, new Class[]{Object.class, Object.class}, Integer.TYPE);
                return proxy.isSupported ? ((Integer) proxy.result).intValue() : compareInfo((ActivatePopupInfo) o1, (ActivatePopupInfo) o2);
            }

            public int compareInfo(ActivatePopupInfo activatePopupInfo, ActivatePopupInfo activatePopupInfo2) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{activatePopupInfo, activatePopupInfo2}, this, changeQuickRedirect, false, 132, new Class[]{ActivatePopupInfo.class, ActivatePopupInfo.class}, Integer.TYPE);
                if (proxy.isSupported) {
                    return ((Integer) proxy.result).intValue();
                }
                if (activatePopupInfo.getPriority() == activatePopupInfo2.getPriority()) {
                    return 0;
                }
                return activatePopupInfo.getPriority() < activatePopupInfo2.getPriority() ? -1 : 1;
            }
        });
        getPrefs().putString(keyPopupInfoList, GsonHolder.getGson().toJson(newPopups));
        // The count is written right after the JSON so that isPopupCountZero and removePopupInfo
        // see the new size.
        getPrefs().putInt(keyPopupCount, newPopups.size());
    }

    public static void clearPrefs() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 126, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Clears the whole store, including the last show time, not just the list.
        getPrefs().clear();
    }

    public static void removePopupInfo(ActivatePopupInfo info) {
        if (PatchProxy.proxy(new Object[]{info}, null, changeQuickRedirect, true, 127, new Class[]{ActivatePopupInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        // With a stored count of zero nothing is read or written, even if JSON is still present.
        if (isPopupCountZero()) {
            return;
        }
        List<ActivatePopupInfo> loadPopupList = loadPopupList();
        if (loadPopupList == null || loadPopupList.isEmpty()) {
            // A missing or empty list resets the count, so later calls stop at the zero check.
            getPrefs().putInt(keyPopupCount, 0);
            return;
        }
        int indexOfPopupInfo = indexOfPopupInfo(loadPopupList, info);
        // An id that is not in the list leaves both stored values untouched.
        if (indexOfPopupInfo == -1) {
            return;
        }
        // Only the first entry with that id is removed; duplicates saved with clear false stay.
        loadPopupList.remove(indexOfPopupInfo);
        getPrefs().putString(keyPopupInfoList, GsonHolder.getGson().toJson(loadPopupList));
        getPrefs().putInt(keyPopupCount, loadPopupList.size());
    }

    private static int indexOfPopupInfo(List<ActivatePopupInfo> loadPopupList, ActivatePopupInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{loadPopupList, info}, null, changeQuickRedirect, true, 128, new Class[]{List.class, ActivatePopupInfo.class}, Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        int indexOfPopupInfo = -1;
        // Matches by id only and skips null slots; returns -1 when no entry matches.
        for (int i = 0; i < loadPopupList.size(); i++) {
            ActivatePopupInfo activatePopupInfo = loadPopupList.get(i);
            if (activatePopupInfo != null && activatePopupInfo.getId() == info.getId()) {
                indexOfPopupInfo = i;
                break;
            }
        }
        return indexOfPopupInfo;
    }
}
