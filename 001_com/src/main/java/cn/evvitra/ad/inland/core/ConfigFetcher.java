/*
 * Starts the remote config request. fetchConfig signs the app id and key with RequestSigner and
 * sends the signature to the config endpoint through HttpRequestUtil. It hands the response to a
 * ConfigNetCallback, which parses it and notifies the supplied callback.
 */
package cn.evvitra.ad.inland.core;

import cn.evvitra.ad.inland.base.network.HttpConfigCallBack;
import cn.evvitra.ad.inland.base.network.ok.HttpRequestUtil;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

/**
 * 配置请求工具类
 */
public final class ConfigFetcher {

    /**
     * 数据请求
     */
    public static void fetchConfig(String appId, String appKey, HttpConfigCallBack callback) {
        try {
            LogEvvitra.e("EvvitraCoreNetWorkProxy getAdData: ");
            EvvitraSDkManager.getInstance().isSdkDebug();
            // The same signature is passed to ConfigNetCallback so that an invalid-signature
            // response can be reported with it.
            final String signature = RequestSigner.sign(appId, appKey);
            HttpRequestUtil.getData("https://config.example/api/v1/config",
                    signature, new ConfigNetCallback(callback, signature));
        } catch (Throwable e) {
            // If signing or sending throws, the exception is uploaded and callback is never
            // called.
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
