/*
 * Describes a GET request to the mediation init endpoint. The URL is built from the API base host,
 * the SDK version and the app id from the given UMNAdConfig. The request has no body, carries a
 * protobuf Content-Type header and uses REPLACE_OLD save mode.
 */
package com.dorbetor.store;

import com.ubixnow.core.api.UMNAdConfig;

import java.net.HttpURLConnection;

public class InitConfigTask extends BaseTask {

    private final UMNAdConfig config;

    public InitConfigTask(UMNAdConfig config) {
        super(HttpMethod.Get);
        this.config = config;
    }

    @Override
    public RequestMode.SaveMode getMode() {
        return RequestMode.SaveMode.REPLACE_OLD;
    }

    @Override
    public void configureConnection(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", "application/x-protobuf");
    }

    @Override
    public String getUrl() throws Exception {
        StringBuilder baseUrl = new StringBuilder(UrlConfig.Host.apiBaseUrl);
        // With version "1.0" and appId "123", this yields "/mob/mediation/v2/init?sv=1.0&aid=123";
        // neither value is URL-encoded.
        String initUrl = String.format("/mob/mediation/v2/init?sv=%s&aid=%s", SdkInfo.version, config.appId);
        baseUrl.append(initUrl);
        AdLog.info("---InitConfigTask: ", "initUrl: " + baseUrl);
        return baseUrl.toString();
    }

    @Override
    public byte[] getBody() {
        // A GET sends nothing, so no body is supplied.
        return null;
    }


    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
