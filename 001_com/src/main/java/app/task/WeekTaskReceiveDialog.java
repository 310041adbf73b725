/*
 * Shows the weekly reading task reward dialog and claims the reward from the server. updateContent
 * must run before show or any click: it stores the task data and lays out either a watch-video
 * button above a direct-claim button, or a single claim button. Both paths end in receiveReward,
 * whose ReceiveHttpListener calls handleReceiveResult on success to show a coin dialog or toast
 * and dismiss. The global dialog flag is set on show and cleared on dismiss.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.CommonDbAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.common.CommonGoldCoinDialog;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.antifraud.AntiFraudManager;
import app.push.UrlBuilder;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 周阅读任务获得
 */
public class WeekTaskReceiveDialog extends Dialog implements View.OnClickListener {
    /**
     * Event key whose recorded occurrences shouldShowDialog counts.
     */
    public static final String SHOW_KEY = "week_task_receive_dialog_show";

    private View rootView;
    private TextView titleView;
    private TextView topButton;
    private TextView bottomButton;
    private View closeButton;
    private JSONObject taskData;
    /**
     * #.## drops trailing zeros: 150 divided by 100 shows 1.5, 199 shows 1.99, 100 shows 1.
     */
    private final DecimalFormat moneyFormat = new DecimalFormat("#.##");

    public WeekTaskReceiveDialog(@NonNull Context context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        initViews(context);
    }

    /**
     * Returns true once recorded shows under SHOW_KEY reach a limit: on channel 124002, at least
     * two since 5 * 60 * 1000 ms before server or phone time; on other channels, at least one
     * today or at least two this week. A single show earlier this week but not today gives false
     * on other channels.
     */
    public static boolean shouldShowDialog() {
        if ("124002".equals(Device.CHANNEL_ID)) {
            if (CommonDbAdapter.getInstance().countEventsSince(WeekTaskReceiveDialog.SHOW_KEY, Util.getServerTimeOrPhoneTime() - 5 * 60 * 1000) >= 2) {
                return true;
            }
        } else {
            if (CommonDbAdapter.getInstance().countEventsToday(SHOW_KEY) >= 1) {
                return true;
            }
            if (CommonDbAdapter.getInstance().countEventsThisWeek(SHOW_KEY) >= 2) {
                return true;
            }
        }
        return false;
    }

    private int getWeekNumber() {
        // Week number from ext.week, 0 when ext or week is absent; taskData must already be set.
        JSONObject extData = taskData.optJSONObject("ext");
        if (extData == null) return 0;
        return extData.optInt("week", 0);
    }

