/*
 * Describes a POST request that sends the held StrategyConfig as protobuf bytes to the base host
 * plus the material check path. Its save mode is ADD_NEW.
 */
package com.dorbetor.store;

import java.net.HttpURLConnection;

public class MaterialRealtimeTask extends BaseTask {

    private StrategyConfig requestBody;

    public MaterialRealtimeTask(StrategyConfig requestBody) {
        super(HttpMethod.Post);
        this.requestBody = requestBody;

    }

    @Override
    public RequestMode.SaveMode getMode() {
        return RequestMode.SaveMode.ADD_NEW;
    }

    @Override
    public void configureConnection(HttpURLConnection urlConnection) {
        // Declares the body as protobuf, matching the bytes getBody produces.
        urlConnection.setRequestProperty("Content-Type", "application/x-protobuf");
    }

    @Override
    public byte[] getBody() {
        // Re-encodes the stored config on every call instead of caching the bytes.
        return ProtoMessage.encode(requestBody);
    }

    @Override
    public String getUrl() throws Exception {
        String start = "/mob/mediation/material/chk";
        String url = UrlConfig.Host.baseUrl + start;
        AdLog.log("------MaterialRealtimeTask", "url " + url);
        return url;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName(); // 使用类名作为任务名
    }
}
