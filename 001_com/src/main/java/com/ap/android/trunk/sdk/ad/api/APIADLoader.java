/*
 * Builds one ad request for a placement and sends it to one of two endpoints, picked by the
 * APIType given to the constructor. The caller sets the public template field, optionally
 * publisherId, and calls setSize before loadAd. Otherwise loadAd reports no fill, or sends a zero
 * width and height. The response map is turned back into JSON and parsed into an APIAD. The ad is
 * accepted or rejected, tracked as load success or failure, and then handed to the AdListener.
 */
package com.ap.android.trunk.sdk.ad.api;

import android.content.Context;

import com.ap.android.trunk.sdk.ad.utils.AdConfigHelper;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.ListJsonUtils;
import com.ap.android.trunk.sdk.core.utils.MapJsonConverter;
import com.ap.android.trunk.sdk.core.utils.MapUtils;
import com.ap.android.trunk.sdk.core.net.AdRequestSender;
import com.ap.android.trunk.sdk.core.net.RequestCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ：多IDSP 代码位加载
 */
public final class APIADLoader {

    public enum AdType {
        SPLASH, BANNER, INTERSTITIAL, REWARD_VIDEO, NATIVE
    }

    public enum APIType {
        DSP,
        ADX;
    }

    private final static String TAG = "DspLoader";
    
    Context context;
    String appId;

    private void setTemplate(String v) {
        this.template = v;
    }

    public String template;

    /**
     * The default is overwritten by the constructor, which always sets apiType.
     */
    private APIType apiType = APIType.ADX;
    private String requestId;

    /**
     * Static accessors let the anonymous RequestCallback reach the loader's fields through
     * APIADLoader.this.
     */
    private static Context getContext(APIADLoader loader) {
        return loader.context;
    }

    private static String getAppId(APIADLoader loader) {
        return loader.appId;
    }

    private void setPublisherId(String v) {
        this.publisherId = v;
    }

    public String publisherId;

    
    /**
     * 加载SDK指定类型广告
     *
     * @param spaceId     广告位ID
     * @param placementId 请求中上送的 placement_id
     * @param listener    广告加载监听
     */

    public final void loadAd(String spaceId, String placementId, final AdListener listener) {
        // Missing placementId, requestId or template ends the load at once with onNoFill and sends
        // no request.
        if (CoreUtils.isEmpty(placementId) || CoreUtils.isEmpty(this.requestId) || CoreUtils.isEmpty(template)) {
            listener.onNoFill();
            return;
        }
        List<Integer> adTypes;
        try{
            AdConfigHelper.init();
            adTypes = AdConfigHelper.getActionTypes(spaceId);
        }catch (Exception e){
            // If the config lookup throws, action types 1, 3 and 5 are requested instead.
            adTypes= Arrays.asList(1, 3, 5);
        }
        JSONArray adArray = new JSONArray();
        try {
            JSONObject appOneAdItem = new JSONObject();
            // A single image spec of type 5, carrying the size last given to setSize.
            appOneAdItem.put("image", buildAdSpecs(new Integer[]{5}));
            appOneAdItem.put("template", template);
            appOneAdItem.put("actions", ListJsonUtils.toJsonArray(adTypes));
            adArray.put(appOneAdItem);
        } catch (JSONException e) {
            // If building the item fails, adArray may be empty or lack this item, and the request
            // is still sent.
            e.printStackTrace();
        }
        Map<String, Object> jsonBody = MapUtils.toMap(
                new String[]{"request_id", "publisher_id", "placement_id", "timestamp", "ads", "interface"},
                new Object[]{requestId, CoreUtils.isNotEmpty(publisherId)?publisherId:"", placementId, System.currentTimeMillis(), adArray, "sdk"});
        // ADX selects sdk_api_51006, and DSP selects sdk_api_51005.
        AdRequestSender.request( apiType== APIType.ADX?
                "sdk_api_51006":"sdk_api_51005", jsonBody, new RequestCallback() {
            @Override
            public void success(Map<String, Object> map) {
                APIAD ad = APIAD.create(getContext(APIADLoader.this), MapJsonConverter.toJson(map).toString());
                // An ad is accepted only when code is 200, content is non-null, and, if it needs a
                // resource, that resource is present. For example, code 200 with content but a
                // needed resource that is null counts as a load failure.
                boolean adLog = ad.code == 200 && ad.content != null && (!ad.needsResource() || (ad.needsResource() && ad.getResource() != null));
                if (!adLog) {
                    ad.track(APIADTracking.API_TRACK_EVENT.SDK_AD_LOAD_FAIL, null);
                    listener.onNoFill();
                } else {
                    ad.track(APIADTracking.API_TRACK_EVENT.LOAD_SUCCESS, null);
                    // The listener and appId are attached before the ad is handed out, so later ad
                    // events can report back.
                    ad.listener = listener;
                    ad.appId = getAppId(APIADLoader.this);
                    if(listener!=null){
                        listener.onAdReceived(ad);
                    }
                }
            }

            @Override
            public void before() {

            }

            @Override
            public void after() {

            }

            @Override
            public void fail(int i, String s) {
                // The error code and message are dropped, and every failure reaches the listener
                // as a plain no-fill.
                if(listener!=null){
                    listener.onNoFill();
                }
            }

            @Override
            public void cancel() {

            }
        });
    }

    private JSONArray buildAdSpecs(Object[] replaceType) {
        JSONArray jsonArray = new JSONArray();
        // The loop runs only for i = 0, so only the first element of replaceType is used, and the
        // array must have at least one element.
        for (int i = 0; i <= 0; i++) {
            Object type = replaceType[i];
            Map<String, Object> map = new HashMap<>();
            map.put("width", width);
            map.put("height", height);
            map.put("type", type);
            jsonArray.put(MapJsonConverter.toJson(map));
        }
        return jsonArray;
    }

    private int width;
    private int height;

    /**
     * Must be called before loadAd; otherwise width and height stay 0 in the request.
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * template and publisherId stay null here until assigned, and a null template makes loadAd
     * report no fill.
     */
    public APIADLoader(Context context, String requestId,String appId, APIType apiType) {
        this.context = context;
        this.requestId=requestId;
        this.appId=appId;
        this.apiType = apiType;
    }

}
