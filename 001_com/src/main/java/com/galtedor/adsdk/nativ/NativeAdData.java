package com.galtedor.adsdk.nativ;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.galtedor.adsdk.WebViewActivity;
import com.galtedor.adsdk.base.BaseAdData;
import com.galtedor.adsdk.base.DownloadInfo2;
import com.galtedor.adsdk.comm.IntentUtils;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.download.DownloadManager;

/**
 * A native ad of the SDK's own server. A tap, or a shake where the ad allows it, opens the ad: its
 * deep link when an app takes it, else its web page (interact_type 0) or the app download.
 */
public class NativeAdData extends BaseAdData {
    private static final String TAG = "NativeAdData";

    public NativeAdData(Context context) {
        super(context);
    }

    /** A shake of the given strength ended over the ad; it opens the ad like a tap at (x, y). */
    public void onShaked(View view, float speed, float x, float y) {
        LogUtil.d(TAG, "shake speed=" + speed + " x=" + x + " y=" + y);
        onClicked(view);
    }

    public void onClicked(View view) {
        Context ctx = view != null ? view.getContext() : context;
        if (ctx == null) {
            return;
        }
        if (!TextUtils.isEmpty(deep_link)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deep_link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!ctx.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                    ctx.startActivity(intent);
                    return;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "deep link", e);
            }
        }
        if (interact_type == 0) {
            WebViewActivity.skipWebViewActivity(ctx, TextUtils.isEmpty(getLandPageUrl()) ? ad_url : getLandPageUrl());
            return;
        }
        if (!TextUtils.isEmpty(package_name) && IntentUtils.isAppInstalled(ctx, package_name)) {
            Intent launch = IntentUtils.getLaunchIntent(ctx, package_name);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(launch);
                return;
            }
        }
        DownloadInfo2 info = new DownloadInfo2.DownloadInfoBuilder()
                .setDownloadLink(getDownloadUrl())
                .setTitle(getAppName())
                .setIconUrl(icon_url)
                .setPkgName(package_name)
                .build();
        DownloadManager.getInstance().startDownload(ctx, info);
    }
}
