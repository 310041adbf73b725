/*
 * Runs a full-screen rewarded video ad in portrait. onCreate looks up the ad data in RewardAdCache
 * by the ad_key extra and wires the interaction layer and the download listener; initViews then
 * binds the bar, end card, mute and close controls and starts RewardVideoPlayer. Playback progress
 * flows from the player listener through the main-looper handler into updateCountdown, which fires
 * the start, quartile and end callbacks once each and switches to the end card when no whole
 * second is left. Taps, slides and box clicks go through onInteractClick, and shakes go straight
 * to handleAdClick; both then run tryDeepLink, openAdTarget and launchOrDownload to open a deep
 * link, quick app, market, web page or APK download. Download progress comes back through
 * downloadListener and is mirrored on the bar and end-card buttons by updateDownloadView, while
 * the reward callback depends on how much video was left when the end card appeared.
 */
package com.galtedor.adsdk.video;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.MhTransparentActivity;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.TextDialogActivity;
import com.galtedor.adsdk.WebViewActivity;
import com.galtedor.adsdk.base.AdDownloadInfo;
import com.galtedor.adsdk.base.DownloadTrackType;
import com.galtedor.adsdk.base.TrackEvent;
import com.galtedor.adsdk.base.callback.RewardAdListener;
import com.galtedor.adsdk.bean.ClickEvent;
import com.galtedor.adsdk.comm.AdDataUtil;
import com.galtedor.adsdk.comm.IntentUtils;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.DownloadCheckUtil;
import com.galtedor.adsdk.comm.JumpUtil;
import com.galtedor.adsdk.comm.TrackManager;
import com.galtedor.adsdk.comm.image.SimpleImageLoadTask;
import com.galtedor.adsdk.comm.image.ImageShape;
import com.galtedor.adsdk.download.DownloadManager;
import com.galtedor.adsdk.download.MhIDownloadListener;
import com.galtedor.adsdk.player.VideoListener;
import com.galtedor.adsdk.video.VideoPlayerManager;
import com.galtedor.adsdk.view.anim.HandAnimView;
import com.galtedor.adsdk.view.anim.ShakeAnimView;
import com.galtedor.adsdk.view.dialog.DownloadConfirmDialog;
import com.galtedor.adsdk.view.dialog.RewardExitDialog;
import com.galtedor.adsdk.view.ext.MhDownloadCancelDialog;
import com.galtedor.adsdk.view.imageview.ImageTextView;
import com.galtedor.adsdk.view.interact.OtherClickListener;
import com.galtedor.adsdk.view.interact.RewardInteractLayout;
import com.galtedor.adsdk.comm.DensityUtils;
import com.galtedor.adsdk.webview.DownloadTraceView;
import com.galtedor.okdownload.DownloadStatusHolder;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.HashSet;

/**
 * Implements the dialog show and dismiss listener interfaces so the privacy, cancel-download and
 * exit dialogs can register the activity itself.
 */
