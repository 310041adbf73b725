/*
 * Shows a book red-envelope reward as an ad item on the reading page, as wide as the display and
 * 126 dp tall. getView inflates the envelope card once. A tap asks BookRewardTask to claim, and
 * the task calls back onClaimed, which restyles the card as claimed and opens a reward dialog. The
 * dialog shows the score. When a rewarded video is offered for the VIDEOREADHONGBAO slot, the user
 * can watch one, and the reward is then reported to the server through RewardVideoReporter. The
 * dialog field holds the open dialog so the buttons can dismiss it, and it is cleared on dismiss.
 */
package ad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.BookRewardTask;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import app.reading.net.RewardVideoReporter;

/**
 * Implements the claim callback so the task it wraps can notify this item through onClaimed.
 */
public class RedEnvelopeAd extends JNIAdItem implements BookRewardTask.TaskClaimCallback {
    private BookRewardTask task;
    private FrameLayout rootLayout;
    private View envelopeView;
    private View dividerView;
    private ImageView iconView;
    private TextView contentView;
    private TextView statusView;
    private TextView nameView;

    /**
     * Created on the first rewarded video and reused for later reports.
     */
    private RewardVideoReporter videoReporter;
    /**
     * The reward dialog while it is open. It is assigned right after show and reset to null by the
     * dismiss listener.
     */
    private AlertDialog dialog;

