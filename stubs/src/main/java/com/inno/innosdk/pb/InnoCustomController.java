// Stand-in for the Inno device-id SDK (not served by a registry): what the app hands the SDK about the device.
package com.inno.innosdk.pb;

import android.content.pm.PackageInfo;

import java.util.List;

public abstract class InnoCustomController {
    public List<PackageInfo> getPackageInfoList() {
        return null;
    }

    public String getAndroidId() {
        return null;
    }

    public String getMac() {
        return null;
    }

    public String getImsi() {
        return null;
    }

    public String getImei() {
        return null;
    }
}
