package com.galtedor.adsdk.comm;

import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.base.AdApi;
import com.galtedor.adsdk.ext.model.AdPriceInfo;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the network adapters' ad events to the SDK's report server, one JSON post per event.
 * Every event names the ad: its sequence in the slot, the SDK's ad id, the kind of ad (1 splash,
 * 2 feed, 3 interstitial or reward video), the network (1 GDT, 2 Kuaishou, 3 JD, 4 Tanx, 5 CSJ,
 * 6 Baidu), the network's app and position ids and the request id. Events about a loaded ad carry
 * its prices; load results also carry the result code and the price type.
 */
public final class AdReporter {
    private static final String TAG = "galtedor_report";

    public static final int EVENT_START = 1;
    public static final int EVENT_SUCCESS = 2;
    public static final int EVENT_FAILURE = 3;
    public static final int EVENT_LOAD_SUCCESS = 4;
    public static final int EVENT_LOAD_FAIL = 5;
    public static final int EVENT_EXPOSURE = 6;
    public static final int EVENT_CLICK = 7;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built on first use and then shared by every event; client() guards the creation.
     */
    private static OkHttpClient client;

    private AdReporter() {
    }

    /** The ad was put up for the slot's bidding. */
    public static void reportStart(Context context, int sequence, String adId, int adType, int platform,
                                   String appId, String posId, String requestId) {
        report(context, EVENT_START, sequence, adId, adType, platform, appId, posId, requestId, 0, -1, null);
    }

    /** The ad won the slot's bidding. */
    public static void reportSuccess(Context context, int sequence, String adId, int adType, int platform,
                                     String appId, String posId, String requestId) {
        report(context, EVENT_SUCCESS, sequence, adId, adType, platform, appId, posId, requestId, 0, -1, null);
    }

    /** The ad lost the slot's bidding. */
    public static void reportFailure(Context context, int sequence, String adId, int adType, int platform,
                                     String appId, String posId, String requestId) {
        reportFailure(context, sequence, adId, adType, platform, appId, posId, requestId, null);
    }

    public static void reportFailure(Context context, int sequence, String adId, int adType, int platform,
                                     String appId, String posId, String requestId, AdPriceInfo priceInfo) {
        report(context, EVENT_FAILURE, sequence, adId, adType, platform, appId, posId, requestId, 0, -1, priceInfo);
    }

    /** The network returned an ad that passed; result 1 without a price filter, 2 past the filter. */
    public static void reportLoadSuccess(Context context, int sequence, String adId, int adType, int platform,
                                         String appId, String posId, String requestId, int result,
                                         int priceType, AdPriceInfo priceInfo) {
        report(context, EVENT_LOAD_SUCCESS, sequence, adId, adType, platform, appId, posId, requestId, result,
                priceType, priceInfo);
    }

    /**
     * The load came to nothing; result 1 price below the filter, 2 dropped as a duplicate, 3 and 4
     * filtered out, 5 no valid bid, 6 an exception.
     */
    public static void reportLoadFail(Context context, int sequence, String adId, int adType, int platform,
                                      String appId, String posId, String requestId, int result,
                                      int priceType, AdPriceInfo priceInfo) {
        report(context, EVENT_LOAD_FAIL, sequence, adId, adType, platform, appId, posId, requestId, result,
                priceType, priceInfo);
    }

    public static void reportExposure(Context context, int sequence, String adId, int adType, int platform,
                                      String appId, String posId, String requestId) {
        reportExposure(context, sequence, adId, adType, platform, appId, posId, requestId, null);
    }

    public static void reportExposure(Context context, int sequence, String adId, int adType, int platform,
                                      String appId, String posId, String requestId, AdPriceInfo priceInfo) {
        report(context, EVENT_EXPOSURE, sequence, adId, adType, platform, appId, posId, requestId, 0, -1, priceInfo);
    }

    public static void reportClick(Context context, int sequence, String adId, int adType, int platform,
                                   String appId, String posId, String requestId) {
        reportClick(context, sequence, adId, adType, platform, appId, posId, requestId, null);
    }

    public static void reportClick(Context context, int sequence, String adId, int adType, int platform,
                                   String appId, String posId, String requestId, AdPriceInfo priceInfo) {
        report(context, EVENT_CLICK, sequence, adId, adType, platform, appId, posId, requestId, 0, -1, priceInfo);
    }

    /**
     * Result 0 and price type -1 mark events that carry neither. Without a price info, no price
     * fields are sent.
     */
    private static void report(Context context, int event, int sequence, String adId, int adType, int platform,
                               String appId, String posId, String requestId, int result, int priceType,
                               AdPriceInfo priceInfo) {
        // This call comes before the JSON is built, so it runs even when building or sending the
        // event fails.
        PosIdManager.getInstance().setPosId(posId);
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("sequence", sequence);
            json.put("ad_id", adId);
            json.put("ad_type", adType);
            json.put("platform", platform);
            json.put("platform_app_id", appId);
            json.put("platform_pos_id", posId);
            json.put("request_id", requestId);
            json.put("result", result);
            json.put("price_type", priceType);
            if (priceInfo != null) {
                json.put("floor_price", priceInfo.floorPrice);
                json.put("default_price", priceInfo.defaultPrice);
                json.put("fixed_price", priceInfo.fixedPrice);
                json.put("config_price_type", priceInfo.priceType);
                json.put("discount_rate", priceInfo.discountRate);
                json.put("p1", priceInfo.p1);
                json.put("p2", priceInfo.p2);
                json.put("p3", priceInfo.p3);
                json.put("p4", priceInfo.p4);
                json.put("p5", priceInfo.p5);
            }
            json.put("app_id", GaltedorSDK.getInstance().getAppId());
            json.put("sdk_version", GaltedorSDK.getVersion());
            // With a null context the event goes out without the bundle id instead of failing.
            if (context != null) {
                json.put("app_bundle_id", IntentUtils.getPackageName(context));
            }
            // Wall-clock time in milliseconds, taken when the event is built rather than when it
            // is sent.
            json.put("time", System.currentTimeMillis());
            post(json.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "report event " + event, e);
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS).build();
        }
        return client;
    }

    /**
     * Sent asynchronously and only once. A failed send is logged and not retried, so events can be
     * lost.
     */
    private static void post(final String body) {
        Request request = new Request.Builder().url(AdApi.reportUrl).post(RequestBody.create(JSON, body)).build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(TAG, "report fail " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtil.d(TAG, "report code=" + response.code());
                // Closing frees the connection for reuse; the response body is never read.
                response.close();
            }
        });
    }
}
