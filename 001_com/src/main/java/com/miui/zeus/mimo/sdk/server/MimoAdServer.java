package com.miui.zeus.mimo.sdk.server;

import android.content.Context;

import com.miui.zeus.mimo.sdk.ApiResult;
import com.miui.zeus.mimo.sdk.HttpResponse;
import com.miui.zeus.mimo.sdk.LoadError;
import com.miui.zeus.mimo.sdk.MimoHttpClient;
import com.miui.zeus.mimo.sdk.NetworkConfig;
import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.api.AdResponse;
import com.miui.zeus.mimo.sdk.server.http.Error;
import com.miui.zeus.mimo.sdk.server.http.HttpRequest;

import org.json.JSONObject;

/**
 * The ad server at one address: posts the slot and request type, reads the ads back. An empty or
 * malformed address fails the request before anything is sent.
 */
public class MimoAdServer {
    private static final String KEY_POSITION_ID = "positionId";
    private static final String KEY_TYPE = "type";

    private final String serverUrl;

    public MimoAdServer(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public ApiResult<AdResponse> requestAd(Context context, AdRequest request) {
        ApiResult<HttpRequest> built = HttpRequest.create(serverUrl, null, false);
        if (!built.isSuccess()) {
            return ApiResult.failure(Error.UNKNOWN, built.getMeta());
        }
        HttpResponse response = null;
        try {
            JSONObject body = new JSONObject();
            body.put(KEY_POSITION_ID, request.getPositionId());
            body.put(KEY_TYPE, request.getType());
            built.getData().setBody(body.toString());
            ApiResult<HttpResponse> result = new MimoHttpClient().executeWithTimeout(built.getData(), NetworkConfig.BASE_TIMEOUT);
            if (!result.isSuccess()) {
                return ApiResult.failure(Error.NETWORK, result.getMeta());
            }
            response = result.getData();
            AdResponse adResponse = AdResponse.parse(response.readBody());
            if (adResponse == null) {
                return ApiResult.failure(Error.SERVER, new LoadError(DiagnosisStep.KEY_EXCEPTION_WHEN_EXECUTE_AD_REQUEST, null, null));
            }
            return ApiResult.success(adResponse);
        } catch (Exception e) {
            return ApiResult.failure(Error.UNKNOWN, new LoadError(DiagnosisStep.KEY_EXCEPTION_WHEN_EXECUTE_AD_REQUEST, null, e));
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
