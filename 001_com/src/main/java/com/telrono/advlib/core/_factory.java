package com.telrono.advlib.core;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.List;

/**
 * The SDK's entry as the media app holds it: it creates ad requests and takes the app's notices.
 */
public interface _factory {
    /** Releases the SDK's runtime and its banners. */
    void terminate();

    /** The app now hands its app list itself ({@link #setAppList}). */
    void appListFromClientNotice();

    /** A message of the app to the SDK (what tells which). */
    void notifyMsg(int what, Bundle bundle);

    void setAppList(List<PackageInfo> packageInfoList);

    void useDebugServer(boolean useDebugServer);

    void useDebugServer(int debugType);

    /** The result of a permission dialog the SDK asked for. */
    void whenPermDialogReturns(int autoAll, String[] permissions, int[] grantResults);

    void setImageAutoDownload(boolean imageAutoDownload);

    IMultiAdRequest createNativeMultiAdRequest();
}