    /**
     * Work is posted to the UI thread because it creates dialogs and toasts and dismisses this
     * one.
     */
    final void handleReceiveResult(final int type, final int amount) {
        // 处理奖励
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    // onlyToast in the task data picks a toast over the coin dialog; the coin
                    // dialog also falls back to a toast when there is no live activity.
                    if (taskData.optBoolean("onlyToast", false)) {
                        PluginRely.showToast(String.format("%s金币已到账", amount));
                    } else {
                        Activity activity = PluginRely.getCurrActivity();
                        if (activity != null && !activity.isFinishing()) {
                            CommonGoldCoinDialog dialog = new CommonGoldCoinDialog(activity, 0, amount);
                            dialog.setEventParams("", "周任务弹窗");
                            dialog.show();
                        } else {
                            PluginRely.showToast(String.format("%s金币已到账", amount));
                        }
                    }
                } else if (type == 2) {
                    // The amount is divided by 100 before display, so 250 shows 2.5.
                    PluginRely.showToast(String.format("已成提现%s元", moneyFormat.format(amount / 100f)));
                }
                // Dismisses for every type, including values other than 1 and 2, which show
                // nothing.
                dismiss();
            }
        });
    }

    private void initViews(Context context) {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        rootView = View.inflate(context, R.layout.dialog_task_read_week_receive, null);
        titleView = rootView.findViewById(R.id.dialog_title);
        topButton = rootView.findViewById(R.id.btn_top);
        bottomButton = rootView.findViewById(R.id.btn_bottom);
        closeButton = rootView.findViewById(R.id.close_btn);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the flag set in show, so updateContent of a later dialog is no longer
                // blocked.
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
    }

    private void watchVideoForReward() {
        // 视频播放
        VideoAdHelper.showVideoWithSource(VideoAdHelper.getVideoFreeType(), "VIDEO_WEEKLY_TASK", "VIDEO_WEEKLY_TASK", 100, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... params) {
                // Only reward callbacks are handled; a finished video claims with fromVideo true,
                // which sends video 1.
                if (VideoAdHelper.isRewardCallback(bundle)) {
                    boolean isReward = bundle.getBoolean("reward_video_result");
                    if (isReward) {
                        // 看完之后可领奖励
                        receiveReward(true);
                    } else {
                        PluginRely.showToast("未看完视频不能领奖哦");
                    }
                }
            }
        });
    }

    final void receiveReward(final boolean fromVideo) {
        // The query carries usr, the params from addSignParam, type and, when present, smboxid;
        // the body is data= followed by JSON with incrId, week and video (1 after a finished
        // video, else 0).
        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        PluginRely.addSignParam(map);
        map.put("type", taskData.optString("type"));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("incrId", taskData.optInt("incrId"));
            jsonObject.put("week", getWeekNumber());
            jsonObject.put("video", fromVideo ? 1 : 0);
            String boxId = AntiFraudManager.getBoxId();
            if (!TextUtils.isEmpty(boxId)) {
                map.put("smboxid", boxId);
            }
            // Each request gets its own ReceiveHttpListener holding fromVideo, so retries after
            // login or Alipay binding keep the same flag.
            PluginRely.postUrlString(false, PluginRely.appendURLParam(PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_PUSH + UrlBuilder.buildQuery(map, "usr"))), new ReceiveHttpListener(this, fromVideo), null, "data=" + jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public void trackButtonClick(String buttonName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("block", "window");
            // The week number is appended to position, e.g. week 3 gives a position ending in 3.
            properties.put("position", "周阅读任务奖励领取提醒弹窗福利" + this.getWeekNumber());
            properties.put("content", "周阅读任务奖励领取提醒弹窗");
            properties.put("button", buttonName);
            MineRely.sensorsTrack("click_Window", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackPopupShow() {
        // The video entrance event fires only when updateContent showed the video button.
        if (topButton.getVisibility() == View.VISIBLE) {
            ADEvent.adEvent2VideoEntrance("VIDEO_WEEKLY_TASK");
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("block", "window");
            properties.put("position", "周阅读任务奖励领取提醒弹窗福利" + this.getWeekNumber());
            properties.put("content", "周阅读任务奖励领取提醒弹窗");
            MineRely.sensorsTrack("popup_Window", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean updateContent(JSONObject data) {
        // Refuses while another global dialog is showing, when data or ext is missing, or when
        // type is neither 1 nor 2. taskData is stored before the ext check, so it changes even on
        // some false returns.
        if (GlobalFieldRely.isShowingGlobalDialog) {
            return false;
        }
        if (data == null) {
            return false;
        }
        taskData = data;
        JSONObject extData = data.optJSONObject("ext");
        if (extData == null) return false;

        int type = extData.optInt("type");
        int awardAmount = extData.optInt("num");
        int lookVideoAmount = extData.optInt("videoNum");

        // The video button appears only with a positive videoNum and when the ad helper allows the
        // video; cash values are divided by 100, e.g. num 150 with type 2 reads 1.5.
        if (lookVideoAmount > 0 && VideoAdHelper.isShowVideo(VideoAdHelper.getVideoFreeType(), "VIDEO_WEEKLY_TASK", 100)) {
            // 显示视频挂件
            topButton.setVisibility(View.VISIBLE);
            // 金币
            if (type == 1) {
                topButton.setText(String.format("看视频领%s金币", lookVideoAmount));
                bottomButton.setText(String.format("直接领%s金币", awardAmount));
            } else if (type == 2) {
                // 现金
                topButton.setText(String.format("看视频领%s元现金", moneyFormat.format(lookVideoAmount / 100f)));
                bottomButton.setText(String.format("直接领%s元现金", moneyFormat.format(awardAmount / 100f)));
            } else {
                return false;
            }
        } else {
            // 显示普通领取按钮
            topButton.setVisibility(View.GONE);
            // Single-button mode restyles the bottom button; the video branch leaves its styling
            // as the layout set it.
            bottomButton.setBackgroundResource(R.drawable.bg_color_ff9600_corners);
            bottomButton.setTextColor(Color.WHITE);
            if (type == 1) {
                bottomButton.setText(String.format("领%s金币奖励", awardAmount));
            } else if (type == 2) {
                bottomButton.setText(String.format("领%s元现金奖励", moneyFormat.format(awardAmount / 100f)));
            } else {
                return false;
            }
        }

        titleView.setText("恭喜完成周阅读任务");
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Closing dismisses without claiming anything.
        if (v == closeButton) {
            trackButtonClick("关闭");
            dismiss();
        } else if (v == bottomButton) {
            // 普通领取
            trackButtonClick(bottomButton.getText().toString());
            receiveReward(false);
        } else if (v == topButton) {
            trackButtonClick(topButton.getText().toString());
            watchVideoForReward();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        // Listeners are attached in onCreate, so the buttons respond only once the dialog has been
        // shown.
        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        // 统计曝光
        trackPopupShow();
    }
}
