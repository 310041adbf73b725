package com.telrono.advlib.__remote__.core.proto.response.action.download;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telrono.advlib.__remote__.core.common.util.PackageUtils;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.support.util.ClickGuard;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadEntity;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadMan;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.InstallMan;
import com.telrono.advlib.__remote__.ui.elements.DownloadBarView;

/**
 * A click on an app ad's download button: opens the app when it is installed, installs it when it
 * is downloaded, pauses a running download when the button allows it, else starts or resumes the
 * download. Clicks that come too fast after the one before are dropped (see ClickGuard).
 */
public class DownloadClickAction {
    private AdsObject adsObject;
    /** Whether the user is asked before the download starts. */
    private boolean showConfirm;
    private Context context;
    private View clickView;
    private String clickUrl;
    /** Whether the click came from the user (not from code). */
    private boolean userClick;

    private DownloadClickAction() {
    }

    /**
     * Fields left unset stay null or false; execute returns early without an ad or a context.
     */
    public static class Builder {
        private final DownloadClickAction action = new DownloadClickAction();

        public Builder setAdsObject(AdsObject adsObject) {
            action.adsObject = adsObject;
            return this;
        }

        public Builder setShowConfirm(boolean showConfirm) {
            action.showConfirm = showConfirm;
            return this;
        }

        public Builder setClickInfo(Context context, View clickView, String clickUrl, boolean userClick) {
            action.context = context;
            action.clickView = clickView;
            action.clickUrl = clickUrl;
            action.userClick = userClick;
            return this;
        }

        public DownloadClickAction build() {
            return action;
        }
    }

    public void execute(View view) {
        // The fast-click check comes last, so a click without an ad or a context does not set the
        // guard's time.
        if (adsObject == null || context == null || ClickGuard.isFastClick()) {
            return;
        }
        String packageName = adsObject.native_material == null ? "" : adsObject.native_material.app_package;
        // An installed app is only opened, with no click report and no download.
        if (PackageUtils.isAppInstalled(context, packageName)) {
            Intent launch = PackageUtils.getLaunchIntent(context, packageName);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
            return;
        }
        // Reported before the download state is read, so every click that does not open the app
        // counts, including one that pauses.
        adsObject.onClickedReport();
        DownloadMan man = adsObject.getDman();
        if (man == null) {
            return;
        }
        // A finished download installs. A running one pauses only from a DownloadBarView whose
        // trigger allows it, and otherwise the click has no effect. Every other state starts or
        // resumes.
        switch (man.getStatus()) {
            case DownloadEntity.STATUS_FINISHED:
                InstallMan.create().setContext(context).setAdsObject(adsObject)
                        .setApkPath(man.getFile().getAbsolutePath()).setPackageName(packageName)
                        .installDefault();
                break;
            case DownloadEntity.STATUS_DOWNLOADING:
                if (view instanceof DownloadBarView && ((DownloadBarView) view).getDownloadTrigger().canPause) {
                    man.pause();
                }
                break;
            default:
                man.start();
                break;
        }
    }
}
