/*
 * Shows a tappable reward card at a chapter's end and runs its claim flow, which depends on the
 * task type. getView inflates the card once and wires its click handler, and onExpose records
 * analytics and exposure counts. Type -102 opens a withdrawal page. Type -103 may first require
 * login and a rewarded video, then reports the video and claims the packet, asking for account
 * binding if the server requires it. Any other type completes the task for coins and may offer a
 * follow-up video dialog. Every success path marks the task completed and refreshes the card
 * through updateButtonState.
 */
package ad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.AlipayPacketReporter;
import com.torbedor.iReader.read.task.RedEnvelopeState;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.read.ui.BookBrowserFloatTaskBindAliPayDialog;
import com.torbedor.iReader.read.ui.bean.ReadRedEnvelopeTask;
import com.torbedor.iReader.read.withdrawal.WithdrawUtil;
import com.torbedor.iReader.task.gold2.bean.AlipayRedPacketTactic;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;

import app.gold.GoldTaskHttp;

import reward.BookDownloadHandler;
import reward.RewardCallback;

import org.json.JSONObject;

public class ChapterRedEnvelopeView {

    /**
     * Server error code that routes a failed packet claim to the bind dialog instead of a failure
     * toast.
     */
    private static final int GOLD_LIMIT_CODE = 50000;
    private static final int NEED_BIND_ALIPAY_CODE = 53008;
    private FrameLayout container;

    private ViewGroup layout;

    /**
     * Copied from the task on each type -103 click. It stays null unless the task is an
     * AlipayRedPacketTactic, and then both claim steps return at once.
     */
    private AlipayRedPacketTactic alipayTactic;

    /**
     * Per-instance guard, so one card records exposure at most once until release.
     */
    private boolean exposed;
    private TextView titleView;
    private TextView contentView;
    /**
     * The dialog currently owned by this card. The coin dialog replaces it, and login callbacks
     * close it before the video plays.
     */
    private BookDownloadHandler dialog;
    private Activity activity;

    private TextView buttonView;
    private RedEnvelopesTask task;
    private RedEnvelopeListener listener;
    private String pageName;
    private int bookId;
    private int chapterNumber;

    private int index;
    /**
     * Static and shared by every card. It stops a second card on the same chapter from recording
     * exposure again. release resets it to -100.
     */
    public static int lastChapterNumber;
    private boolean rewardGranted;

    /**
     * Rewarded-video callback. A reward result only sets rewardGranted, and the claim runs on the
     * later dismiss callback. The flag is cleared on that dismiss, so each claim needs a new reward.
     */
    private Callback videoCallback = new Callback() {
        @Override
        public void onReply(Bundle bundle, Object... objects) {
            if (bundle != null) {
                String callBackType = bundle.getString("video_callback_type", "");
                if (TextUtils.isEmpty(callBackType)) {
                    return;
                }
                if (callBackType.equalsIgnoreCase("param_video_callback_reward")) {
                    boolean result = bundle != null && bundle.getBoolean("reward_video_result");
                    if (result) {
                        if (PluginRely.isDebuggable()) {
                            logInfo("激励视频成功");
                        }
                        rewardGranted = true;
                    } else if (PluginRely.isDebuggable()) {
                        logInfo("激励视频失败");
                    }
                } else if (callBackType.equalsIgnoreCase("param_video_callback_dismiss")) {
                    if (PluginRely.isDebuggable()) {
                        logInfo("激励视频关闭 needReceiveRewardAfterVideoDismiss = " + rewardGranted);
                    }
                    if (rewardGranted) {
                        rewardGranted = false;
                        claimRewardAfterVideo();
                    }
                }
            }
        }
    };

    public ChapterRedEnvelopeView(RedEnvelopesTask task, int index) {
        this.task = task;
        this.index = index;
    }

