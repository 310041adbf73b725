/*
 * Tears down a container's ad view by destroying it, removing its children and clearing the
 * reference, so a repeated run finds null and skips. Throwables are reported rather than thrown.
 */
package cn.evvitra.ad.inland.base;

import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

public final class ViewDestroyTask implements Runnable {
    public final AdContainer host;

    public ViewDestroyTask(AdContainer host) {
        this.host = host;
    }

    @Override
    public final void run() {
        try {
            if (host.adView != null) {
                host.adView.destroy();
                host.adView.removeAllViews();
                host.adView = null;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
