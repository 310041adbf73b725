package com.telrono.advlib.trdparty.unionset.network;

import android.content.Context;
import android.util.Base64;

import com.telrono.advlib.__remote__.core.ICliFactory;
import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.core.proto.request.Request;
import com.telrono.advlib.__remote__.utils.Logger;
import com.telrono.advlib.core.AdRequestParam;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The ad request of one ad slot: the request body (device, media, network and slot) as a bidding
 * token, or sent to the ad server. The request carries no listener, so the server's answer is only
 * logged: no ad reaches the caller this way.
 */
public final class AdRequestNetwork {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final String URL_ADV = ICliFactory.urlReceiveHttps + "/adv";

    private AdRequestNetwork() {
    }

    /** The request of the slot as JSON; null without a context. */
    private static String buildBody(AdRequestParam param) {
        Context context = AppContextProvider.getContext();
        if (context == null || param == null) {
            return null;
        }
        Request request = new Request(context);
        request.adslot.id = param.getAdslotID();
        return request.marshal().toString();
    }

    /** The request of the slot, Base64 encoded, for a bidding server to send on; "" without a context. */
    public static String getToken(AdRequestParam param) {
        String body = buildBody(param);
        if (body == null) {
            return "";
        }
        return Base64.encodeToString(body.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static void invoke(AdRequestParam param) {
        String body = buildBody(param);
        if (body == null) {
            return;
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(URL_ADV).post(RequestBody.create(JSON, body)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(Logger.TAG, "adv request failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.info("adv request answered " + response.code());
                response.close();
            }
        });
    }
}
