/*
 * Reads a ClickInfo's content so that failures never escape: null input or any throwable yields an
 * empty string, and throwables are also reported.
 */
package cn.evvitra.ad.inland.base;

import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

public final class SafeStringCaller {
    // 静态工具方法
    public static String getStringSafely(ClickInfo data) {
        if (data != null) {
            try {
                return data.getContent();
            } catch (Throwable e) {
                EvvitraSDkManager.getInstance().upLoadCatchException(e);
            }

        }
        return "";
    }
}
