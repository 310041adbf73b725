/*
 * Shows a modal reward dialog with the coin and reputation amounts just earned, plus one follow-up
 * action chosen by the dialog type. For the video type, onCreate asks the ad layer whether an ad
 * wall is configured, then binds either the ad wall or a rewarded-video button on the UI thread.
 * The banner type looks up a bubble task instead. A reward-button click starts the ad wall, or
 * plays a rewarded video whose result is reported through RewardVideoReporter before the dialog
 * closes. Showing and dismissing toggle GlobalFieldRely.isShowingGlobalDialog, and exposure,
 * clicks and reward results go to analytics with the page and position from setEventParams.
 */
package com.torbedor.iReader.task.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowRoundLinearLayout;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.GoldReadEndBubbleTask;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.Util;

import gold.task.GoldTaskManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.reading.net.RewardVideoReporter;

import org.json.JSONObject;

/**
 * Views are inflated in the constructor but attached in onCreate, so they exist before the first
 * show and the bind methods can use them.
 */
public class CommonGoldCoinDialog extends Dialog implements View.OnClickListener {

    /**
     * Used only as the tag for messages passed to logMessage.
     */
    private static final String COMMON_GOLD_DIALOG_TAG = "common_gold_dialog";
    private View dialogView;
    /**
     * Set to null by the dismiss listener, after which dismissSafely will no longer dismiss.
     */
    private Activity ownerActivity;
    private ImageView closeButton;
    private TextView goldNumText;
    private TextView rewardButton;
    private FrameLayout bannerLayout;
    /**
     * Read in onCreate to pick the binding and in onClick to pick the reward-button behavior.
     */
    @CommonType
    private final int dialogType;
    private final int coinCount;
    private final int reputationCount;
    /**
     * Built once in the constructor from the final counts, so it never changes afterwards.
     */
    private final CharSequence rewardSummary;
    //adwall
    Bundle adWallBundle;
    /**
     * Set by whichever bind method ran and sent as reward_button in every event, as "none" while
     * empty.
     */
    private String rewardText;

    //video
    private RewardVideoReporter videoRewardHelper;

    //banner
    private FrameLayout adLayoutParent;
    /**
     * Kept from the last bindBubbleTask call and is null when no task was found.
     */
    private GoldReadEndBubbleTask bubbleTask;

    //数刺参数
    private String pageName;
    private String position;

    private long elapsedTime;

    /**
     * Source-retention marker that restricts int parameters and fields to the two constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommonType{
        int TYPE_VIDEO = 0;
        int TYPE_BANNER = 1;//banner广告(其实就是这么一个),内容是气泡任务
    }

    /**
     * Reputation defaults to 0, so the summary shows coins only.
     */
    public CommonGoldCoinDialog(@NonNull Activity ownerActivity,@CommonType int dialogType, int coinNum){
        this(ownerActivity, dialogType, coinNum, 0);
    }

