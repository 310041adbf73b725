package com.galtedor.adsdk.base;

import android.content.Context;
import android.util.Base64;

import com.galtedor.adsdk.comm.IntentUtils;
import com.galtedor.adsdk.oaid.OaidCache;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The SDK's server addresses and the device description sent with each upload. {@link #host} can be
 * pointed at another server before the first upload.
 */
public final class AdApi {
    public static String host = "https://adsdk.galtedor.example";
    public static String crashUrl = host + "/sdk/crash/upload";
    public static String reportUrl = host + "/sdk/ad/report";
    public static String adUrl = host + "/sdk/ad/get";

    private AdApi() {
    }

    /** Points the SDK's server addresses at the given host. */
    public static void setHost(String newHost) {
        host = newHost;
        crashUrl = host + "/sdk/crash/upload";
        reportUrl = host + "/sdk/ad/report";
        adUrl = host + "/sdk/ad/get";
    }

    /**
     * The device description (model, maker, OS, network, oaid) as Base64 of its JSON, the form the
     * server reads from the "did" field.
     */
    public static String encryptDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("model", IntentUtils.getModel());
            json.put("manufacturer", IntentUtils.getManufacturer());
            json.put("brand", IntentUtils.getBrand());
            json.put("os_version", IntentUtils.getOsVersion());
            json.put("api_level", IntentUtils.getApiLevel());
            if (context != null) {
                json.put("network", IntentUtils.getNetworkType(context));
                json.put("oaid", OaidCache.getInstance().getOaid(context));
            }
            return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