    /**
     * Sends an analytics event for a dialog, only while the card is visible and has a task. Empty
     * position or button values are left out of the payload.
     */
    private void trackDialogEvent(String event, String content, String position, String button) {
        if (task != null && layout != null && layout.getVisibility() == View.VISIBLE) {
            try {
                JSONObject object = new JSONObject();
                object.put("page", pageName);
                object.put("block", "弹窗");
                object.put("content", content);
                if (!TextUtils.isEmpty(position)) {
                    object.put("position", position);
                }

                if (!TextUtils.isEmpty(button)) {
                    object.put("button", button);
                }
                MineRely.sensorsTrack(event, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a card-level analytics event whose position label depends on the task type. Only the
     * exposure event ("get_Item") gets the extra seven-day parameters.
     */
    private void trackItemEvent(String event) {
        if (task != null && layout != null && layout.getVisibility() == View.VISIBLE) {
            try {
                JSONObject object = new JSONObject();
                object.put("page", pageName);
                object.put("block", "item");
                if (task.getType() == -102) {
                    object.put("position", "章尾现金红包");
                } else if (task.getType() == -103) {
                    object.put("position", "支付宝小额红包");
                } else {
                    object.put("position", "章尾红包");
                }
                object.put("content", "红包");
                object.put("button", "领取");
                object.put("content_number", task.getShowName());
                object.put("book_id", bookId);
                object.put("chapter_number", chapterNumber);
                if ("get_Item".equals(event)) {
                    PluginRely.addSevenDaysEventParams(object);
                }
                MineRely.sensorsTrack(event, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void logInfo(String info) {
        LOG.I("小额提现红包", info);
    }

    private void trackItemClick() {
        trackItemEvent("click_Item");
    }

    /**
     * Plays the rewarded video with videoCallback. The claim continues from that callback, not
     * from here.
     */
    private void showRewardVideo() {
        VideoAdHelper.showVideoWithSource(VideoAdHelper.getVideoFreeType(), "VIDEO_ALIPAY_RED_PACKET",
                "VIDEOchaptersendingredwindow", 100, videoCallback);
    }

    /**
     * Runs before a type -103 claim when no recent video report exists. After login succeeds, any
     * open dialog is closed and the video is shown. Otherwise AccountHelper.H is called with a 500
     * ms argument and the same close-and-show step.
     */
    private void loginThenWithdraw() {
        Bundle bundle = new Bundle();
        bundle.putString("loginTriggerPosition", "章尾红包提现");

        PluginRely.loginIfNeed(activity, bundle, new Runnable() {
            @Override
            public void run() {
                if (PluginRely.isLoginSuccess()) {
                    if (dialog != null) {
                        dialog.close();
                    }
                    showRewardVideo();
                } else {
                    AccountHelper.H(activity, new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.close();
                            }
                            showRewardVideo();
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Final claim step, reached after a video report or directly when a recent report exists. A
     * bind error opens the bind dialog, which retries this method after binding. Other errors show
     * a toast and refresh the report data.
     */
    private void claimWithdrawReward() {
        if (alipayTactic == null) {
            return;
        }
        AlipayPacketReporter.getInstance().claimPacket(alipayTactic.id, "VIDEO_ALIPAY_RED_PACKET", new AlipayPacketReporter.ReportCallback() {
            @Override
            public void onError(int code, String msg) {
                if (code == NEED_BIND_ALIPAY_CODE) {
                    showBindAlipayDialog();
                } else {
                    APP.showToast("领取失败，请稍后重试");
                    RedEnvelopesDataManager.getInstance().reportAlipayRedPacket();
                }
            }

            @Override
            public void onLoadSuccess() {
                // Posted to the UI thread because it touches the card's views.
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        APP.showToast("提现到账");
                        AlipayPacketReporter.getInstance();
                        // Advances the shared state by one claim and stamps it with server time,
                        // or phone time if server time is unavailable.
                        RedEnvelopeState status = AlipayPacketReporter.status;
                        if (status != null) {
                            status.setCount(status.getCount() + 1);
                            status.setTimestamp(PluginRely.getServerTimeOrPhoneTime());
                        }
                        RedEnvelopesDataManager.getInstance().reportAlipayRedPacket();
                        if (task != null) {
                            task.isCompleted = true;
                            updateButtonState(PluginRely.getEnableNight());
                        }
                        // Zeroing the last video report time makes isAliReportRecent no longer
                        // hold, so a later claim has to watch a new video.
                        RedEnvelopesDataManager.getInstance().setLastReportVideoTime(0);
                        RedEnvelopesDataManager.resetExposure(task);
                    }
                });
            }
        });
    }

    /**
     * Reports the watched video first. Only on success is its time stored, which lets a click soon
     * after skip straight to the claim, and then the packet is claimed. On failure the server
     * message is shown if there is one, and nothing is claimed.
     */
    private void claimRewardAfterVideo() {
        if (alipayTactic == null) {
            return;
        }
        AlipayPacketReporter.getInstance().reportPacket(alipayTactic.id, "VIDEO_ALIPAY_RED_PACKET",
                new AlipayPacketReporter.ReportCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            APP.showToast(msg);
                        }
                    }

                    @Override
                    public void onLoadSuccess() {
                        RedEnvelopesDataManager.getInstance().setLastReportVideoTime(PluginRely.getServerTimeOrPhoneTime());
                        claimWithdrawReward();
                    }
                });
    }

    /**
     * Claim path for types other than -102 and -103. On failure it shows the server message, or a
     * generic one when the code is -1 or the message is empty, then asks the server for the task's
     * real state.
     */
    private void completeTask() {
        PluginRely.notifyComplete(task.getTaskAward(), new ITaskUploadListener() {
            @Override
            public void onFail(int i, String s) {
                if (i == -1 || TextUtils.isEmpty(s)) {
                    APP.showToast(R.string.video_exchange_gold_fail);
                } else {
                    APP.showToast(s);
                }
                refreshTaskStatus();
            }

            @Override
            public void onUploadFinish(TaskResponseBean message) {
                // The card update runs on the UI thread. The completion timestamp is stored before
                // the coin dialog opens.
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (layout != null) {
                            layout.setClickable(false);
                            if (task != null) {
                                task.isCompleted = true;
                            }
                            updateButtonState(PluginRely.getEnableNight());
                        }
                        updateShowTime();
                        showCoinRewardDialog(message);
                        RedEnvelopesDataManager.resetExposure(task);
                    }
                });
            }
        }, "99");
    }

    /**
     * The new withdrawal flow ignores url and passes a fixed source and value of 1. The old flow
     * opens the given url.
     */
    private void openWithdrawal(String url) {
        if (ABTestUtil.isWithdrawProcessNew()) {
            String source = "normal";
            int goldTaskValue = 1;
            WithdrawUtil.startWithdrawAfterLogin(source, goldTaskValue, pageName, "现金红包");
        } else {
            PluginRely.startActivityOrFragmentForResult(activity, url, null, -1, true);
        }
    }

    /**
     * Forwards the dialog's progress events and its dismissal to the listener, so the host gets
     * onFinish on either.
     */
    private void bindDialogCallbacks() {
        if (dialog == null) {
            return;
        }
        dialog.setProgressListener(new BookDownloadHandler.ProgressListener() {
            @Override
            public void onFinish() {
                listener.onFinish();
            }

            @Override
            public void onStart() {
                listener.onStart();
            }
        });

        dialog.setDismissListener(new BookDownloadHandler.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onFinish();
            }
        });
    }

    private void showWithdrawDialog() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String title = "现金奖励";
        String content = "待领取";
        dialog = new BookDownloadHandler(activity, title, content, 2);
        dialog.setButtonClickListener(new BookDownloadHandler.ButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                if (which == 1) {
                    trackDialogEvent("click_Window", "章尾支付宝小额红包", "支付宝小额红包", "领取现金");

                    PluginRely.loginIfNeed(activity, new Runnable() {
                        @Override
                        public void run() {
                            if (PluginRely.isLoginSuccess()) {
                                if (dialog != null) {
                                    dialog.close();
                                }
                                showRewardVideo();
                            } else {
                                AccountHelper.H(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null) {
                                            dialog.close();
                                        }
                                        showRewardVideo();
                                    }
                                }, 500);
                            }
                        }
                    });

                } else if (which == 2) {
                    trackDialogEvent("click_Window", "章尾支付宝小额红包", "支付宝小额红包", "关闭");
                }
            }
        });
        dialog.show();
        ADEvent.adEvent2VideoEntrance("VIDEOchaptersendingredwindow");
        trackDialogEvent("popup_Window", "章尾支付宝小额红包", "支付宝小额红包", "");
    }

    /**
     * Posted to the UI thread because the claim error callback that calls it may run off it.
     * Nothing shows once the activity is finishing or no tactic is held.
     */
    private void showBindAlipayDialog() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing() || alipayTactic == null) {
                    return;
                }
                BookBrowserFloatTaskBindAliPayDialog bookBrowserFloatTaskBindAliPayDialog =
                        new BookBrowserFloatTaskBindAliPayDialog(activity, "现金奖励已到账\n绑定支付宝马上提现", "一键绑定", new BookBrowserFloatTaskBindAliPayDialog.OnBtnClickListener() {
                    @Override
                    public void onClickButton() {
                        trackWindowClick("click_Window", "章尾绑定支付宝弹框", "一键绑定");
                        // After binding succeeds, the claim is retried with the same tactic.
                        PluginRely.bindAlipay("详情页与章尾现金红包", new Runnable() {
                            @Override
                            public void run() {
                                claimWithdrawReward();
                            }
                        }, null);

                    }

                    @Override
                    public void onClickClose() {
                        trackWindowClick("click_Window", "章尾绑定支付宝弹框", "关闭");
                    }
                });
                bookBrowserFloatTaskBindAliPayDialog.show();
                trackWindowClick("popup_Window", "章尾绑定支付宝弹框", "");
            }
        });
    }

    /**
     * Falls back to a plain success toast when no activity is usable, no response came back, or no
     * video is available for this source. Otherwise it offers a video that can add to the coins
     * already granted.
     */
    private void showCoinRewardDialog(TaskResponseBean bean) {
        if (activity == null || activity.isFinishing() || bean == null
                || !VideoAdHelper.isShowVideo(VideoAdHelper.getVideoFreeType(), "VIDEO_RED_PKG", 100)) {
            APP.showToast(R.string.video_exchange_gold_success);
        } else {
            // Dismisses any earlier dialog before the reference is replaced, so it isn't left
            // open.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            String title = bean.coin + "金币奖励";
            String content = "已发放";
            int dOrS = 1;
            dialog = new BookDownloadHandler(activity, title, content, dOrS);
            dialog.setButtonClickListener(new BookDownloadHandler.ButtonClickListener() {
                @Override
                public void onButtonClick(int buttonId) {
                    if (buttonId == 1) {
                        trackDialogEvent("click_Window", "红包", "章尾红包", "领取");

                        VideoAdHelper.showVideoWithSource(VideoAdHelper.getVideoFreeType(), "VIDEO_RED_PKG",
                                "VIDEOchaptersendingredwindow", 100, new RewardCallback(dialog, pageName, "章尾红包", task));
                    } else if (buttonId == 2) {
                        trackDialogEvent("click_Window", "红包", "章尾红包", "关闭");
                    }
                }
            });
            bindDialogCallbacks();
            // The listener hears of the start before show, and bindDialogCallbacks reports the
            // finish.
            if (listener != null) {
                listener.onStart();
            }
            dialog.show();
            trackDialogEvent("popup_Window", "红包", "章尾红包", "");

            ADEvent.adEvent2VideoEntrance("VIDEOchaptersendingredwindow");
        }
    }

    /**
     * Used after a completion failure to check whether the task was in fact already claimed. Fetch
     * errors are ignored.
     */
    private void refreshTaskStatus() {
        if (task == null) {
            return;
        }
        GoldTaskHttp http = new GoldTaskHttp();
        http.fetchDrawTime(task, new GoldTaskHttp.DrawTimeCallback() {
            @Override
            public void onFail(int code, String errorMsg) {
            }

            @Override
            public void onDrawTime(long drawTime) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (task != null) {
                            // Stores the server's draw time for the task type. If that makes the
                            // task invalid, the card is locked as completed.
                            RedEnvelopesTask.updateCompleteTaskTimeStamp(task.getType(), drawTime);
                            if (!task.isValid() && layout != null) {
                                layout.setClickable(false);
                                if (task != null) {
                                    task.isCompleted = true;
                                }
                                updateButtonState(PluginRely.getEnableNight());
                            }
                        }
                    }
                });
            }
        });
    }

    private void logDebug(String tag, String msg) {
    }

    /**
     * A null task hides the whole card instead of showing empty text.
     */
    private void refreshView() {
        if (task != null) {
            logDebug("RedEnvelopesTask", "更新章尾红包信息--" + task.toString());
            layout.setVisibility(View.VISIBLE);
            titleView.setText(task.getShowName());
            contentView.setText(task.getContent());
        } else {
            logDebug("RedEnvelopesTask", "章尾红包--" + "Gone");
            layout.setVisibility(View.GONE);
        }
    }
    private void prepareAlipayTactic() {
        if (task instanceof AlipayRedPacketTactic) {
            alipayTactic = AlipayRedPacketTactic.copyData((AlipayRedPacketTactic) task);
        }
    }

    /**
     * Called once per container from getView. Order matters: the views must be found before
     * refreshView and updateButtonState use them.
     */
    private void initView(Context context) {
        container = new FrameLayout(context);
        View.inflate(context, R.layout.layout_read_envelopes, container);
        layout = container.findViewById(R.id.Id_red_envelopes_layout);
        titleView = container.findViewById(R.id.Id_red_envelopes_title);
        contentView = container.findViewById(R.id.Id_red_envelopes_content);
        buttonView = container.findViewById(R.id.Id_red_envelopes_right_button);

        // The text width is the screen width minus 208 dp for the fixed parts of the card. For
        // example, a 1080 px screen at density 3 leaves 1080 − 624 = 456 px. If the result is not
        // positive, the text is capped at 10 ems instead.
        int contentWidth = context.getResources().getDisplayMetrics().widthPixels - Util.dipToPixel2(208);
        if (contentWidth > 0) {
            titleView.setMaxWidth(contentWidth);
            contentView.setMaxWidth(contentWidth);
        } else {
            titleView.setMaxEms(10);
            contentView.setMaxEms(10);
        }

        refreshView();
        updateButtonState(PluginRely.getEnableNight());

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Every early return still reports the click to the auto-tracker before leaving.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (NetUtil2.isNetworkUnavailable()) {
                    APP.showToast(R.string.net_error_tips);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                trackItemClick();

                if (task.getType() == -102) {
                    if (task.isCompleted) {
                        APP.showToast(R.string.has_got_red_envelopes_withdraw);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    openWithdrawal(((ReadRedEnvelopeTask) task).getWithdrawUrl());
                } else if (task.getType() == -103) {
                    if (task.isCompleted) {
                        APP.showToast(R.string.has_got_red_envelopes_withdraw);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    prepareAlipayTactic();
                    // A recent video report lets the claim run without another video. Otherwise
                    // the user logs in and watches one first.
                    if (RedEnvelopesDataManager.getInstance().isAliReportRecent()) {
                        claimWithdrawReward();
                    } else {
                        loginThenWithdraw();
                    }
                } else {
                    if (task.isCompleted) {
                        APP.showToast(R.string.has_got_red_envelopes);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    completeTask();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void trackWindowClick(String event, String content, String button) {
        trackDialogEvent(event, content, "", button);
    }

    public RedEnvelopesTask getTask() {
        return task;
    }

    /**
     * Stores the activity on each call but inflates only while no container exists. After release,
     * the next call builds a new view.
     */
    public View getView(Activity ma) {
        this.activity = ma;
        if (container == null) {
            initView(ma);
        }
        return container;
    }

    /**
     * Drops the dialog, activity and container so the card holds no window references. Resetting
     * exposed and the shared chapter number lets the next card record exposure again.
     */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        container = null;
        dialog = null;
        activity = null;
        exposed = false;
        lastChapterNumber = -100;
    }

    /**
     * Stores the book, chapter and page for later events, so it must run before any click is
     * tracked with them. Exposure counts once per card and per chapter change. For example, after
     * chapter 5 is recorded, another card on chapter 5 is skipped, but chapter 6 is counted.
     */
    public void onExpose(String pageName, int bid, int chapterNumber) {
        this.bookId = bid;
        this.chapterNumber = chapterNumber;
        this.pageName = pageName;
        trackItemEvent("get_Item");
        if (task != null) {
            if (task.getType() == -103) {
                RedEnvelopesDataManager.getInstance().markVideoShown();
            }
        }
        if (!exposed && lastChapterNumber != chapterNumber) {
            lastChapterNumber = chapterNumber;
            exposed = true;
            RedEnvelopesDataManager.recordExposure(task);
        }
        if (PluginRely.isDebuggable()) {
            logDebug("RedEnvelopesTask", "章尾红包曝光次数：---" + RedEnvelopesDataManager.getTodayExposeCount(task) + ", 当前曝光任务：" + task);
        }
    }

    /**
     * Night mode uses a lower alpha: 0.2 when claimed and 0.55 when open. Day mode uses 0.5 and 1.
     * A claimed card also stops taking clicks.
     */
    public void updateButtonState(boolean isNight) {
        if (layout != null && task != null) {
            logDebug("RedEnvelopesTask", "调用时：当前红包是否领取：---" + task.isCompleted);
            layout.setClickable(!task.isCompleted);
            buttonView.setText(task.isCompleted ? "已领取" : "马上领");
            if (isNight) {
                layout.setAlpha(task.isCompleted ? 0.2f : 0.55f);
            } else {
                layout.setAlpha(task.isCompleted ? 0.5f : 1f);
            }
        }
    }

    /**
     * Applies the reader's night state to the card (its alpha and button).
     */
    public void setNightMode(boolean isNight) {
        updateButtonState(isNight);
    }

    public void setRedEnvelopeListener(RedEnvelopeListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the current server or phone time as the completion time for this task type, which the
     * task's validity checks can read.
     */
    public void updateShowTime() {
        if (task != null) {
            logDebug("RedEnvelopesTask", "设置章尾红包显示时间");
            RedEnvelopesTask.updateCompleteTaskTimeStamp(task.getType(), Util.getServerTimeOrPhoneTime());
        }
    }

    public interface RedEnvelopeListener {
        void onStart();
        void onFinish();
    }

}
