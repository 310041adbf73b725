package cn.evvitra.ad.inland.base.network;

import cn.evvitra.ad.inland.base.javabean.EvvitraServiceConfig;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;

/**
 * Result of a config request: the raw answer with its parsed config, or the error.
 */
public interface HttpConfigCallBack {
    /**
     * data is the server's text as received; config is parsed from it.
     */
    void onSuccess(String data, EvvitraServiceConfig config);

    void onFail(EvvitraAdBaseError error);
}