    /**
     * The fields must be assigned before buildRewardText, because it reads coinCount and
     * reputationCount through the instance.
     */
    public CommonGoldCoinDialog(@NonNull Activity ownerActivity,@CommonType int dialogType, int coinNum, int reputationNum) {
        super(ownerActivity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.ownerActivity = ownerActivity;
        this.dialogType = dialogType;
        this.coinCount = coinNum;
        this.reputationCount = reputationNum;
        // Example: 50 coins and 3 reputation give "50金币 3声望", 0 coins and 3 reputation give "3声望",
        // and both zero give empty text.
        rewardSummary = buildRewardText(this);
        initView(ownerActivity);
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initializers.
     */
    protected void initView(Activity activity) {
        dialogView = View.inflate(activity, R.layout.common_gold_coin_dialog_layout, null);
        NightShadowRoundLinearLayout contentLayout = dialogView.findViewById(R.id.Id_common_content_layout);
        contentLayout.setCorners(Util.dipToPixel(APP.getResources(), 12) - 1, 15);
        goldNumText = dialogView.findViewById(R.id.Id_common_gold_num);
        rewardButton = dialogView.findViewById(R.id.Id_common_reward_btn);
        closeButton = dialogView.findViewById(R.id.Id_common_close);
        bannerLayout = dialogView.findViewById(R.id.Id_common_banner_layout);
        adLayoutParent = dialogView.findViewById(R.id.Id_common_ad_layout_parent);
        // Outside taps do not close the dialog; only the close button, the back key or the reward
        // flows do.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The navigation bar is hidden again only on the reading page, and only while the
                // activity reference is still held.
                if (PluginRely.isReadingPage() && ownerActivity != null) {
                    SystemBarUtil.closeNavigationBar(ownerActivity);
                }
                if (bannerLayout != null) bannerLayout.removeAllViews();
                // Clearing the reference releases the activity and makes later dismissSafely calls
                // no-ops.
                ownerActivity = null;
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the default cancel path is skipped and
                // the close click is reported here instead.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    onClickEvent("关闭");
                    return true;
                }
                return false;
            }
        });
    }

    private static CharSequence buildRewardText(CommonGoldCoinDialog dialog) {
        StringBuilder text = new StringBuilder();
        if (dialog.coinCount > 0) {
            text.append(dialog.coinCount).append("金币");
        }
        if (dialog.reputationCount > 0) {
            // The separating space is added only when a coin part came first.
            if (!TextUtils.isEmpty(text)) {
                text.append(" ");
            }
            text.append(dialog.reputationCount).append("声望");
        }
        return text;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the view inflated in initView; this runs on the first show.
        setContentView(dialogView);
        // 更新基础View
        goldNumText.setText(rewardSummary);
        closeButton.setOnClickListener(this);
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(closeButton);
        }
        // The video type binds asynchronously after the ad-wall check, while the banner type binds
        // at once.
        if (dialogType == CommonType.TYPE_VIDEO) {
            checkAdWall();
        } else if (dialogType == CommonType.TYPE_BANNER) {
            bindBubbleTask();
        }
    }


    /**
     * 视频视图绑定
     */
    private void bindVideoReward() {
        // Reached only when the ad-wall check says no wall is shown.
        rewardButton.setOnClickListener(this);
        String videoSourceType = VideoAdHelper.getVideoFreeType();
        String adPos = "VIDEO_POP_WINDOW";
        int adType = 100;
        // Uses the same source type, position and ad type 100 as onClick, so a visible button
        // matches what a click will find at this moment.
        boolean isShow = VideoAdHelper.isShowVideo(videoSourceType, adPos, adType);
        if (!isShow) {
            logMessage(COMMON_GOLD_DIALOG_TAG, "没有可以使用的激励视频");
            rewardButton.setVisibility(View.GONE);
        } else {
            Bundle textBundle = VideoAdHelper.getVideoTextBundle(videoSourceType, adPos, adType);
            if (textBundle != null) {
                // Button text comes from the ad configuration bundle; the fixed fallback below is
                // used only when no bundle is returned.
                rewardText = textBundle.getString("param_get_text");
            } else {
                rewardText = "点击这里获取更多金币吧";
                rewardButton.setText("");
            }
            rewardButton.setText(rewardText);

            //被数刺了
            ADEvent.adEvent2VideoEntrance("VIDEOallwindow");
        }
        bannerLayout.setVisibility(View.GONE);
        // The banner was just hidden, so the whole ad area is hidden exactly when the reward
        // button is hidden too.
        if (bannerLayout.getVisibility() != View.VISIBLE && rewardButton.getVisibility() != View.VISIBLE){
            adLayoutParent.setVisibility(View.GONE);
        }
    }

    /**
     * 气泡任务视图绑定
     */
    private void bindBubbleTask() {
        rewardButton.setOnClickListener(this);
        GoldTaskManager taskManager = GoldTaskManager.getInstance();
        GoldReadEndBubbleTask bubbleTask = (GoldReadEndBubbleTask) taskManager.getTask(28);
        this.bubbleTask = bubbleTask;
        if (bubbleTask != null) {
            // rewardText takes the task name when a task exists, so analytics report it even
            // though the button is hidden below.
            rewardText = bubbleTask.getShowName();
            rewardButton.setText(rewardText);
        } else {
            rewardButton.setVisibility(View.GONE);
        }

        // Whatever the lookup returned, the button and the ad area end up hidden.
        rewardButton.setVisibility(View.GONE);
        adLayoutParent.setVisibility(View.GONE);
    }

    //1、是否配置
    //2、弹窗点击看视频
    private void checkAdWall() {
        Callback adWallCallback = new Callback() {
            @Override
            public void onReply(final Bundle params, Object... value) {
                // The reply is handled on the UI thread, so views are only touched there whatever
                // thread the callback arrives on.
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isAdWallShow = false;
                        if (params != null) {
                            // A null bundle or a missing key counts as no ad wall, which falls
                            // back to the rewarded video.
                            isAdWallShow = params.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        }
                        if (isAdWallShow) {
                            bindAdWall(params);
                            ADEvent.adEvent2AdWallEntrance("VIDEOGIFTBAG_GGQ");
                        } else {
                            bindVideoReward();
                        }
                    }
                });
            }
        };
        AdUtil.judgeShowAdWall("VIDEOGIFTBAG_GGQ", adWallCallback);
    }

    private void bindAdWall(Bundle params) {
        // Storing the bundle is what later routes reward clicks to AdUtil.startAdWall.
        adWallBundle = params;
        rewardButton.setOnClickListener(this);
        String prePopMsg = "";
        if (params != null) {
            // Stays "" when params is null; getString may still give null if the key is absent.
            prePopMsg = params.getString("param_ad_wall_information_btn_msg");
        }
        rewardText = AdUtil.getAdWallText("VIDEOGIFTBAG_GGQ", 0, prePopMsg);
        rewardButton.setText(rewardText);
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Attaches the same report fields as the click event, with button fixed to "banner" and a
     * source tag, so an ad view can report them.
     */
    private void setAdViewExtras(IAdView adView) {
        if (adView == null) {
            return;
        }
        Bundle extras = new Bundle();
        try {
            JSONObject reportJson = new JSONObject();
            reportJson.put("page", pageName);
            reportJson.put("block", "弹窗");
            if (!TextUtils.isEmpty(position)) {
                reportJson.put("position", position);
            }
            reportJson.put("content", "广告");
            reportJson.put("reward_type1", "coin");
            reportJson.put("reward_amount1", coinCount);
            reportJson.put("button", "banner");
            reportJson.put("reward_button", TextUtils.isEmpty(rewardText)?"none":rewardText);
            extras.putString("event_param_data", reportJson.toString());
            // If building the JSON throws, the extras stay empty but are still set on the view.
            extras.putString("source", "client_POP_WINDOW");
        } catch (Exception e) {
            e.printStackTrace();
        }
        adView.setExtras(extras);
    }

    public void onClickEvent(String eventKey) {
        try{
            JSONObject reportJson = new JSONObject();
            // org.json drops a key given a null value, so page is left out until setEventParams
            // supplies a page name.
            reportJson.put("page", pageName);
            reportJson.put("block", "弹窗");
            if (!TextUtils.isEmpty(position)) {
                reportJson.put("position", position);
            }
            reportJson.put("content", "广告");
            reportJson.put("reward_type1", "coin");
            reportJson.put("reward_amount1", coinCount);
            reportJson.put("button", eventKey);
            reportJson.put("reward_button", TextUtils.isEmpty(rewardText)?"none":rewardText);
            // Sent as click_Window; the button key tells close ("关闭") apart from claim ("领取").
            MineRely.sensorsTrack("click_Window", reportJson);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other events, the amount is the coin count returned by the reward report, and 0
     * on failure.
     */
    public void rewardAgainResultEvent(String eventKey, boolean resultIsSuccess, String msg, int rewardCoin) {
        try {
            JSONObject reportJson = new JSONObject();
            reportJson.put("page", pageName);
            reportJson.put("block", "toast");
            if (!TextUtils.isEmpty(position)) {
                reportJson.put("position", position);
            }
            reportJson.put("content", "广告");
            reportJson.put("reward_type1", "coin");
            reportJson.put("reward_amount1", rewardCoin);
            reportJson.put("button", eventKey);
            reportJson.put("reward_button", TextUtils.isEmpty(rewardText)?"none":rewardText);
            reportJson.put("result", resultIsSuccess ? "success" : "fail");
            // err_msg is included only for a non-empty message, so a successful report carries
            // none.
            if (!TextUtils.isEmpty(msg)) {
                reportJson.put("err_msg", msg);
            }
            MineRely.sensorsTrack("popup_Toast", reportJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from show; it has no button key because no click has happened.
     */
    public void onExposeEvent() {
        try{
            JSONObject reportJson = new JSONObject();
            reportJson.put("page", pageName);
            reportJson.put("block", "弹窗");
            if (!TextUtils.isEmpty(position)) {
                reportJson.put("position", position);
            }
            reportJson.put("content", "广告");
            reportJson.put("reward_type1", "coin");
            reportJson.put("reward_amount1", coinCount);
            reportJson.put("reward_button", TextUtils.isEmpty(rewardText)?"none":rewardText);
            MineRely.sensorsTrack("popup_Window", reportJson);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A rapid repeat click is dropped but still passed to the auto-tracker.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);//sensorsData
            return;
        }
        if (v == closeButton) {
            dismiss();
            onClickEvent("关闭");
        } else if (v == rewardButton) {
            if (dialogType == CommonType.TYPE_BANNER) {
                // The banner type never grants a reward here; it only shows the failure toast.
                APP.showToast("获取奖励失败请稍后重试");
            } else if (adWallBundle != null) {
                // 激励视频广告墙
                Callback adWallCallback = new Callback() {
                    @Override
                    public void onReply(Bundle params, Object... value) {

                    }
                };
                // The ad wall's reply is ignored, and the dialog closes as soon as the wall is
                // started.
                AdUtil.startAdWall("VIDEOGIFTBAG_GGQ", adWallBundle, adWallCallback);
                dismissSafely();
            } else if (VideoAdHelper.isShowVideo(VideoAdHelper.getVideoFreeType(), "VIDEO_POP_WINDOW", 100)) {
                //展示激励视频
                onClickEvent("领取");
                VideoAdHelper.showVideoWithSource(VideoAdHelper.getVideoFreeType(), "VIDEO_POP_WINDOW", "VIDEOallwindow", 100, new Callback() {
                    @Override
                    public void onReply(Bundle params, Object... value) {
                        // Only reward callbacks are handled; other replies from the video flow are
                        // ignored.
                        if (VideoAdHelper.isRewardCallback(params)) {
                            // A null bundle is read as no reward, no repeat reward and an empty
                            // video id.
                            boolean rewardSuc = params != null && params.getBoolean("reward_video_result");
                            boolean isRewardAgain = params != null && params.getBoolean("param_reward_again");
                            String videoId = params != null ? params.getString("param_video_setting_id") : "";
                            logMessage("GZGZ_VIDEO", "收到isRewardAgain：" + isRewardAgain);
                            if (rewardSuc) {
                                if (videoRewardHelper == null) {
                                    videoRewardHelper = new RewardVideoReporter();
                                }
                                // The reward is granted only after the server report succeeds, and
                                // either outcome closes the dialog.
                                videoRewardHelper.reportRewardVideo(videoId, "VIDEO_POP_WINDOW", isRewardAgain, new RewardVideoReporter.ReportCallback() {
                                    @Override
                                    public void onSuccess(VideoReportResponseBean bean) {
                                        dismissSafely();
                                        rewardAgainResultEvent("领取", true, null, bean.goldNum);
                                        APP.showToast(R.string.video_exchange_gold_success);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        dismissSafely();
                                        // An error code of -1 or an empty message falls back to
                                        // the generic failure string.
                                        if (errorCode != -1 && !TextUtils.isEmpty(errorMsg)) {
                                            APP.showToast(errorMsg);
                                        } else {
                                            APP.showToast(R.string.video_exchange_gold_fail);
                                        }
                                        rewardAgainResultEvent("领取", false, errorMsg, 0);
                                    }
                                });
                            } else {
                                // A video that did not grant a reward is reported as failed with a
                                // fixed message, without calling the server.
                                rewardAgainResultEvent("领取", false, "激励视频观看失败", 0);
                                dismissSafely();
                            }
                        }
                    }
                });
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);//sensorsData
    }

    /**
     * Posted to the UI thread and skipped when the activity is gone, finishing or the dialog is no
     * longer showing, so repeated calls after the first dismissal do nothing.
     */
    private void dismissSafely() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ownerActivity != null && !ownerActivity.isFinishing() && isShowing()) {
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the banner type's rewardText is set
        // before the exposure event; for the video type it may still be empty and go out as
        // "none".
        super.show();
        //弹窗正在显示
        GlobalFieldRely.isShowingGlobalDialog = true;
        onExposeEvent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void logMessage(String tag, String msg) {
    }

    /**
     * Must be called before show for the exposure event to carry page and position; an empty
     * position is left out of all events.
     */
    public void setEventParams(String pageName, String position) {
        this.pageName = pageName;
        this.position = position;
    }

}
