package com.torbedor.iReader.thirdAuthor;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** The WeChat OpenSDK entry, with the app id from {@link ThirdAuthHelper} ("weixin"). */
public final class WeChatApiHelper {

    /**
     * One API object per process, created on the first getWXApi call.
     */
    private static IWXAPI sApi;

    private WeChatApiHelper() {
    }

    public static String getAppId(Context context) {
        return ThirdAuthHelper.getAppId(context, "weixin");
    }

    /** The shared API object, registered with the app id. */
    public static synchronized IWXAPI getWXApi(Context context) {
        // The method is synchronized so that two threads cannot create and register two API
        // objects.
        if (sApi == null) {
            sApi = getDefaultApi(context);
            registerApi(context, sApi);
        }
        return sApi;
    }

    public static IWXAPI getDefaultApi(Context context) {
        // The application context keeps the shared API from holding an activity. The last argument
        // asks the SDK to check WeChat's signature.
        return WXAPIFactory.createWXAPI(context.getApplicationContext(), getAppId(context), true);
    }

    public static boolean registerApi(Context context, IWXAPI api) {
        return api != null && api.registerApp(getAppId(context));
    }

    /** WeChat is installed and new enough for payment and sharing. */
    public static boolean isSupported(Context context, IWXAPI api) {
        // This needs an installed WeChat that reports an API level of at least the SDK's payment
        // level.
        return api != null && api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }
}
