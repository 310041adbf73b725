/*
 * Adapts a RecyclerAdData to the ATAdAppInfo shape, reading app name, developer, version, size,
 * privacy link and package name straight from it on each call; download counts and the permission
 * link are always empty strings.
 */
package com.meishu.sdk.platform.topon.bean;

import com.anythink.core.api.ATAdAppInfo;
import com.meishu.sdk.core.ad.recycler.RecyclerAdData;

class MsRealAppInfo extends ATAdAppInfo {

    private RecyclerAdData data;

    public MsRealAppInfo(RecyclerAdData data){
        this.data = data;
    }
    @Override
    public String getAppName() {
        return data.getAppName();
    }

    @Override
    public String getPublisher() {
        return data.getDeveloper();
    }

    @Override
    public String getAppVersion() {
        return data.getAppVersion();
    }

    @Override
    public long getAppSize() {
        // Falls back to 0 when the size text is null or not a plain whole number, e.g. "1024"
        // gives 1024 but "12MB" gives 0.
        long size = 0;
        try {
            size  = Long.parseLong(data.getAppSize());
        }catch (Exception ignored){}
        return size;
    }

    public String getAppDownloadCount() {
        return "";
    }

    @Override
    public String getDownloadCount() {
        return "";
    }

    @Override
    public String getAppPrivacyUrl() {
        return data.getPrivacyAgreement();
    }

    @Override
    public String getAppPermissonUrl() {
        return "";
    }

    @Override
    public String getAppPackageName() {
        return data.getPackageName();
    }
}