public class MHRewardVideoNewActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    /**
     * 下载状态：未下载
     */
    private static final int STATE_DEFAULT = 0;
    /**
     * 下载状态：下载中
     */
    private static final int STATE_DOWNLOADING = 1;
    /**
     * 下载状态：下载完成
     */
    private static final int STATE_DOWNLOAD_FINISH = 2;
    /**
     * 下载状态：已安装
     */
    private static final int STATE_INSTALLED = 3;
    /**
     * 下载状态：暂停
     */
    private static final int STATE_PAUSE = 4;

    /**
     * 视频播放类
     */
    private RewardVideoPlayer videoPlayer;
    /**
     * 日志TAG
     */
    private static String TAG = GaltedorSDK.TAG + "MHRV";

    /**
     * Ad being shown, read from RewardAdCache in onCreate; initViews and the click chain use it
     * without null checks and rely on onCreate finishing and returning before initViews when the
     * cache has no entry.
     */
    private RewardVideoAdData adData;

    /**
     * Shows the remaining seconds; filled from the ad's declared duration in onCreate, then on
     * every progress tick by updateCountdown, and hidden once the end card appears.
     */
    private TextView countdownText;

    /**
     * Its selected state is the inverse of muted: selected while sound is on.
     */
    private ImageView muteButton;

    /**
     * 视频静音判断标识
     */
    private boolean muted = false;


    /**
     * 隐私权限弹窗
     */
    private DownloadConfirmDialog privacyDialog;

    /**
     * 下载任务监听
     */
    private MhIDownloadListener downloadListener;

    /**
     * 下载任务完成标识
     */
    private boolean downloadFinishedFlag;

    /**
     * 是否点击标识
     */
    private boolean interactTriggered;

    /**
     * 底部跳转入口布局
     */
    private View bottomInfoLayout;

    /**
     * 视频落地页播放页面热区
     */
    private View videoLayout;

    /**
     * 视频落地页布局
     */
    private View endCardLayout;

    /**
     * 点击类型
     */
    private int interactType = 0;

    /**
     * 屏幕方向标识
     */
    private int orientation = 1;

    /**
     * 广告缓存key
     */
    private int adKey = -1;


    /**
     * Last touch-down and touch-up coordinates, written by setTouchRecorder or by a box dialog
     * click; every click handler reads them to build its ClickEvent, so a click reports the most
     * recent press on any tracked view.
     */
    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;

    /**
     * 头布局广告名称
     */
    private TextView barTitleText;
    /**
     * 头布局广告描述
     */
    private TextView barDescText;
    /**
     * 头布局广告ICON
     */
    private ImageView barIcon;

    /**
     * 头布局广告交互按钮
     */
    private TextView barActionText;

    /**
     * 尾帧广告按钮
     */
    private TextView endcardActionText;

    /**
     * 广告交互Layout
     */
    private RewardInteractLayout interactLayout;

    /**
     * 下载进度条
     */
    private ProgressBar downloadProgress;

    /**
     * 尾帧下载进度条
     */
    private ProgressBar endDownloadProgress;

    /**
     * 开始下载任务按钮Layout
     */
    private View downloadingLayout;

    /**
     * 开始下载任务按钮Text
     */
    private TextView downloadingButton;

    /**
     * 取消下载按钮Icon
     */
    private ImageView downloadCancelIcon;

    /**
     * 尾帧取消下载Icon
     */
    private ImageView endDownloadCancelIcon;

    /**
     * 尾帧广告背景图
     */
    private ImageView bgImage;

    /**
     * 尾帧广告主图
     */
    private ImageView endcardImage;

    /**
     * 尾帧广告H5
     */
    private WebView endcardWebView;

    /**
     * 尾帧广告布局
     */
    private View endcardLayout;

    /**
     * 尾帧广告ICON
     */
    private ImageView endcardIcon;

    /**
     * 尾帧广告名称
     */
    private TextView endcardTitle;

    /**
     * 尾帧广告描述
     */
    private TextView endcardDesc;


    /**
     * 下载任务原生轨迹页面容器
     */
    private ViewGroup downloadTraceLayout;

    /**
     * 尾帧广告提示布局
     */
    private ViewGroup endAnimationLayout;

    /**
     * 是否处于Resume状态
     */
    private boolean resumed = false;
    /**
     * 下载状态
     */
    private int downloadState;
    /**
     * 视频总时长(秒)
     */
    private int durationSeconds = 0;
    /**
     * 视频播放剩余比例
     */
    private float remainingPercent = 0f;
    /**
     * 视频播放时长
     */
    private int videoDuration = -100;
    /**
     * 视频剩余播放时间
     */
    private int leftSeconds = -100;
    /**
     * 视频最后剩余播放时间
     */
    private int lastLeftSeconds = -1;
    /**
     * 三方回调
     */
    private RewardAdListener adCallback;

    /**
     * 标记视频播放时间标记
     */
    private HashSet<String> reportedMarks = new HashSet<>();

    /**
     * Created on first use by showDownloadCancelDialog and reused afterwards; dismissed in
     * onDestroy.
     */
    private MhDownloadCancelDialog cancelDownloadDialog;

    /**
     * 退出弹窗
     */
    private RewardExitDialog exitDialog;

    /**
     * Looked up in initViews and only filled when findViewById returns a view.
     */
    private ImageTextView labelImage;

    /**
     * 箱子弹窗
     */
    private BoxDialog boxDialog;


    /**
     * Main-looper handler for delayed and cross-thread work. Message 200 is sent five seconds
     * after a deep link, quick app or market launch; message 77 reports a TrackEvent carried in
     * msg.obj; the box dialog, countdown and end-card runnables are posted here too. onDestroy
     * removes everything still pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Exceptions from tracking are caught and dropped so they do not propagate into the
            // main looper.
            try {
                switch (msg.what) {
                    case 200:
                        if (adData != null) {
                            // Five seconds after the jump, an application reported as in the
                            // background is tracked as deep-link success; still being in the
                            // foreground is tracked as a failure with the code "3".
                            if (IntentUtils.isBackground(getApplication())) {
                                adData.onTrackDeepLinkOK();
                            } else {
                                adData.onTrackDeepLinkFailed("3");
                            }
                            break;
                        }
                    case 77:
                        TrackManager.getInstance().report((TrackEvent) msg.obj);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    };


    /**
     * The three values from the shake callback go into a ClickEvent and skip onInteractClick, so a
     * shake does not set interactTriggered by itself.
     */
    private void handleShake(float xCoordinate, float yCoordinate, float z) {
        final ClickEvent clickEvent = new ClickEvent(xCoordinate, yCoordinate, z);
        handleAdClick(clickEvent);
    }


    /**
     * Shorthand for state changes without progress; the 0 only matters in STATE_DOWNLOADING, which
     * the listener sets through updateDownloadView with the real progress instead.
     */
    private void setDownloadState(int downloadState) {
        updateDownloadView(downloadState, 0);
    }

    /**
     * Keeps the bar button, the downloading row and the end-card button in step with one download
     * state. Downloading and paused show the downloading row and the end-card progress bar and
     * hide the bar action; finished, installed and default show the bar action with the state's
     * label and restore the end-card button selector. Only the downloading branch writes per to
     * the two progress bars, e.g. per 40 sets both to 40. An unknown state only updates the stored
     * field.
     */
    private void updateDownloadView(int DownloadState, int per) {
        // Stored first because onSlide, onClick and onShake ignore interactions while downloading,
        // and launchOrDownload compares it with the task state.
        this.downloadState = DownloadState;
        if (DownloadState == STATE_DOWNLOADING) {
            downloadingLayout.setVisibility(View.VISIBLE);
            barActionText.setVisibility(View.GONE);
            endDownloadProgress.setVisibility(View.VISIBLE);

            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setProgress(per);
            downloadingButton.setText(getString(R.string.mh_download_ing));

            endcardActionText.setText(getString(R.string.mh_download_ing));
            endDownloadProgress.setProgress(per);

            endcardActionText.setSelected(true);
            endcardActionText.setBackground(null);
            downloadingButton.setSelected(true);
        } else if (DownloadState == STATE_INSTALLED) {
            downloadingLayout.setVisibility(View.GONE);
            barActionText.setVisibility(View.VISIBLE);
            downloadingButton.setText(getString(R.string.mh_download_open));
            endcardActionText.setText(getString(R.string.mh_download_open));
            barActionText.setText(getString(R.string.mh_download_open));
            endcardActionText.setBackgroundResource(R.drawable.mh_download_btn_selector);
            endcardActionText.setSelected(false);
            downloadingButton.setSelected(false);
            endDownloadProgress.setVisibility(View.GONE);
        } else if (DownloadState == STATE_DOWNLOAD_FINISH) {
            downloadingLayout.setVisibility(View.GONE);
            barActionText.setVisibility(View.VISIBLE);
            barActionText.setText(getString(R.string.mh_download_finish));
            downloadingButton.setText(getString(R.string.mh_download_finish));
            endcardActionText.setText(getString(R.string.mh_download_finish));
            endDownloadProgress.setVisibility(View.GONE);
            endcardActionText.setSelected(false);
            endcardActionText.setBackgroundResource(R.drawable.mh_download_btn_selector);
            downloadingButton.setSelected(false);
        } else if (DownloadState == STATE_DEFAULT) {
            downloadingLayout.setVisibility(View.GONE);
            barActionText.setVisibility(View.VISIBLE);
            barActionText.setText(getString(R.string.mh_download_now));
            downloadingButton.setText(getString(R.string.mh_download_now));
            endcardActionText.setText(getString(R.string.mh_download_now));
            endDownloadProgress.setVisibility(View.GONE);
            endcardActionText.setSelected(false);
            endcardActionText.setBackgroundResource(R.drawable.mh_download_btn_selector);
            downloadingButton.setSelected(false);
        } else if (DownloadState == STATE_PAUSE) {
            downloadingLayout.setVisibility(View.VISIBLE);
            barActionText.setVisibility(View.GONE);
            downloadingButton.setText(getString(R.string.mh_download_stop));
            endcardActionText.setText(getString(R.string.mh_download_stop));
            endcardActionText.setSelected(false);
            downloadingButton.setSelected(false);
            endcardActionText.setBackground(null);
            endDownloadProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null-safe dismiss used during teardown; any exception from dismiss is ignored so the
     * remaining cleanup still runs.
     */
    private void dismissQuietly(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Records press and release positions for later click reporting; returning false leaves the
     * event unconsumed, so the view's OnClickListener still fires after ACTION_UP with these
     * values already stored.
     */
    private void setTouchRecorder(View target) {
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        LogUtil.d(TAG, "down x: " + event.getX());
                        LogUtil.d(TAG, "down y: " + event.getY());
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        LogUtil.d(TAG, "up x: " + event.getX());
                        LogUtil.d(TAG, "up y: " + event.getY());
                        upX = event.getX();
                        upY = event.getY();
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 发送广告点击协议
     */
    private void notifyCallbackClick(ClickEvent clickEvent) {
        // No-op when the ad data supplied no listener.
        if (adCallback != null) {
            adCallback.onAdClick(clickEvent);
        }
    }

    /**
     * 应用信息弹窗展示
     */
    private void showDownloadConfirmDialog(final String pkgName, final RewardVideoAdData info, final ClickEvent clickEvent) {
        // Reuse path: the dialog built on the first call keeps its listener, and only the
        // displayed app information is refreshed before it is shown again.
        if (privacyDialog != null) {
            try {
                privacyDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                privacyDialog.show();
                // setInfo runs after show in both branches; failures in either are printed and
                // otherwise ignored.
                privacyDialog.setInfo(info.app_name, info.app_version, info.publisher, info.privacy_url, info.permission, info.permission_url,
                        info.appinfo, info.appinfo_url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // First use builds the dialog and its listener: the privacy link opens in
            // WebViewActivity, the permission and app-info texts in TextDialogActivity.
            privacyDialog = new DownloadConfirmDialog(this);
            privacyDialog.setListener(new DownloadConfirmDialog.ConfirmListener() {
                @Override
                public void onPrivacyDetailClick(String url) {
                    if (!TextUtils.isEmpty(info.privacy_url)) {
                        WebViewActivity.skipWebViewActivity(MHRewardVideoNewActivity.this, info.privacy_url, getResources().getString(R.string.mh_privacy_detail_l));
                    }
                }

                @Override
                public void onPermissionsClick(String url) {
                    TextDialogActivity.skipTextDialogActivity(MHRewardVideoNewActivity.this,
                            getResources().getString(R.string.mh_app_permissions_l), url);
                }

                @Override
                public void onAppInfoClick(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        TextDialogActivity.skipTextDialogActivity(MHRewardVideoNewActivity.this,
                                getResources().getString(R.string.mh_app_info_l), url);
                    }
                }

                @Override
                public void onConfirm(boolean isOk) {
                    // Confirming is what reports the ad click here: tryDeepLink returned false
                    // when it opened this dialog, so handleAdClick skipped onAdClick, and this
                    // call makes up for it.
                    notifyCallbackClick(clickEvent);
                    try {
                        privacyDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // isOk becomes launchOrDownload's clicked flag, which selects
                    // downloadAppSkipWifi when true.
                    launchOrDownload(pkgName, isOk);
                }

                @Override
                public void onCancel() {
                    try {
                        privacyDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                privacyDialog.setOnDismissListener(this);
                privacyDialog.setOnShowListener(this);
                privacyDialog.show();
                privacyDialog.setInfo(info.app_name, info.app_version, info.publisher, info.privacy_url, info.permission, info.permission_url, info.appinfo, info.appinfo_url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the app when pkgName is installed, otherwise starts or resumes the download through
     * adData after registering downloadListener. Without clicked, a task already RUNNING while the
     * screen still shows STATE_DEFAULT goes through downloadApp, and every other case uses
     * downloadAppAuto. An empty pkgName always takes the download branch.
     */
    private void launchOrDownload(String pkgName, boolean clicked) {
        if (!TextUtils.isEmpty(pkgName) && IntentUtils.isAppInstalled(MHRewardVideoNewActivity.this, pkgName)) {
            try {
                Intent i = IntentUtils.getLaunchIntent(MHRewardVideoNewActivity.this, pkgName);
                if (i != null) {
                    startActivity(i);
                }
            } catch (Exception e) {
            }
            // The download confirmation is marked on the ad data even though the app was opened
            // rather than downloaded.
            if (adData != null) {
                adData.setIsClickDownloadConfirm();
            }
        } else {
            if (adData != null) {
                // Registered before the download call so its callbacks update this screen's
                // buttons.
                adData.registerInnerDownloadListener(downloadListener);
                if (clicked) {
                    adData.downloadAppSkipWifi();
                } else {
                    if (adData.getDownloadTaskState() == DownloadStatusHolder.DownloadStatus2.RUNNING && downloadState == STATE_DEFAULT) {
                        adData.downloadApp();
                    } else {
                        adData.downloadAppAuto();
                    }
                }
            }
        }
    }

    /**
     * With isDeepLink, MhTransparentActivity receives both the landing URL and the deep link with
     * its config and user agent; otherwise WebViewActivity shows the landing URL. Failures, a null
     * adData included, are swallowed.
     */
    private void openH5Page(boolean isDeepLink) {
        try {
            LogUtil.d(TAG, "toH5: " + adData.getLandPageUrl() + " isDpH5=" + isDeepLink);
            if (isDeepLink) {
                MhTransparentActivity.skipTransparentActivity(MHRewardVideoNewActivity.this, adData.getLandPageUrl(), adData.deep_link, AdDataUtil.getDeepLinkConfig(adData), adData.ua);
            } else {
                WebViewActivity.skipWebViewActivity(MHRewardVideoNewActivity.this, adData.getLandPageUrl());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Second stage of the click chain, chosen by interactType copied from adData in initViews.
     * Type 0 tries the quick app link and then the H5 page; any other type tries the market URL,
     * then the H5 page when there is no download URL, and otherwise decides between launching,
     * auto-downloading and the normal download flow. deepLinkFailed skips the quick-app and market
     * attempts. Every path, the exception path included, returns true, so the caller always
     * reports the click.
     */
    private boolean openAdTarget(ClickEvent clickEvent, boolean deepLinkFailed) {
        try {
            /**
             * 快应用跳转
             */
            if (interactType == 0) {
                LogUtil.d(TAG, "quick_app_link=" + adData.quick_app_link + " isExistDeepLink=" + deepLinkFailed + " quickapp_store_pkg=" + adData.quickapp_store_pkg);
                if (!deepLinkFailed && !TextUtils.isEmpty(adData.quick_app_link)) {
                    if (JumpUtil.openQuickApp(this, adData.quick_app_link, adData.quickapp_store_pkg)) {
                        LogUtil.d(TAG, "quick_app_link success");
                        // Same five-second background check as after a deep link; see message 200
                        // in handler.
                        handler.sendEmptyMessageDelayed(200, 5 * 1000);
                        return true;
                    } else {
                        LogUtil.d(TAG, "quick_app_link fail");
                    }
                }
                openH5Page(false);
                return true;
            } else {
                /**
                 * 应用商店跳转
                 */
                LogUtil.d(TAG, "market_url=" + adData.market_url + " isExistDeepLink=" + deepLinkFailed
                        + " appstore_package_name=" + adData.appstore_package_name);
                if (!deepLinkFailed && !TextUtils.isEmpty(adData.market_url)) {
                    if (JumpUtil.openMarket(this, adData.market_url, adData.appstore_package_name)) {
                        LogUtil.d(TAG, "market_url success");
                        handler.sendEmptyMessageDelayed(200, 5 * 1000);
                        return true;
                    } else {
                        LogUtil.d(TAG, "market_url fail");
                    }
                }
                // Ads with a landing page but no download URL stop at the landing page.
                if (TextUtils.isEmpty(adData.getDownloadUrl()) && !TextUtils.isEmpty(adData.getLandPageUrl())) {
                    openH5Page(false);
                    return true;
                }
                // Derives a file name from the download URL: decode it, cut the query and keep the
                // last path segment. For example "dir/game.apk?v=2" becomes "game.apk"; a path
                // ending in "/" or without any "/" gives null.
                String fileName = null;
                String downloadUrl = adData.getDownloadUrl();
                String fsname = Uri.parse(downloadUrl).getQueryParameter("fsname");
                if (!TextUtils.isEmpty(downloadUrl)) {
                    fileName = Uri.decode(downloadUrl);
                    if (fileName != null) {
                        int idx = fileName.indexOf('?');
                        if (idx > 0) {
                            fileName = fileName.substring(0, idx);
                        }
                        if (!fileName.endsWith("/")) {
                            idx = fileName.lastIndexOf('/') + 1;
                            if (idx > 0) {
                                fileName = fileName.substring(idx);
                            } else {
                                fileName = null;
                            }
                        } else {
                            fileName = null;
                        }
                    }
                }
                // Without a package name on the ad, the fsname parameter's part before the first
                // underscore is used, e.g. fsname "com.demo.app_12" gives "com.demo.app".
                String packageName = adData.package_name;
                String iconUrl = adData.icon_url;
                String title = adData.title;
                if (TextUtils.isEmpty(packageName)) {
                    if (!TextUtils.isEmpty(fsname)) {
                        packageName = fsname.split("_")[0];
                    } else {
                        packageName = null;
                    }
                }
                // fsname falls back to the package name plus ".apk", then to the URL file name,
                // then to "dl.apk", and always ends in ".apk": "game" becomes "game.apk".
                if (TextUtils.isEmpty(fsname)) {
                    if (!TextUtils.isEmpty(packageName)) {
                        fsname = packageName + ".apk";
                    } else {
                        if (!TextUtils.isEmpty(fileName)) {
                            fsname = fileName;
                        } else {
                            fsname = null;
                        }
                    }
                }
                if (TextUtils.isEmpty(fsname)) {
                    fsname = "dl.apk";
                }
                if (!fsname.endsWith(".apk")) {
                    fsname += ".apk";
                }
                String fileName2 = fsname;
                LogUtil.d(TAG, "fsname:" + packageName + "," + "fileName = " + fileName2);
                // Without any package name installation cannot be checked, so the normal download
                // flow runs.
                if (TextUtils.isEmpty(packageName)) {
                    launchOrDownload(packageName, false);
                    return true;
                } else if (!IntentUtils.isAppInstalled(this, packageName)) {
                    // DownloadCheckUtil decides whether the auto download starts at once;
                    // otherwise launchOrDownload runs with clicked false.
                    if (DownloadCheckUtil.canAutoDownload(this, downloadUrl, packageName)) {
                        adData.registerInnerDownloadListener(downloadListener);
                        adData.downloadAppAuto();
                        return true;
                    } else {
                        launchOrDownload(packageName, false);
                        return true;
                    }
                } else {
                    // Installed apps are launched directly; a missing launch intent or a failed
                    // launch is ignored and still counts as handled.
                    try {
                        Intent i = IntentUtils.getLaunchIntent(this, packageName);
                        if (i != null) {
                            startActivity(i);
                        }
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    // 清除按钮动画

    private void clearActionAnimations() {
        // Stops the pulse on both action buttons once the user has interacted.
        if (barActionText != null) {
            barActionText.clearAnimation();
        }
        if (endcardActionText != null) {
            endcardActionText.clearAnimation();
        }
    }

    /**
     * One infinite scale animation, built in initViews and started on both action buttons when the
     * shake effect is off.
     */
    private ScaleAnimation pulseAnimation;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so leaving the ad goes through the close buttons and the exit
        // dialog instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Common entry for every interaction: stops the button pulse, runs the navigation chain and
     * reports onAdClick only when tryDeepLink returns true. It returns false only when the
     * download-confirm dialog was opened, and that dialog reports the click on confirm.
     */
    private void handleAdClick(final ClickEvent clickEvent) {
        clearActionAnimations();
        if (tryDeepLink(clickEvent)) {
            notifyCallbackClick(clickEvent);
        }
    }

    private void onFocusChange(boolean hasFocus) {
    }
    /**
     * Makes target an ad hotspot; the ClickEvent uses the coordinates the touch recorder captured
     * for the same gesture, because down and up arrive before onClick.
     */
    private void setClickAction(View target) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onInteractClick((int) downX, (int) downY, (int) upX, (int) upY);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setTouchRecorder(target);
    }
    /**
     * Top close path: with no ad data it just finishes without a close callback; exit_confirm
     * other than 1 shows the exit dialog and keeps the activity; exit_confirm 1 reports
     * onVideoClose and finishes.
     */
    private void onExitRequested() {
        if (adData == null) {
            LogUtil.d(TAG, "adData == null");
        } else if (adData.exit_confirm != 1) {
            LogUtil.d(TAG, "showExitDialog");
            showExitDialog();
            return;
        } else {
            LogUtil.d(TAG, "exit_confirm==1");
            if (adCallback != null) {
                adCallback.onVideoClose();
                LogUtil.d(TAG, "onVideoClose()");
            }
        }
        finish();
    }
    /**
     * Scales between 100% and 90% around the view centre (pivot type 1 is
     * Animation.RELATIVE_TO_SELF), 720 ms each way; repeat mode 2 is REVERSE and count -1 is
     * INFINITE, so it runs until clearAnimation.
     */
    private ScaleAnimation buildButtonAnimation() {
        ScaleAnimation sa = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, 1, 0.5f, 1, 0.5f);
        sa.setDuration(720L);
        sa.setRepeatMode(2);
        sa.setRepeatCount(-1);
        return sa;
    }

    /**
     * First stage of the click chain. Download ads needing confirmation open the confirm dialog
     * and return false. Interact types other than 0 and 1 return true without navigating. A
     * non-empty deep link opens either through MhTransparentActivity together with the H5 page
     * (dp_h5_cfg_value 1 on type 0) or as an ACTION_VIEW intent; a failed intent is tracked and
     * handed to openAdTarget with deepLinkFailed set. Exceptions count as handled.
     */
    private boolean tryDeepLink(ClickEvent clickEvent) {
        try {
            boolean deepLinkFailed = false;
            if (adData.isDownloadType() && adData.isShowDownloadConfirm() && AdDataUtil.needDownloadConfirm(adData)) {
                showDownloadConfirmDialog(adData.package_name, adData, clickEvent);
                return false;
            }
            if (adData.interact_type != 0 && adData.interact_type != 1) {
                return true;
            }
            String deepLink = adData.deep_link;
            LogUtil.d(TAG, "deepLink=" + deepLink);
            boolean existedSdfDp_h5Status = adData.dp_h5_cfg_value == 1;
            boolean openH5ByDPLink = existedSdfDp_h5Status && adData.interact_type != 1;
            if (deepLink != null && deepLink.length() > 0) {
                if (openH5ByDPLink) {
                    openH5Page(true);
                    LogUtil.d(TAG, "dp + h5");
                    return true;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    LogUtil.d(TAG, "dp success");
                    handler.sendEmptyMessageDelayed(200, 5 * 1000);
                    return true;
                } catch (Throwable e) {
                    if (this.adData != null) {
                        this.adData.onTrackDeepLinkFailed("2");
                    }
                    LogUtil.e(TAG, "e: ");
                    deepLinkFailed = true;
                }
            }
            return openAdTarget(clickEvent, deepLinkFailed);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }


    /**
     * Binds every view that depends on adData, so it must run after onCreate has loaded adData and
     * found interactLayout, bottomInfoLayout, videoLayout and endCardLayout, which it wires as
     * click targets. It also creates the video player, the two close handlers and the delayed box
     * dialog.
     */
    private void initViews() {
        downloadProgress = findViewById(R.id.mh_app_download_progressbar);

        rewardBar = findViewById(R.id.sdk_reward_bar);
        barActionText = findViewById(R.id.sdk_reward_bar_action);
        endcardImage = findViewById(R.id.sdk_reward_endcard_iv);
        barIcon = findViewById(R.id.sdk_reward_bar_icon);
        downloadCancelIcon = findViewById(R.id.mh_app_download_cancel);

        downloadingButton = findViewById(R.id.mh_app_downloading_btn);

        endDownloadProgress = findViewById(R.id.mh_end_download_progressbar);

        endDownloadCancelIcon = findViewById(R.id.mh_end_download_cancel);


        // Copied once here; openAdTarget branches on this copy rather than on
        // adData.interact_type.
        interactType = this.adData.interact_type;

        endcardLayout = findViewById(R.id.sdk_reward_endcard_rl);
        endcardIcon = findViewById(R.id.sdk_reward_endcard_icon);
        endcardTitle = findViewById(R.id.sdk_reward_endcard_title);
        endcardDesc = findViewById(R.id.sdk_reward_endcard_desc);
        endcardActionText = findViewById(R.id.sdk_reward_endcard_action);

        barTitleText = findViewById(R.id.sdk_reward_bar_1_title);
        barDescText = findViewById(R.id.sdk_reward_bar_2_desc);

        String title = adData.title;
        String desc = adData.description;

        if (!TextUtils.isEmpty(title)) {
            barTitleText.setText(title);
        } else {
            barTitleText.setText("");
        }
        if (!TextUtils.isEmpty(desc)) {
            barDescText.setText(desc);
        } else {
            barDescText.setText("");
        }

        endcardTitle.setText(title);
        endcardDesc.setText(desc);

        pulseAnimation = buildButtonAnimation();

        downloadInfoLayout = findViewById(R.id.mh_download_layout);

        // The hand guide appears only when the shake effect is off, and its whole layout becomes a
        // click hotspot.
        if (this.adData.isShowHandGuide() && !this.adData.isShakeInterfaceEffect()) {
            ViewGroup handGuideLayout = findViewById(R.id.mh_hand_guide_layout);
            // 显示手势动画
            handGuideLayout.setVisibility(View.VISIBLE);
            ViewGroup animContainer = findViewById(R.id.mh_hand_guide_anim);
            HandAnimView handGuideView = new HandAnimView(this.getApplication());
            animContainer.addView(handGuideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            handGuideView.start();
            setClickAction(handGuideLayout);
        }

        // 摇一摇交互效果
        if (this.adData.isShakeInterfaceEffect()) {
            // The animation callbacks are empty; shakes themselves arrive through the
            // OtherClickListener set in onCreate.
            interactLayout.setInteractAnimationListener(new RewardInteractLayout.InteractAnimationListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            String adTip = MHRewardVideoNewActivity.this.getResources().getString(R.string.mh_click_ad_msg);
            // With the shake effect the layout shows the fixed click hint; otherwise it shows the
            // ad's action text and both buttons pulse.
            interactLayout.bindInteract(this.adData.getInterfaceEffect(), this.adData.getMhFlowerInfo(), adTip, true);

        } else {
            interactLayout.bindInteract(this.adData.getInterfaceEffect(), this.adData.getMhFlowerInfo(), this.adData.getActionDescription(), true);
            // 启动按钮放大缩小动画
            barActionText.startAnimation(pulseAnimation);
            endcardActionText.startAnimation(pulseAnimation);
        }

        String icon = this.adData.icon_url;
        // icon_url is read with length() directly, so it must be non-null here.
        if (icon.length() > 0) {
            barIcon.setVisibility(View.VISIBLE);
            new SimpleImageLoadTask(barIcon).load(icon, ImageShape.Round);
        }
        String actionDescription = this.adData.getActionDescription();
        barActionText.setText(actionDescription);
        endcardActionText.setText(actionDescription);
        setClickAction(barIcon);
        setClickAction(barTitleText);
        setClickAction(barDescText);
        setClickAction(barActionText);
        setClickAction(bottomInfoLayout);

        // Full-area-click ads also make the video area and the end-card layout hotspots.
        if (this.adData.isFullAreaClick()) {
            setClickAction(videoLayout);
            setClickAction(endCardLayout);
        }

        // endcard_range 0 makes the icon, texts and button the end-card hotspots; any other value
        // uses only the end-card image.
        if (this.adData.endcard_range == 0) {
            setClickAction(endcardIcon);
            setClickAction(endcardTitle);
            setClickAction(endcardDesc);
            setClickAction(endcardActionText);
        } else {
            setClickAction(endcardImage);
        }

        endcardWebView = findViewById(R.id.sdk_reward_endcard_wb);

        labelImage = findViewById(R.id.sdk_reward_label_iv);
        if (labelImage != null) {
            labelImage.setImageText(this.adData.getAdLogoDrawableRes());
        }
        muteButton = findViewById(R.id.mh_reward_sdk_reward_mute);

        // Toggles muted and keeps the button selected exactly while sound is on: a tap while muted
        // selects it and flips muted to false.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                /* 切换静音 */
                if (muted) {
                    muteButton.setSelected(true);
                } else {
                    muteButton.setSelected(false);
                }
                muted = !muted;
                if (videoPlayer != null) {
                    videoPlayer.setMute(muted);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Initial selection follows the isMuteFlag extra read in onCreate.
        if (muted) {
            muteButton.setSelected(false);
        } else {
            muteButton.setSelected(true);
        }

        if (adData != null && !adData.isVideo()) {
            muteButton.setVisibility(View.INVISIBLE);
        }

        // On the call from onCreate videoPlayer is still null here; the mute flag reaches the
        // player after setup below.
        if (videoPlayer != null) {
            videoPlayer.setMute(muted);
        }

        videoPlayer = new RewardVideoPlayer(new VideoListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoProgress(long duration, long position) {
                // Milliseconds become whole seconds by truncation: duration 30000 and position
                // 12500 give durationSeconds 30, leftSeconds 17 and remainingPercent 17/30, about
                // 0.57. A zero duration makes the float division 0/0, NaN, which matches no
                // quartile threshold.
                durationSeconds = (int) (duration / 1000);
                leftSeconds = (int) ((duration - position) / 1000);
                remainingPercent = (float) leftSeconds / durationSeconds;
                LogUtil.d(TAG, "onVideoPlay left=" + leftSeconds);
                // Posted to the main-looper handler so updateCountdown touches views on the main
                // thread whichever thread reports progress.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCountdown();
                    }
                });
            }

            @Override
            public void onVideoError(String errorCode, Exception e) {
                LogUtil.d(TAG, "onVideoError==" + errorCode);
            }

            @Override
            public void onPrepared() {
                LogUtil.d(TAG, "onPrepared()");
                videoPrepared = true;
                if (adCallback != null) {
                    adCallback.onVideoPrepared();
                }
            }

            @Override
            public void onVideoEnd() {
                LogUtil.d(TAG, "onVideoEnd()");
            }
        });

        ViewGroup videoContainer = findViewById(R.id.mh_video_container);
        // The player renders into mh_video_container; the mute flag is applied right after setup.
        videoPlayer.setup(adData, this, videoContainer);
        videoPlayer.setMute(muted);

        closeButton = findViewById(R.id.sdk_reward_close);

        // Top close button: while nothing has been interacted with, a full-area-click ad turns
        // this tap into an ad click with the last recorded touch and sets the download confirm
        // config; only a later tap reaches onExitRequested.
        View.OnClickListener closeAction = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!interactTriggered) {
                    if (adData != null && adData.isFullAreaClick()) {
                        interactTriggered = true;
                        markDownloadConfirm();
                        onInteractClick((int) downX, (int) downY, (int) upX, (int) upY);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                }
                onExitRequested();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        // End-card close button: same first-tap rule as the top button, but afterwards it reports
        // onVideoClose and finishes without the exit dialog.
        View mh_sdk_reward_end_close = findViewById(R.id.mh_sdk_reward_end_close);
        setTouchRecorder(mh_sdk_reward_end_close);
        View.OnClickListener closeButtonListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!interactTriggered) {
                    if (adData != null && adData.isFullAreaClick()) {
                        interactTriggered = true;
                        markDownloadConfirm();
                        onInteractClick((int) downX, (int) downY, (int) upX, (int) upY);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                }
                if (adCallback != null) {
                    adCallback.onVideoClose();
                    LogUtil.d(TAG, "onVideoClose()");
                }
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        closeButton.setOnClickListener(closeAction);
        mh_sdk_reward_end_close.setOnClickListener(closeButtonListener);


        bgImage = findViewById(R.id.mh_sdk_reward_bg_iv);
        new SimpleImageLoadTask(bgImage).load(this.adData.cover_url);

        endcardImage = findViewById(R.id.sdk_reward_endcard_iv);

        // 取消下载
        downloadCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View sdvRewardVideoDownloadCancel) {
                // Both cancel icons open the same confirmation; the download is cancelled only
                // from its OK button.
                showDownloadCancelDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(sdvRewardVideoDownloadCancel);
            }
        });
        // The cancel icons also record touches, which update the shared coordinates even though
        // their clicks open the cancel dialog rather than an ad click.
        setTouchRecorder(downloadCancelIcon);

        // 取消下载
        endDownloadCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showDownloadCancelDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setTouchRecorder(endDownloadCancelIcon);

        // 设置应用信息
        bindAppInfo();

        // The box dialog is attempted once, getBoxDialogDelay milliseconds later, and appears only
        // if the user has not interacted and the exit dialog is not showing at that moment;
        // onDestroy removes the pending runnable.
        if (adData.isShowBoxDialog()) {
            // 箱子弹窗定时器
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!interactTriggered) {
                        // 跳转落地页后或者其他弹窗正在显示，不执行显示
                        if (!isDialogShowing()) {
                            showBoxDialog();
                        }
                    }
                }
            }, adData.getBoxDialogDelay());
        }
    }

    /**
     * Only the exit dialog counts here; the privacy and cancel dialogs do not hold back the box.
     */
    private boolean isDialogShowing() {
        return exitDialog != null && exitDialog.isShowing();
    }

    /**
     * Passed to the box dialog: the ad enables the box action and the user has not interacted yet.
     */
    private boolean canShowBox() {
        return adData.isBoxActionEnabled() && !interactTriggered;
    }

    @Override
    protected void onPause() {
        // resumed gates shake handling in onShake, so shakes while paused are dropped.
        resumed = false;
        super.onPause();
        LogUtil.d(TAG, "------onPause-------");
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        LogUtil.d(TAG, "------onResume-------");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.d(TAG, "onWindowFocusChanged hasFocus=" + hasFocus);
        onFocusChange(hasFocus);
    }

    /**
     * Order matters: the portrait layout is inflated and the shared views found before adData is
     * loaded, a cache miss finishes early, and downloadListener is built before initViews so later
     * clicks can register it. The orientation extra only selects end-card HTML, since the screen
     * is locked to portrait here.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        Intent intent = this.getIntent();
        // Defaults are orientation 1, ad_key -1 and sound on.
        this.orientation = intent.getIntExtra("orientation", 1);

        this.adKey = intent.getIntExtra("ad_key", -1);
        this.muted = intent.getBooleanExtra("isMuteFlag", false);
        setContentView(R.layout.mh_activity_reward_new_video_portrait);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        downloadTraceLayout = findViewById(R.id.mh_download_trace_layout);
        downloadingLayout = findViewById(R.id.mh_app_downloading_layout);
        interactLayout = findViewById(R.id.mh_interact_layout);
        endCardLayout = findViewById(R.id.mh_end_card_layout);
        endAnimationLayout = findViewById(R.id.mh_end_animation);
        bottomInfoLayout = findViewById(R.id.mh_bottom_ad_info_layout);
        videoLayout = findViewById(R.id.mh_video_layout);

        // Slides and clicks from the interaction layer count as ad clicks unless a download is
        // running; their four values fill the ClickEvent in the same slots as touch coordinates.
        interactLayout.setOtherClickListener(new OtherClickListener() {
            @Override
            public void onSlide(View v, int maxWidth, int maxHeight, int adHeight, int adWidth) {
                if (downloadState != STATE_DOWNLOADING) {
                    onInteractClick(maxWidth, maxHeight, adHeight, adWidth);
                }
            }

            @Override
            public void onShake(View v, boolean toUpDirection, float xCoordinate, float yCoordinate, float z) {
                LogUtil.d(TAG, "onShake   isResume=" + resumed);
                // 箱子弹窗弹出后，取消手摇触发
                if (adData != null && !adData.isShakeEnabledWithBox() && boxDialog != null && boxDialog.isShowing()) {
                    LogUtil.e(TAG, "box dialog show=" + adData.isShakeEnabledWithBox());
                    return;
                }
                // Shakes count only while resumed and not downloading.
                if (resumed && downloadState != STATE_DOWNLOADING) {
                    handleShake(xCoordinate, yCoordinate, z);
                }
            }

            @Override
            public void onClick(View v, int maxWidth, int maxHeight, int adHeight, int adWidth) {
                if (downloadState != STATE_DOWNLOADING) {
                    onInteractClick(maxWidth, maxHeight, adHeight, adWidth);
                }
            }
        });

        countdownText = findViewById(R.id.sdk_reward_countdown);

        // A missing cache entry finishes at once; returning keeps initViews from touching a null
        // adData, and onDestroy copes with it.
        adData = RewardAdCache.getInstance().get(adKey);
        if (adData == null) {
            finish();
            return;
        }
        if (adData != null) {
            RewardAdCache.getInstance().put(adKey, adData);
            adCallback = adData.getRewardAdListener();
        }

        // 加载广告视频数据
        int duration = adData.duration;
        // 刷新广告时间
        int second = duration / 1000;
        // adData.duration is in milliseconds; below one second the countdown text and
        // durationSeconds keep their defaults, while 15000 shows 15.
        if (second != 0) {
            durationSeconds = second;
            countdownText.setText(getResources().getString(R.string.mh_reward_skip_time2, second));
        }

        // 下载任务监听
        downloadListener = new MhIDownloadListener() {

            // Cancel resets the buttons to the default state and withdraws the download
            // confirmation on adData.
            @Override
            public void onCancel(String url, String packageName) {
                MHRewardVideoNewActivity.this.setDownloadState(STATE_DEFAULT);
                if (adData != null) {
                    adData.cancelClickDownloadConfirm();
                }
            }

            @Override
            public void onClickDownload(String packageName, int identity) {
                LogUtil.d(TAG, "onClickDownload");
                if (adData != null) {
                    adData.setIsClickDownloadConfirm();
                }
            }

            // Finishing notifies the listener, switches the buttons and tracks DOWNLOAD_FINISH.
            @Override
            public void onDownloadFinished(String url, String packageName) {
                LogUtil.d(TAG, "onDownloadFinished" + packageName);
                if (adCallback != null) {
                    adCallback.onDownloadFinished();
                }
                setDownloadState(STATE_DOWNLOAD_FINISH);
                if (adData != null) {
                    adData.onTrackDownload(DownloadTrackType.DOWNLOAD_FINISH);
                }
                MHRewardVideoNewActivity.this.isDestroyed();
            }

            @Override
            public void onDownloadStart(String url, String packageName) {
                // 视频广告开始下载回调
                LogUtil.d(TAG, "onDownloadFinished" + packageName);
                if (adCallback != null) {
                    adCallback.onDownloadStart();
                }
                if (adData != null) {
                    adData.onTrackDownload(DownloadTrackType.DOWNLOAD_START);
                }
            }

            @Override
            public void onDownloadTrace(String url, String downloadPkg, int identity, final AdDownloadInfo creative) {
                try {
                    // Only traces for this ad's download URL and identity are shown, and each
                    // match replaces the container's content so one trace view remains.
                    if (adData != null && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(adData.getDownloadUrl()) && url.equals(adData.getDownloadUrl()) && identity == adData.getIdentity() && creative != null) {
                        final DownloadTraceView webViewSdk = new DownloadTraceView(MHRewardVideoNewActivity.this.getApplicationContext());
                        downloadTraceLayout.removeAllViews();
                        downloadTraceLayout.addView(webViewSdk);
                        webViewSdk.load(creative.traceData);
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onHasBeenDownloadFinish(String url, String packageName, int identity, AdDownloadInfo creative) {
                LogUtil.d(TAG, "onHasBeenDownloadFinish" + packageName);
                // downloadFinishedFlag makes this apply once; onProgressUpdate clears it, so a
                // later download can report again.
                if (downloadFinishedFlag) return;
                if (adData != null && identity == adData.getIdentity()) {
                    downloadFinishedFlag = true;
                    setDownloadState(STATE_DOWNLOAD_FINISH);
                }
            }

            @Override
            public void onInstalled(String url, String packageName) {
                LogUtil.d(TAG, "onInstalled" + packageName);
                if (adData != null) {
                    adData.onTrackDownload(DownloadTrackType.INSTALL_FINISH);
                }
                setDownloadState(STATE_INSTALLED);
            }

            @Override
            public void onProgressUpdate(String url, String fileName, int progress) {
                LogUtil.d(TAG, "onProgressUpdate" + fileName);
                // Progress and stop callbacks arriving after the activity is destroyed are dropped
                // without touching views.
                if (MHRewardVideoNewActivity.this.isDestroyed()) return;
                downloadFinishedFlag = false;
                // The progress value goes unchanged to both progress bars.
                updateDownloadView(STATE_DOWNLOADING, progress);
            }

            @Override
            public void onStop(String url, String fileName) {
                LogUtil.d(TAG, "onStop" + fileName);
                if (MHRewardVideoNewActivity.this.isDestroyed()) return;
                setDownloadState(STATE_PAUSE);
            }
        };

        initViews();
    }


    /**
     * Dialogs are dismissed and pending handler work removed before super, so delayed deep-link
     * checks, box dialog and end-card runnables do not run on a destroyed activity; then the ad
     * data, shared players, animations and this player are released.
     */
    @Override
    protected void onDestroy() {
        dismissQuietly(privacyDialog);
        dismissQuietly(exitDialog);
        dismissQuietly(cancelDownloadDialog);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (adData != null) {
            adData.destroy();
        }
        // Video ads also release every player held by VideoPlayerManager.
        if (adData != null && adData.isVideo()) {
            VideoPlayerManager.getInstance().releaseAll();
        }

        // 停止广告动画
        releaseAnimations();

        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    private void releaseAnimations() {
        if (barActionText != null) {
            barActionText.clearAnimation();
        }
        if (endcardActionText != null) {
            endcardActionText.clearAnimation();
        }
    }

    // 弹窗关闭回调
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Sets the download confirm config to 1 for download ads; called when a close tap is turned
     * into an ad click.
     */
    private void markDownloadConfirm() {
        if (adData != null && adData.isDownloadType()) {
            adData.setDownloadConfirmConfig(1);
        }
    }

    // 记录点击并处理广告点击
    private void onInteractClick(int xDown, int yDown, int xUp, int yUp) {
        // Set before the click chain so the box timer and both close buttons treat the user as
        // having interacted.
        markInteracted();
        final ClickEvent adEvent = new ClickEvent(xDown, yDown, xUp, yUp);
        handleAdClick(adEvent);
    }

    private void markInteracted() {
        interactTriggered = true;
    }


    // 弹窗显示回调
    @Override
    public void onShow(DialogInterface dialog) {
    }

    /**
     * One dialog is reused but given a fresh listener on each call; OK cancels the download for
     * adData's download URL through DownloadManager, cancel just dismisses.
     */
    private void showDownloadCancelDialog() {
        if (cancelDownloadDialog == null) {
            cancelDownloadDialog = new MhDownloadCancelDialog(this);
        }
        cancelDownloadDialog.setDownloadListener(new MhDownloadCancelDialog.Listener() {
            @Override
            public void onOk(View downloadCancelDialog) {
                cancelDownloadDialog.dismiss();
                DownloadManager.getInstance().cancelDownload(adData.getDownloadUrl());
            }

            @Override
            public void onCancel(View downloadCancelDialog) {
                cancelDownloadDialog.dismiss();
            }
        });
        cancelDownloadDialog.setOnDismissListener(this);
        cancelDownloadDialog.setOnShowListener(this);
        try {
            cancelDownloadDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from updateCountdown when leftSeconds reaches 0. It reports completion, stops
     * the player and decides the reward, then swaps the video UI for the end card with a shake or
     * hand hint, loads the images and optional HTML.
     */
    private void showEndcard() {
        if (adCallback != null) {
            adCallback.onVideoComplete();
        }
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        // The threshold is 10% of the duration but at least 3 s, and the reward fires only if
        // fewer seconds than that were left: 15 s gives max(1.5, 3) = 3, 60 s gives 6. leftSeconds
        // -100 means no progress arrived and gives no reward; reached at leftSeconds 0, the check
        // passes whenever progress was seen.
        float unPlayPercent = Math.max(durationSeconds * 0.1f, 3.0f);
        // 剩余时长小于总时长的10%（至少3秒）时才回调onReward()
        LogUtil.d(TAG, "unPlayPercent==" + unPlayPercent + "    mVideoLeftDuration==" + leftSeconds);
        if (leftSeconds != -100 && unPlayPercent > leftSeconds) {
            if (adCallback != null) {
                adCallback.onReward();
                LogUtil.d(TAG, "onReward()");
            }
        } else {
            LogUtil.d(TAG, "no onReward() mVideoLeftDuration=" + leftSeconds);
        }

        muteButton.setVisibility(View.INVISIBLE);
        endCardLayout.setVisibility(View.VISIBLE);
        bottomInfoLayout.setVisibility(View.GONE);
        if (this.adData != null) {
            // Shake ads get a shake hint, others a 100 dp hand animation with a text below; both
            // become click hotspots.
            if (this.adData.isShakeInterfaceEffect()) {
                final ShakeAnimView shakeAnimationView = new ShakeAnimView(MHRewardVideoNewActivity.this.getApplicationContext());
                endAnimationLayout.addView(shakeAnimationView);
                shakeAnimationView.show(getResources().getString(R.string.mh_click_ad_msg), false);
                setClickAction(shakeAnimationView);
            } else {
                final HandAnimView objHandAnimView = new HandAnimView(this.getApplication());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this.getApplication(), 100.0f), DensityUtils.dp2px(this.getApplication(), 100.0f));
                params.gravity = Gravity.CENTER;
                endAnimationLayout.addView(objHandAnimView, params);
                final View tv = LayoutInflater.from(this.getApplication()).inflate(R.layout.mh_reward_end_hand_text, null);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.gravity = Gravity.CENTER;
                endAnimationLayout.addView(tv, params1);
                objHandAnimView.start();
                setClickAction(objHandAnimView);
                setClickAction(tv);
            }

            final View bgView = findViewById(R.id.mh_reward_endcard_bg);
            // Both branches fit the image centrally; video ads show cover_url, others the ad image
            // URL.
            if (this.adData.isVideo()) {
                endcardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // 尾帧背景
                new SimpleImageLoadTask(endcardImage).load(this.adData.cover_url);
            } else {
                endcardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                new SimpleImageLoadTask(endcardImage).load(this.adData.getImgUrl());
            }
            bgView.setAlpha(0.6f);
        }

        // icon_url must be non-null here as well.
        String icon = this.adData.icon_url;
        if (icon.length() > 0) {
            new SimpleImageLoadTask(endcardIcon).load(icon, ImageShape.Round);
        }

        String endcard_url = this.adData.endcard_url;
        String endcard_html = this.adData.endcard_html;
        // HTML end cards load for orientation 1 and 2 with a null base URL; other orientations and
        // empty HTML keep the image end card.
        if (this.orientation == 2) {
            // 横屏
            if (!TextUtils.isEmpty(endcard_html)) {
                endcardWebView.setVisibility(View.VISIBLE);
                endcardWebView.loadDataWithBaseURL(null, endcard_html, "text/html", "utf-8", null);
                SensorsDataAutoTrackHelper.loadData2(endcardWebView, endcard_html, "text/html", "utf-8");
            }
        } else if (this.orientation == 1) {
            // 竖屏
            if (!TextUtils.isEmpty(endcard_html)) {
                endcardWebView.setVisibility(View.VISIBLE);
                endcardWebView.loadDataWithBaseURL(null, endcard_html, "text/html", "utf-8", null);
                SensorsDataAutoTrackHelper.loadData2(endcardWebView, endcard_html, "text/html", "utf-8");
            }
        }
        // 50 ms later, video ads mark VideoPlayerManager inactive, after the player was stopped
        // above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adData != null && adData.isVideo()) {
                    VideoPlayerManager.getInstance().setActive(false);
                }
            }
        }, 50);
    }

    /**
     * Built once with its listener; each call shows it and seeds its countdown with the last
     * reported seconds, or the full duration when no progress has arrived (lastLeftSeconds still
     * -1). Exit reports onVideoClose and finishes; updateCountdown keeps an open dialog ticking.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new RewardExitDialog(this);
            exitDialog.setListener(new RewardExitDialog.ExitListener() {
                @Override
                public void onExit() {
                    exitDialog.dismiss();
                    if (adCallback != null) {
                        adCallback.onVideoClose();
                        LogUtil.d(TAG, "onVideoClose()");
                    }
                    finish();
                }

                @Override
                public void onCancel() {
                    exitDialog.dismiss();
                }
            });
            exitDialog.setOnDismissListener(this);
            exitDialog.setOnShowListener(this);
        }
        try {
            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lastLeftSeconds == -1) {
            exitDialog.updateCountdown(durationSeconds);
        } else {
            exitDialog.updateCountdown(lastLeftSeconds);
        }
    }

    /**
     * Skipped when finishing; the dialog is reused and only shown when adData exists. A box click
     * copies its four values into the touch fields in order and runs the normal click chain.
     */
    private void showBoxDialog() {
        if (isFinishing()) {
            return;
        }
        if (boxDialog == null) {
            boxDialog = new BoxDialog(this);
        }
        if (adData != null) {
            boxDialog.show();
            boxDialog.setListener(new BoxDialog.Listener() {
                @Override
                public void onBoxClick(float xCoordinate, float yCoordinate, float velocityX, float velocityY) {
                    // 箱子被点击
                    downX = xCoordinate;
                    downY = yCoordinate;
                    upX = velocityX;
                    upY = velocityY;
                    onInteractClick((int) downX, (int) downY, (int) upX, (int) upY);
                }

                @Override
                public void onOpen() {

                }

                @Override
                public void onCancel() {

                }
            });
            boxDialog.setData(adData.getTitle(), adData.getDesc(), adData.getIconUrl(), adData.getActionDescription(), adData.getBoxStyle(), canShowBox());
        }
    }
    /**
     * 更新倒计时及播放进度回调
     */

    private void updateCountdown() {
        // Runs on the main thread per progress tick. totTime is the larger of the ad's declared
        // seconds and the player's, and the first tick with totTime above 0 fires onVideoStart
        // while videoDuration leaves its -100 sentinel, so it fires once.
        int leftDur, totTime;
        int duration = adData.duration;
        duration = duration / 1000;
        leftDur = durationSeconds;
        totTime = Math.max(duration, leftDur);
        // Saved for showExitDialog, which can open between ticks.
        lastLeftSeconds = leftSeconds;
        if (totTime > 0) {
            if (videoDuration == -100) {
                if (adCallback != null) {
                    LogUtil.d(TAG, "onVideoStart");
                    adCallback.onVideoStart();
                }
                videoDuration = totTime;
            }
        }
        // remainingPercent is the share still to play, so the 25 callback fires when a quarter
        // remains. Only the lowest matching band is checked per tick and reportedMarks lets each
        // fire once: 0.6, 0.4, 0.2 fire 75, 50 and 25 in turn, while a jump from 0.8 straight to
        // 0.2 fires only the 25 callback.
        if (remainingPercent <= 0.25f) {
            if (!reportedMarks.contains("0.25f")) {
                reportedMarks.add("0.25f");
                if (adCallback != null) {
                    LogUtil.d(TAG, "onVideo25Per");
                    adCallback.onVideo25Per();
                }
            }
        } else if (remainingPercent <= 0.5f) {
            if (!reportedMarks.contains("0.5f")) {
                reportedMarks.add("0.5f");
                if (adCallback != null) {
                    LogUtil.d(TAG, "onVideo50Per");
                    adCallback.onVideo50Per();
                }
            }
        } else if (remainingPercent <= 0.75f) {
            if (!reportedMarks.contains("0.75f")) {
                reportedMarks.add("0.75f");
                if (adCallback != null) {
                    LogUtil.d(TAG, "onVideo75Per");
                    adCallback.onVideo75Per();
                }
            }
        }
        // The countdown text and any open exit dialog both get leftSeconds.
        countdownText.setText(getResources().getString(R.string.mh_reward_skip_time2, leftSeconds));
        if (exitDialog != null) {
            if (!isFinishing()) {
                exitDialog.updateCountdown(leftSeconds);
            }
        }
        // Truncated seconds reach 0 in the last second of playback, e.g. position 29400 of 30000;
        // the showEndcard mark keeps later ticks from building the end card again.
        if (leftSeconds == 0 && !reportedMarks.contains("showEndcard")) {
            reportedMarks.add("showEndcard");
            countdownText.setVisibility(View.INVISIBLE);
            showEndcard();
            return;
        }
    }
    private ImageView closeButton;
    private ViewGroup rewardBar;
    private boolean videoPrepared = false;
    /**
     * 下载APP信息
     */

    private View downloadInfoLayout;

    /**
     * Download ads only: fills name, version and publisher, empty when missing, makes the
     * downloading button a click hotspot and turns the privacy, permission and app-info texts into
     * underlined links. Other ads set the layout INVISIBLE, so it still takes its space.
     */
    private void bindAppInfo() {
        if (adData == null || !adData.isDownloadType()) {
            downloadInfoLayout.setVisibility(View.INVISIBLE);
            return;
        }

        setClickAction(downloadingButton);

        downloadInfoLayout.setVisibility(View.VISIBLE);

        TextView appNameTv = downloadInfoLayout.findViewById(R.id.mh_app_name_tv);
        String appName = adData.app_name;
        if (!TextUtils.isEmpty(appName)) {
            appNameTv.setText(appName);
        } else {
            appNameTv.setText("");
        }
        TextView appVerTv = downloadInfoLayout.findViewById(R.id.mh_app_version_tv);
        String appVer = adData.app_version;
        if (!TextUtils.isEmpty(appVer)) {
            appVerTv.setText(appVer);
        } else {
            appVerTv.setText("");
        }
        TextView appPublisher = downloadInfoLayout.findViewById(R.id.mh_app_publisher_tv);
        String publisher = adData.publisher;
        if (!TextUtils.isEmpty(publisher)) {
            appPublisher.setText(publisher);
        } else {
            appPublisher.setText("");
        }
        TextView privacyDetailTv = downloadInfoLayout.findViewById(R.id.mh_privacy_detail_tv);
        // setFlags replaces the paint flags, so anti-aliasing is passed along with the underline.
        privacyDetailTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        privacyDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (adData != null) {
                    if (!TextUtils.isEmpty(adData.privacy_url)) {
                        // 隐私政策使用网页弹窗打开
                        WebViewActivity.skipWebViewActivity(MHRewardVideoNewActivity.this, adData.privacy_url, getResources().getString(R.string.mh_privacy_detail));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView permissionTv = downloadInfoLayout.findViewById(R.id.mh_app_permissions_tv);
        permissionTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        permissionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The permission link prefers the URL in a web view and falls back to the raw text
                // in a text dialog; nothing opens when both are empty.
                if (!TextUtils.isEmpty(adData.getPermissionUrl())) {
                    WebViewActivity.skipWebViewActivity(MHRewardVideoNewActivity.this, adData.getPermissionUrl());
                } else if (!TextUtils.isEmpty(adData.getPermission())) {
                    TextDialogActivity.skipTextDialogActivity(MHRewardVideoNewActivity.this, getResources().getString(R.string.mh_app_permissions), adData.getPermission());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView infoDetailTv = downloadInfoLayout.findViewById(R.id.mh_app_info_detail_tv);
        infoDetailTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        infoDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // App info follows the same rule: URL first, then text, nothing when both are
                // empty.
                if (!TextUtils.isEmpty(adData.getAppInfoUrl())) {
                    WebViewActivity.skipWebViewActivity(MHRewardVideoNewActivity.this, adData.getAppInfoUrl());
                } else if (!TextUtils.isEmpty(adData.getAppInfo())) {
                    TextDialogActivity.skipTextDialogActivity(MHRewardVideoNewActivity.this, getResources().getString(R.string.mh_app_info), adData.getAppInfo());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

}
