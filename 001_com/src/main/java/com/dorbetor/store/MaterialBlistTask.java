/*
 * Builds a POST request that sends the app id and SDK version, protobuf-encoded, to the material
 * blist path under the configured base host. Its overrides supply the pieces BaseTask asks for:
 * save mode, content-type header, body bytes, URL and a name.
 */
package com.dorbetor.store;

import com.ubixnow.core.api.UMNAdManager;

import java.net.HttpURLConnection;

public class MaterialBlistTask extends BaseTask {


    public MaterialBlistTask() {
        super(HttpMethod.Post);
    }

    @Override
    public RequestMode.SaveMode getMode() {
        // Every instance returns ADD_NEW; there is no other branch.
        return RequestMode.SaveMode.ADD_NEW;
    }

    @Override
    public void configureConnection(HttpURLConnection conn) {
        // Must match the body produced by ProtoMessage.encode in getBody.
        conn.setRequestProperty("Content-Type", "application/x-protobuf");
    }

    @Override
    public byte[] getBody() {
        BlistRequest blistRequest = new BlistRequest();
        // appId is read from the UMNAdManager singleton when getBody runs, so it reflects the
        // config at send time, not at construction.
        blistRequest.appId = UMNAdManager.getInstance().mConfig.appId;
        blistRequest.sdkVersion = SdkInfo.version;
        return ProtoMessage.encode(blistRequest);
    }

    @Override
    public String getUrl() throws Exception {
        String url = UrlConfig.Host.baseUrl + "/mob/mediation/material/blist";
        AdLog.debug("------MaterialBlistTask", "url " + url);
        return url;
    }

    @Override
    public String getName() {
        // getClass() is the runtime class, so a subclass reports its own simple name.
        return MaterialBlistTask.this.getClass().getSimpleName();
    }
}
