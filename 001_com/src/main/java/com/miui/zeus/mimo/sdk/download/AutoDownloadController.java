package com.miui.zeus.mimo.sdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.miui.zeus.mimo.sdk.AdCache;
import com.miui.zeus.mimo.sdk.ClickAreaHelper;
import com.miui.zeus.mimo.sdk.DownloadListener;
import com.miui.zeus.mimo.sdk.click.ClickEventType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts an app ad's download straight from a click on an area the ad marks as auto-download,
 * once per app; apps installed meanwhile (heard while registered) are not downloaded again.
 */
public class AutoDownloadController {
    private final Context context;
    private final Set<String> started = new HashSet<>();
    private BroadcastReceiver installReceiver;

    public AutoDownloadController(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Listens for app installs while the ad is shown.
     */
    public void register() {
        if (installReceiver != null) {
            return;
        }
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getData() != null) {
                    started.remove(intent.getData().getSchemeSpecificPart());
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(installReceiver, filter, 2);
        } else {
            context.registerReceiver(installReceiver, filter);
        }
    }

    /**
     * Starts the download when the clicked area auto-downloads and the app is neither installed
     * nor already downloading. True when the click should still be handled as a click (always,
     * unless the ad disables the area); when fromButton is true the download button's own
     * handling starts the download instead.
     */
    public boolean tryAutoDownload(View view, BaseAdInfo adInfo, boolean fromButton, DownloadListener listener) {
        if (adInfo == null) {
            return false;
        }
        ClickEventType type = adInfo.typeOf(ClickAreaHelper.getClickAreaType(view));
        if (type == ClickEventType.CLICK_DISABLE) {
            return false;
        }
        String pkg = adInfo.getPackageName();
        if (!fromButton && type == ClickEventType.CLICK_AUTO_DOWNLOAD && adInfo.isAppDownloadAd()
                && !AndroidUtils.isAppInstalled(context, pkg) && started.add(pkg)) {
            AdCache.getInstance().getOrCreateAd(context, adInfo, listener);
        }
        return true;
    }

    public void release() {
        if (installReceiver != null) {
            try {
                context.unregisterReceiver(installReceiver);
            } catch (Exception ignored) {
            }
            installReceiver = null;
        }
        started.clear();
    }
}
