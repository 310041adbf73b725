/*
 * Serves an incentive ad from preferences: the ad JSON is stored under a fixed prefix with the
 * slot id appended, and a search id under a sibling key. loadAd reads the cached JSON and adds a
 * "__stash" map holding the search id, the slot id and a 5000 timeout. It then converts the JSON
 * to an AdsObject and hands it to the callback as a one-element list. On a missing entry, a failed
 * conversion or any exception, the callback receives null instead.
 */
package com.dorvadex.ddRead.incentive;

import android.text.TextUtils;

import com.dorvadex.ddRead.prefs.SpPrefs;
import com.dorvadex.ddRead.ad.AdLoader;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.utils.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class IncentiveAdCache {

    /**
     * A slot counts as unlimited when its dedicated preference holds any non-empty string; the
     * value itself is never interpreted.
     */
    protected boolean isUnlimited(String slotId) {
        return !TextUtils.isEmpty(SpPrefs.getString("sp_incite_specialcashtask_sid_unlimited" + slotId, ""));
    }

    private static AdsObject readCachedAd(String slotId) {
        AdsObject adsObject;
        String cacheKey = "sp_incite_specialcashtask" + slotId;
        String cachedJson = SpPrefs.getString(cacheKey, "");
        String searchId = SpPrefs.getString("sp_incite_specialcashtask_sid" + slotId, "");
        if (cachedJson != null && !TextUtils.isEmpty(cachedJson)) {
            try {
                JSONObject adJson = new JSONObject(cachedJson);
                Map stash = new HashMap();
                stash.put("searchid", searchId);
                stash.put("adslotid", slotId);
                stash.put("timeout", "5000");
                adJson.put("__stash", stash);
                // The "__stash" map travels inside the JSON given to the converter; a parse or
                // conversion failure is printed and yields null instead of propagating.
                adsObject = f.a(adJson, AdsObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                adsObject = null;
            }
            return adsObject;
        }
        return null;
    }

    public static void loadAd(String cid, AdLoader.AdLoadCallback callback) {
        if (callback == null) {
            return;
        }
        try {
            String cacheKey = "sp_incite_specialcashtask" + cid;
            // The cached entry is used only when the call on the key returns false and the
            // preference is non-empty; readCachedAd then rereads the same key.
            if (!com.telrono.advlib.__remote__.core.qma.qm.f.a(cacheKey)
                    && !TextUtils.isEmpty(SpPrefs.getString(cacheKey, ""))) {
                AdsObject adsObject = IncentiveAdCache.readCachedAd(cid);
                if (adsObject != null) {
                    List arrayList = new ArrayList();
                    arrayList.add(adsObject);
                    callback.onAdsLoaded(arrayList);
                    return;
                }
            }
        } catch (Exception e) {
            // An exception anywhere in the try, including one thrown by the callback, falls
            // through to the null delivery below.
            e.printStackTrace();
        }
        callback.onAdsLoaded(null);
    }
}
