package com.galtedor.adsdk.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.base.AdApi;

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
 * Asks the SDK's server for one ad of a slot. The answer's "data" object (the ad's fields) or an
 * error code comes back on the main thread.
 */
public final class AdRequest {
    /** The server could not be reached or answered with an error. */
    public static final int ERROR_NETWORK = 100101;
    /** The server had no ad for the slot. */
    public static final int ERROR_NO_AD = 100102;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    /**
     * Every result goes through this handler, so listeners always run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdRequest() {
    }

    public interface Listener {
        void onAd(JSONObject ad);

        void onError(int code);
    }

    /** uuid names the media, posId the slot; adType 1 splash, 2 feed, 4 banner. */
    public static void fetch(Context context, String uuid, String posId, int adType, final Listener listener) {
        try {
            JSONObject body = new JSONObject();
            body.put("app_id", GaltedorSDK.getInstance().getAppId());
            body.put("uuid", uuid);
            body.put("pos_id", posId);
            body.put("ad_type", adType);
            body.put("sdk_version", GaltedorSDK.getVersion());
            body.put("app_bundle_id", IntentUtils.getPackageName(context));
            body.put("did", AdApi.encryptDeviceInfo(context));
            Request request = new Request.Builder().url(AdApi.adUrl).post(RequestBody.create(JSON, body.toString())).build();
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    post(listener, null, ERROR_NETWORK);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful() || response.body() == null) {
                            post(listener, null, ERROR_NETWORK);
                            return;
                        }
                        JSONObject json = new JSONObject(response.body().string());
                        JSONObject ad = json.optJSONObject("data");
                        // A missing code reads as -1 and counts as no ad, as does a success code
                        // without a "data" object.
                        if (json.optInt("code", -1) != 0 || ad == null) {
                            post(listener, null, ERROR_NO_AD);
                        } else {
                            post(listener, ad, 0);
                        }
                    } catch (Exception e) {
                        post(listener, null, ERROR_NETWORK);
                    } finally {
                        // Closed in every case, including after an error was posted, so the
                        // connection is released.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            post(listener, null, ERROR_NETWORK);
        }
    }

    /**
     * With a null listener the result is dropped. A non-null ad means success; otherwise code is
     * the error.
     */
    private static void post(final Listener listener, final JSONObject ad, final int code) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    listener.onAd(ad);
                } else {
                    listener.onError(code);
                }
            }
        });
    }
}
