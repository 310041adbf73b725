/*
 * Builds and drives the full-screen video ad view for download-type ads. The constructor inflates
 * the layout from getLayout() and finds its child views. bindAd fills them from parsed ad data,
 * starts the video layout with a state listener, and puts a click listener on the action button.
 * The update methods then refresh the countdown, close button, download progress and shake style
 * during playback. setupClosedView stores isEndCard, which bindAd later hands to the video layout,
 * so it should run before bindAd. Most methods catch any Throwable and report it to
 * EvvitraSDkManager instead of throwing, so a failure stops only the rest of that method.
 */
package cn.evvitra.ad.inland.base;

import com.vellelor.iReaderFree.R;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evvitra.ad.inland.ad.interstitial.InterstitialPlayCallback;
import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomAdData;
import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomParseAdData;
import cn.evvitra.ad.inland.ad.view.active.EvvitraAdClosedView;
import cn.evvitra.ad.inland.ad.view.active.EvvitraDownloadProgressBar;
import cn.evvitra.ad.inland.ad.view.video.EvvitraDownloadVideoLayout;
import cn.evvitra.ad.inland.ad.view.video.EvvitraVideoEndCardView;
import cn.evvitra.ad.inland.base.network.ok.HttpRequestUtil;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

/**
 * 全屏下载类视频广告视图
 */
public class FullScreenVideoDownloadView extends BaseAdView {
    /**
     * Found by id in initViews. bindAd starts it with the close view and a state listener, release
     * destroys it, and the close listener reads its playFinished flag and current position.
     */
    public EvvitraDownloadVideoLayout videoLayout;
    public FrameLayout adViewContainer;
    public EvvitraVideoEndCardView endCardView;

    /**
     * Close button, hidden while updateCloseState gets a positive remaining time and shown once
     * that time reaches zero or less.
     */
    public EvvitraAdClosedView closedView;
    /**
     * Countdown strip and its text, shared by updateCloseState and updateCountdown, which write
     * different text formats into the same view.
     */
    public FrameLayout timerLayout;
    public TextView timerText;

    public TextView titleText;
    public ImageView appIconView;
    public TextView appNameText;
    public EvvitraDownloadProgressBar actionProgressBar;
    /**
     * Strip for the app's name, developer, version, privacy, permission and intro texts; only the
     * app branch of bindAd with app info makes it visible, and the other branch sets it to GONE.
     */
    public LinearLayout downInfoLayout;
    /**
     * Tip text chosen by bindAd: one string when the app is already installed or the ad is not an
     * app ad, another when the app still needs downloading.
     */
    public TextView drawTipsText;
    /**
     * Created in bindAd only when an app ad carries app info; release clears its six view
     * references and then the field itself.
     */
    public AppInfoViews appInfoViews;
    /**
     * Stored by bindAd and read by the close listener, which casts it to InterstitialPlayCallback
     * to report the close.
     */
    public VideoPlayCallback callback;

    // 图片加载回调
    public EmptyImageCallback imageCallback = new EmptyImageCallback();

