package cn.evvitra.ad.inland.base.network;

import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;
import cn.evvitra.ad.inland.base.util.data.EvvitraImageSuccessData;

/**
 * Result of an image download.
 */
public interface ImageCallback {
    /**
     * HttpRequestUtil calls both methods on the main thread.
     */
    void onSuccess(EvvitraImageSuccessData data);

    void onFail(EvvitraAdBaseError error);
}