    public RedEnvelopeAd(BookRewardTask task) {
        this.task = task;
        adId = 1012;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(126));
    }

    /**
     * Inflates the envelope layout with 30 dp bottom padding and fills it from the task's source
     * and book type. applyNightMode needs the views looked up above, so it runs after them. The
     * status label is visible only for a claimed task.
     */
    private void initView(Context context) {
        int padding = Util.dipToPixel2(30);
        rootLayout = new FrameLayout(context);
        rootLayout.setPadding(0, 0, 0, padding);
        View.inflate(context, R.layout.read_chapter_red_envelope, rootLayout);
        envelopeView = rootLayout.findViewById(R.id.red_envelope);
        iconView = rootLayout.findViewById(R.id.red_envelope_icon);
        this.contentView = rootLayout.findViewById(R.id.red_envelope_txt);
        statusView = rootLayout.findViewById(R.id.red_envelope_status);
        nameView = rootLayout.findViewById(R.id.red_envelope_name);
        dividerView = rootLayout.findViewById(R.id.divide_line);

        this.contentView.setText(task.source);
        statusView.setVisibility(View.GONE);
        nameView.setText(task.bookType);

        boolean enableNight = PluginRely.getEnableNight();
        applyNightMode(enableNight);

        statusView.setVisibility(task.claimed ? View.VISIBLE : View.GONE);
        envelopeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Claiming is requested on every tap that passes the debounce, whether or not the
                // task is already claimed; the outcome is left to the task.
                task.claim(RedEnvelopeAd.this);
                try {
                    // The action event carries the book id and uses the task version as the
                    // chapter id. A JSON failure is swallowed so the click still completes and is
                    // tracked.
                    JSONObject data = new JSONObject();
                    data.put("item_id", task.bookId);
                    data.put("item_type", "book");
                    data.put("chapters_id", task.version);
                    data.put("Red_envelopes_action", "");
                    SensorsDataHelper.trackWithPageCheck("reading_Red_envelopes_action", data);
                } catch (Exception e) {

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 显示红包奖励弹框；
     * eventType:VIDEOREADHONGBAO
     * 可看视频时使用额外参数的"param_get_text"和"param_get_slaveMsg"设置标题和副标题
     */
    private void showVideoRewardDialog(BookRewardTask task) {
        // Without a current activity no dialog is shown. The layout variant follows night mode.
        Activity activity = PluginRely.getCurrActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
            View view = View.inflate(activity,
                    PluginRely.getEnableNight() ? R.layout.read_chapter_red_envelope_dialog_night : R.layout.read_chapter_red_envelope_dialog, null);

            TextView title = view.findViewById(R.id.red_envelope_title);
            TextView rewardNum = view.findViewById(R.id.red_envelope_reward_num);
            ImageView doubleReward = view.findViewById(R.id.red_envelope_double_reward);
            TextView rewardTxt = view.findViewById(R.id.red_envelope_double_reward_txt);
            TextView rewardTip = view.findViewById(R.id.red_envelope_double_reward_tip);
            View close = view.findViewById(R.id.dialog_close);
            title.setText(task.source);
            rewardNum.setText(String.valueOf(task.score));

            // The video entrance event is logged and the double-reward button is wired only when
            // the video helper allows a video for this slot. Otherwise the reward text gets a gold
            // icon and no click handler.
            if (VideoAdHelper.isShowVideo(VideoAdHelper.getVideoFreeType(), "VIDEOREADHONGBAO", 100)) {
                ADEvent.adEvent2VideoEntrance("VIDEOREADHONGBAO");
                Bundle bundle = VideoAdHelper.getVideoTextBundle(VideoAdHelper.getVideoFreeType(), "VIDEOREADHONGBAO", 100);
                // Texts from the helper's bundle override the layout; with no bundle a fixed tip
                // is used instead.
                if (bundle != null) {
                    rewardTxt.setText(bundle.getString("param_get_text"));
                    rewardTip.setText(bundle.getString("param_get_slaveMsg"));
                } else {
                    rewardTxt.setText("");
                    rewardTip.setText("看小视频翻倍领取红包");
                }
                doubleReward.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed first, and the video result arrives later through
                        // the callback below.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        VideoAdHelper.showVideoWithBookId(VideoAdHelper.getVideoFreeType(), "VIDEOREADHONGBAO", task.bookId, new Callback() {
                            @Override
                            public void onReply(Bundle bundle, Object... objects) {
                                // Only reward callbacks are handled. A missing bundle counts as
                                // not rewarded, with an empty setting id and no repeat reward.
                                if (VideoAdHelper.isRewardCallback(bundle)) {
                                    boolean isRewarded = bundle != null && bundle.getBoolean("reward_video_result");
                                    String videoSettingId = bundle != null ? bundle.getString("param_video_setting_id") : "";
                                    boolean isRewardAgain = bundle != null && bundle.getBoolean("param_reward_again");
                                    if (isRewarded) {
                                        if (videoReporter == null) {
                                            videoReporter = new RewardVideoReporter();
                                        }
                                        // Reads the item's current task rather than the dialog's
                                        // argument. A zero score or a zero task id is sent as an
                                        // empty string.
                                        BookRewardTask currentTask = RedEnvelopeAd.this.task;
                                        HttpChannel channel = videoReporter.reportRewardVideo(videoSettingId, "VIDEOREADHONGBAO",
                                                currentTask.score == 0 ? "" : String.valueOf(currentTask.score), currentTask.taskId != 0 ? String.valueOf(currentTask.taskId) : "", currentTask.bookId, isRewardAgain,
                                                new RewardVideoReporter.ReportCallback() {
                                                    @Override
                                                    public void onError(int code, String msg) {
                                                        PluginRely.hideProgressDialog();
                                                    }

                                                    @Override
                                                    public void onSuccess(VideoReportResponseBean responseBean) {
                                                        PluginRely.hideProgressDialog();
                                                        PluginRely.showToast("" + RedEnvelopeAd.this.task.score + "");
                                                    }
                                                });
                                        // A progress dialog appears only when a request channel
                                        // was returned, and cancelling it cancels that request.
                                        // Both success and error hide it, and success also toasts
                                        // the score.
                                        if (channel != null) {
                                            PluginRely.showProgressDialog("", new PluginRely.IPluginOnDialogEventListener() {
                                                @Override
                                                public void onCancel(Object o) {
                                                    channel.cancel();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        });
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                rewardTxt.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(PluginRely.getEnableNight()
                        ? R.drawable.ic_read_chapter_hongbao_dialog_gold_night : R.drawable.ic_read_chapter_hongbao_dialog_gold), null, null, null);
            }
            close.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            builder.setView(view);
            AlertDialog alertDialog = builder.create();

            // Touching outside or pressing back closes the dialog. Every dismissal clears the
            // field, so later button taps find no dialog to dismiss.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(true);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    RedEnvelopeAd.this.dialog = null;
                }
            });
            alertDialog.show();
            dialog = alertDialog;

            // The width is set after show so the window exists. It is 260/360 of the display
            // width, so 1080 px gives 780 px, and the height wraps the content.
            Window alertWindow = alertDialog.getWindow();
            if (alertWindow != null) {
                WindowManager.LayoutParams layoutParams = alertWindow.getAttributes();
                layoutParams.width = PluginRely.getDisplayWidth() * 260 / 360;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                alertWindow.setAttributes(layoutParams);
            }
        }
    }

    /**
     * Called by the task with the claimed task. It restyles the card, shows the status label and
     * opens the reward dialog for that task. It uses statusView directly, so the view must already
     * be built.
     */
    @Override
    public void onClaimed(BookRewardTask task) {
        applyNightMode(PluginRely.getEnableNight());
        statusView.setVisibility(View.VISIBLE);
        showVideoRewardDialog(task);
    }

    /**
     * Builds the view on the first call only. Later calls return the same instance and ignore the
     * passed context.
     */
    public View getView(Context context) {
        if (rootLayout == null) {
            initView(context);
        }
        return rootLayout;
    }

    /**
     * Callers pass the night-mode flag, so the true branch holds the night colours, which use much
     * lower alpha. Claimed and unclaimed states differ in icon alpha, text colours and background
     * fill. The status colour is set only for claimed tasks, and the divider depends only on the
     * mode. initView must have run first.
     */
    public void applyNightMode(boolean isDay) {
        if (isDay) {
            if (task.claimed) {
                iconView.setAlpha(0.05f);
                contentView.setTextColor(0x0DFFFFFF);
                statusView.setTextColor(0x0DFFFFFF);
                nameView.setTextColor(0x09FFFFFF);
                envelopeView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xFF1F1200));
            } else {
                iconView.setAlpha(0.12f);
                contentView.setTextColor(0x26FFFFFF);
                nameView.setTextColor(0x14FFFFFF);
                envelopeView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xFF331E00));
            }
            dividerView.setBackgroundColor(0x08FFFFFF);
        } else {
            if (task.claimed) {
                iconView.setAlpha(0.2f);
                contentView.setTextColor(0xB3FFFFFF);
                statusView.setTextColor(0xB3FFFFFF);
                nameView.setTextColor(0x80FFFFFF);
                envelopeView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xFFFFE2B8));
            } else {
                iconView.setAlpha(1f);
                contentView.setTextColor(0xE6FFFFFF);
                nameView.setTextColor(0xB3FFFFFF);
                envelopeView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xFFFF9600));
            }
            dividerView.setBackgroundColor(0x26FFFFFF);
        }
    }
}
