/*
 * Supplies an ImageCallback whose success and failure methods do nothing, for image loads where
 * the caller needs no result; the class and both methods are final.
 */
package cn.evvitra.ad.inland.base;

import cn.evvitra.ad.inland.base.network.ImageCallback;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;
import cn.evvitra.ad.inland.base.util.data.EvvitraImageSuccessData;

/**
 * 空实现,不需要自己业务处理的，此类加载图片
 */
public final class EmptyImageCallback implements ImageCallback {
   @Override
   public final void onSuccess(EvvitraImageSuccessData data) {

   }

   @Override
   public final void onFail(EvvitraAdBaseError error) {
   }
}