    /**
     * 填充广告数据并绑定视图
     */
    @Override
    public final void bindAd(EvvitraCustomParseAdData data, View closeView, boolean isAppAd,
                             boolean showSkipBtnVal, int countdownVal, boolean isFullClick,
                             boolean isFullClickValue, InterstitialPlayCallback callback) {
        try {
            // Returns before touching any view if the close view, data or context is missing, so
            // neither the video nor the button listener is set up in that case.
            if (closeView == null || data == null || getContext() == null) {
                return;
            }
            // Stored before any view work so the close listener can still report a close even if a
            // later step here throws.
            this.callback = callback;
            // App ads pick the tip from install state and may show developer details; other ads
            // use only the brand logo and brand name.
            if (isAppAd){//app 类型广告
                EvvitraCustomAdData.SeatbidBean.BidBean.AppInfoBean appInfoBean = data.getAppInfoBean();
                // The install check uses data.getDp(); only the tip text depends on it, and the
                // button listener is the same either way.
                if (AppInstallChecker.isInstalled(getContext(), data.getDp())){//已下载
                    if (drawTipsText!=null){
                        drawTipsText.setText(R.string.evvitra_custom_ad_not_download_text_tips);
                    }
                }else {//未下载
                    if (drawTipsText!=null){
                        drawTipsText.setText(R.string.evvitra_custom_ad_download_now);
                    }
                }
                // Brand name is shown first and is replaced by the app name further down when the
                // ad carries app info.
                appNameText.setText(String.valueOf(data.getBrand_name()));
                // The title wins over the description. If both are empty the view becomes
                // INVISIBLE, which keeps its space in the layout; for example, an empty title with
                // des "A" shows "A".
                if (!TextUtils.isEmpty(data.getTitle())) {
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(String.valueOf(data.getTitle()));
                }else {
                    if (TextUtils.isEmpty(data.getDes())) {
                        titleText.setVisibility(View.INVISIBLE);
                    }else {
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText(String.valueOf(data.getDes()));
                    }
                }
                if (appInfoBean != null) {
                    TextView down_bottom_tv_name = findViewById(R.id.evvitra_down_bottom_tv_name);//名称
                    TextView down_bottom_tv_company = findViewById(R.id.evvitra_down_bottom_tv_company);//开发商名称
                    TextView down_bottom_tv_version = findViewById(R.id.evvitra_down_bottom_tv_version);//版本
                    TextView down_bottom_tv_privacy = findViewById(R.id.evvitra_down_bottom_tv_privacy);//隐私政策
                    TextView down_bottom_tv_permission = findViewById(R.id.evvitra_down_bottom_tv_permission);//权限
                    TextView down_bottom_tv_intro = findViewById(R.id.evvitra_down_bottom_tv_intro);//简介
                    appNameText.setText(String.valueOf(appInfoBean.getApp_name()));//设置app名称
                    if (downInfoLayout!=null) {
                        downInfoLayout.setVisibility(View.VISIBLE);
                    }
                    // The six texts are looked up by id on each bind rather than in initViews,
                    // then wrapped so bindAppInfo can fill them from appInfoBean.
                    appInfoViews = new AppInfoViews(down_bottom_tv_name, down_bottom_tv_company, down_bottom_tv_version,
                            down_bottom_tv_privacy, down_bottom_tv_permission, down_bottom_tv_intro);
                    Context context = getContext();
                    if (context != null) {
                        try {
                            appInfoViews.bindAppInfo(context,appInfoBean);
                            // Paint.setFlags replaces all paint flags with underline only, so
                            // anti-aliasing is switched back on right after. Each view has its own
                            // try, so a failing view skips only its own underline.
                            try {
                                appInfoViews.privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 为TextView添加下划线
                                appInfoViews.privacyView.getPaint().setAntiAlias(true);//抗锯齿
                            } catch (Throwable e) {
                                EvvitraSDkManager.getInstance().upLoadCatchException(e);
                            }

                            try {
                                appInfoViews.permissionView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 为TextView添加下划线
                                appInfoViews.permissionView.getPaint().setAntiAlias(true);//抗锯齿
                            } catch (Throwable e) {
                                EvvitraSDkManager.getInstance().upLoadCatchException(e);
                            }

                            try {
                                appInfoViews.introView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 为TextView添加下划线
                                appInfoViews.introView.getPaint().setAntiAlias(true);//抗锯齿
                            } catch (Throwable e) {
                                EvvitraSDkManager.getInstance().upLoadCatchException(e);
                            }
                        } catch (Throwable e) {
                            EvvitraSDkManager.getInstance().upLoadCatchException(e);
                        }
                    }

                    // The icon is fetched only when a logo object exists; its url goes to
                    // downloadBitmap with the do-nothing image callback.
                    if (appInfoBean.getApp_logo() != null) {
                        String appIcon = appInfoBean.getApp_logo().getUrl();
                        HttpRequestUtil.downloadBitmap(appIconView,appIcon,imageCallback);
                    }
                }
            }else {
                // Non-app ads always show the not-download tip and load the brand logo into the
                // icon view.
                if (drawTipsText!=null){
                    drawTipsText.setText(R.string.evvitra_custom_ad_not_download_text_tips);
                }
                String brandLogo = data.getBrand_logo();
                HttpRequestUtil.downloadBitmap(appIconView,brandLogo,imageCallback);
                appNameText.setText(String.valueOf(data.getBrand_name()));

                if (!TextUtils.isEmpty(data.getTitle())) {
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(String.valueOf(data.getTitle()));
                }else {
                    if (TextUtils.isEmpty(data.getDes())) {
                        titleText.setVisibility(View.INVISIBLE);
                    }else {
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText(String.valueOf(data.getDes()));
                    }
                }
                // The app-info strip is hidden for non-app ads.
                downInfoLayout.setVisibility(View.GONE);
            }
            //初始化视频布局
            videoLayout.initVideo(closeView, showSkipBtnVal, isEndCard, countdownVal, isFullClick, isFullClickValue, data.getmDefaultVal(),
                    data.getMacroValues(), new VideoStateListener(this, callback, data, isAppAd, countdownVal));
            // By this point the video layout has been started with the isEndCard value from
            // setupClosedView. The action button now gets a click listener whose ClickInfo is tied
            // to that same button.
            ClickInfo touchInfo = new ClickInfo(actionProgressBar);
            actionProgressBar.setOnClickListener(new ActionClickListener(this, callback, touchInfo, data));
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public final void release() {
        // Destroys the video layout and drops view references. Afterwards setProgress and
        // setShakeStyle skip the button because of their null checks.
        try {
            if (videoLayout != null) {
                videoLayout.destroy();
            }
            // hideAnimation runs before the reference is dropped so the button's animation stops
            // together with the ad.
            if (actionProgressBar!=null) {
                actionProgressBar.hideAnimation();
                actionProgressBar = null;
            }
            // The six text views inside appInfoViews are cleared one by one before the holder
            // itself is dropped.
            if (appInfoViews!=null){
                try {
                    if (appInfoViews.nameView!=null){
                        appInfoViews.nameView = null;
                    }
                    if (appInfoViews.companyView!=null){
                        appInfoViews.companyView = null;
                    }
                    if (appInfoViews.versionView!=null){
                        appInfoViews.versionView = null;
                    }
                    if (appInfoViews.privacyView!=null){
                        appInfoViews.privacyView = null;
                    }
                    if (appInfoViews.permissionView!=null){
                        appInfoViews.permissionView = null;
                    }
                    if (appInfoViews.introView!=null){
                        appInfoViews.introView = null;
                    }
                } catch (Throwable e) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(e);
                }
                appInfoViews = null;
            }
            if (imageCallback!=null){
                imageCallback = null;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }


    public FullScreenVideoDownloadView(Context context, int style) {
        super(context);
        // initViews runs inside the constructor, so getLayout() is called before any subclass
        // fields are initialized.
        try {
            initViews();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void updateCloseState(int remainTime) {
        try {
            // A positive time shows the strip with the number, a space and the close-title string
            // (e.g. 5 gives "5 " plus that string) and hides the close button. Zero or less hides
            // the strip and reveals the close button.
            if (remainTime > 0) {
                if (timerLayout != null) {
                    timerLayout.setVisibility(VISIBLE);
                }
                if (closedView != null) {
                    closedView.setVisibility(View.GONE);
                }
                if (timerText != null) {
                    timerText.setText(String.valueOf(remainTime + " ") + getContext().getResources().getString(R.string.evvitra_custom_ad_close_title));
                }
            } else {
                if (timerLayout != null) {
                    timerLayout.setVisibility(View.GONE);
                }
                if (closedView != null) {
                    closedView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Pause, resume and tips text have no effect in this view.
     */
    @Override
    public final void pauseAd() {}

    @Override
    public final void resumeAd() {}

    @Override
    public final void setTipsText(String text) {}
    /**
     * 设置摇一摇滑一滑
     */
    @Override
    public final void setShakeStyle(String type,boolean isEndCard){
        // The action button and the end card receive the same style so the hint matches whichever
        // of them is on screen.
        try {
            if (actionProgressBar != null) {
                actionProgressBar.setShakeStyle(type,isEndCard);
            }
            if (endCardView!=null){
                endCardView.setShakeStyle(type,isEndCard);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    @Override
    public final void setupClosedView(String title, boolean isTemplate, boolean isEndCard) {
        try {
            // Saved before binding the close view, so a later bindAd passes it on to initVideo.
            this.isEndCard = isEndCard;
            // Both close variants report the video's current position. The no-argument one always
            // passes true as the second flag, while the other passes isAutoLp through. Nothing is
            // reported when videoLayout is null.
            closedView.bind(title,isTemplate,new EvvitraAdClosedView.OnCloseListener() {
                @Override
                public void onClose(){
                    try {
                        if (videoLayout!=null){
                            // The finished and unfinished branches report in the same way; only
                            // the unfinished branch checks for a missing callback first.
                            if (videoLayout.playFinished){//已播放完成
                                VideoPlayCallback callback1 = callback;
                                int current = videoLayout.getCurrent();
                                //通知宿主
                                InterstitialPlayCallback playCallback = (InterstitialPlayCallback) callback1;
                                playCallback.onAdClose(current,true);
                            }else {
                                if (callback==null){
                                    return;
                                }
                                VideoPlayCallback callback1 = callback;
                                int current = videoLayout.getCurrent();
                                //通知宿主
                                InterstitialPlayCallback playCallback = (InterstitialPlayCallback) callback1;
                                playCallback.onAdClose(current,true);
                            }
                        }
                    } catch (Throwable e) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                    }
                }

                @Override
                public void onClose(boolean isAutoLp) {
                    try {
                        if (videoLayout!=null){
                            // Same as the no-argument close, except that the second flag comes
                            // from isAutoLp.
                            if (videoLayout.playFinished){//已播放完成
                                VideoPlayCallback callback1 = callback;
                                int current = videoLayout.getCurrent();
                                //通知宿主
                                InterstitialPlayCallback playCallback = (InterstitialPlayCallback) callback1;
                                playCallback.onAdClose(current,isAutoLp);
                            }else {
                                if (callback==null){
                                    return;
                                }
                                VideoPlayCallback callback1 = callback;
                                int current = videoLayout.getCurrent();
                                //通知宿主
                                InterstitialPlayCallback playCallback = (InterstitialPlayCallback) callback1;
                                playCallback.onAdClose(current,isAutoLp);
                            }
                        }
                    } catch (Throwable e) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                    }
                }
            });
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * 是否是尾帧
     */
    @Override
    public final boolean isEndCardVisible(){
        // True only when the end card exists and is VISIBLE; INVISIBLE, GONE or any caught error
        // give false.
        boolean isEndCard = false;
        try {
            if (endCardView != null
                    && endCardView.getVisibility() == View.VISIBLE) {
                isEndCard = true;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
        return isEndCard;
    }

    @Override
    public final void updateCountdown(int remainTime) {
        // Uses the same strip as updateCloseState but writes plain seconds, e.g. 5 gives "5s". It
        // never touches the close button.
        try {
            if (remainTime > 0) {
                if (timerLayout != null) {
                    timerLayout.setVisibility(VISIBLE);
                }
                if (timerText != null) {
                    timerText.setText(String.valueOf(remainTime + "s"));
                }
            } else {
                if (timerLayout != null) {
                    timerLayout.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
    public final void initViews() {
        try {
            // Inflates getLayout() into this view, so the ids below are searched in that layout.
            // If the action button id is missing, setTextSize throws and the catch leaves
            // downInfoLayout and drawTipsText unset.
            LayoutInflater.from(getContext()).inflate(getLayout(), this, true);
            // 绑定视图
            videoLayout = findViewById(R.id.evvitra_download_videolayout);
            adViewContainer = findViewById(R.id.ll_evvitra_ad_view);
            endCardView = findViewById(R.id.evvitraVideoEndcardView);
            closedView = findViewById(R.id.evvitra_ad_closed);
            //倒计时
            timerLayout = findViewById(R.id.vilon_cn_timer_ll);
            timerText = findViewById(R.id.vilon_cn_timer_text);

            titleText = findViewById(R.id.evvitra_tv_title_info);

            appIconView = findViewById(R.id.evvitra_img_showappicon);
            appNameText = findViewById(R.id.evvitra_tv_appName);

            actionProgressBar = findViewById(R.id.evvitra_tv_action);
            // Text size 12 is set in code after inflation, so it overrides whatever size the
            // layout gives the action button.
            actionProgressBar.setTextSize(12.0f);

            downInfoLayout = findViewById(R.id.evvitra_ad_down_info);
            drawTipsText = findViewById(R.id.evvitra_draw_tips);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    @Override
    public ViewGroup getAdViewContainer() {
        // Returns the container found in initViews, or null if that id was not in the layout.
        return adViewContainer;
    }

    public int getLayout() {
        // Public and not final so a subclass can supply another layout; it is read once, from the
        // constructor through initViews.
        return R.layout.evvitra_cn_ad_custom_style_video_download_full_base;
    }

    /**
     * 设置图片 IMG 的展示模式
     */
    @Override
    public void setImageGravity(int gravity) {
        try {
            // Gravity affects only the end card image; nothing happens if the end card was not
            // found.
            if (endCardView != null) endCardView.setImageGravity(gravity);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * 设置下载进度
     */
    @Override
    public void setProgress(int progress) {
        try {
            // The same progress value goes to both the action button and the end card so their
            // download progress stays in step.
            if (actionProgressBar != null) {
                actionProgressBar.setProgress(progress);
            }
            if (endCardView!=null){
                endCardView.setProgress(progress);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
