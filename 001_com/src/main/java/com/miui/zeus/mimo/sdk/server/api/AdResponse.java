package com.miui.zeus.mimo.sdk.server.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The ad server's answer: an error code and message, and the ads it sends. */
public class AdResponse {
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ADS = "adInfos";

    private final JSONObject json;
    private final int errorCode;
    private final String errorMessage;
    private final List<BaseAdInfo> adInfos = new ArrayList<>();

    public AdResponse(JSONObject json) {
        // A null object reads as empty: code 0, no message and no ads.
        this.json = json == null ? new JSONObject() : json;
        this.errorCode = this.json.optInt(KEY_CODE);
        // The message is null, not "", when the field is absent.
        this.errorMessage = this.json.optString(KEY_MESSAGE, null);
        JSONArray ads = this.json.optJSONArray(KEY_ADS);
        if (ads != null) {
            for (int i = 0; i < ads.length(); i++) {
                // Entries that are not objects or fail to parse are dropped, so getAdInfos can be
                // shorter than the array, or empty.
                BaseAdInfo adInfo = BaseAdInfo.fromJson(ads.optJSONObject(i));
                if (adInfo != null) {
                    adInfos.add(adInfo);
                }
            }
        }
    }

    /** The response in this body, or null if it is no JSON object. */
    public static AdResponse parse(String body) {
        try {
            return new AdResponse(new JSONObject(body));
        } catch (Exception e) {
            // Null and non-object bodies both end up here.
            return null;
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean hasAds() {
        return !adInfos.isEmpty();
    }

    public List<BaseAdInfo> getAdInfos() {
        // Returns the live list, not a copy; changes to it change this response.
        return adInfos;
    }
}
