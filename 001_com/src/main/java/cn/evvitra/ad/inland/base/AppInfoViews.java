package cn.evvitra.ad.inland.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomAdData;

/**
 * 下载类广告的应用信息栏：名称、开发商、版本、隐私政策、权限、简介
 */
public final class AppInfoViews {
    public TextView nameView;
    public TextView companyView;
    public TextView versionView;
    public TextView privacyView;
    public TextView permissionView;
    public TextView introView;

    /**
     * Any of the views may be null; bindAppInfo checks nameView before writing to it.
     */
    public AppInfoViews(TextView nameView, TextView companyView, TextView versionView,
                        TextView privacyView, TextView permissionView, TextView introView) {
        this.nameView = nameView;
        this.companyView = companyView;
        this.versionView = versionView;
        this.privacyView = privacyView;
        this.permissionView = permissionView;
        this.introView = introView;
    }

    /** Writes the app's name; the other rows keep the layout's texts, the ad data has none for them. */
    public void bindAppInfo(Context context, EvvitraCustomAdData.SeatbidBean.BidBean.AppInfoBean appInfo) {
        // A missing view, missing app info or empty name leaves the layout's text unchanged, so a
        // blank name never overwrites it.
        if (nameView != null && appInfo != null && !TextUtils.isEmpty(appInfo.getApp_name())) {
            nameView.setText(appInfo.getApp_name());
        }
    }
}
