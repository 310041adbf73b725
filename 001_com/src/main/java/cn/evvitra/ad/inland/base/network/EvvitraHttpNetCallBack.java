package cn.evvitra.ad.inland.base.network;

import cn.evvitra.ad.inland.base.javabean.EvvitraADNetBodyParameter;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;

/**
 * Result of an HTTP request: the answer's text or the error, each with the request's net event.
 */
public interface EvvitraHttpNetCallBack {
    /**
     * Called on the main thread; data is null when the answer had no body.
     */
    void onSuccess(String data, EvvitraADNetBodyParameter netBodyParameter);

    void onFail(EvvitraAdBaseError error, EvvitraADNetBodyParameter netBodyParameter);
}
