/*
 * Builds and drives the inline chapter-end reading task card. createView inflates the layout once
 * per instance and binds the task's read times and coin amounts into the title and description. A
 * tap is debounced, checked for network and reported. It then either opens the welfare page or, if
 * the reward is not yet received, logs the user in and claims it through ReadTaskManager. A
 * successful claim sets received, redraws the card and shows a global dialog ad or a reward tip.
 * setBookChapter should follow createView, because events are sent only once the card exists and
 * is visible; release drops the view and activity.
 */
package ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ad.ui.RewardTipHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import app.gold.GoldChapterEndBean;

public class ChapterEndTaskView {

    public static final String LOG_TAG = "gold_recon_chapterEnd";
    private GoldChapterEndBean task;
    private FrameLayout rootLayout;
    private TextView titleView;
    private TextView descView;
    private TextView rightButton;
    /**
     * Whether this task's reward has been claimed. It switches the title string, button background
     * and card alpha, and decides whether a tap claims the reward or opens the welfare page.
     */
    private boolean received;
    /**
     * Host activity from the latest createView call, used for login, ad dialogs and navigation;
     * release clears it.
     */
    private Activity activity;
    private int bookId;
    private int chapterId;
    private ViewGroup taskLayout;

    public ChapterEndTaskView(GoldChapterEndBean task) {
        this.task = task;
        received = false;
    }

    /**
     * The view lookups must come before refreshText and applyNightMode, because both return early
     * while taskLayout or rightButton is still null.
     */
    private void initView(Context context) {
        rootLayout = new FrameLayout(context);
        View.inflate(context, R.layout.layout_read_duration_task, rootLayout);

        taskLayout = rootLayout.findViewById(R.id.Id_read_task_layout);
        titleView = rootLayout.findViewById(R.id.Id_read_task_title);
        descView = rootLayout.findViewById(R.id.Id_read_task_content);
        rightButton = rootLayout.findViewById(R.id.Id_read_task_right_button);

        refreshText();

        boolean enableNight = PluginRely.getEnableNight();
        applyNightMode(enableNight);

        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A repeated tap inside the quick-click window is ignored, but it is still passed
                // to the click tracker, as on every exit path.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (NetUtil2.isNetworkError()) {
                    APP.showToast(R.string.net_error_tips);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                reportClickItem();

                // In this test branch every tap opens the welfare page. Otherwise only a received
                // task does, and an unclaimed task is claimed once login succeeds.
                if (ABTestUtil.isKeyKNotExp()) {
                    openWelfarePage();
                } else {
                    if (received) {
                        openWelfarePage();
                    } else {
                        PluginRely.loginIfNeed(activity, new Runnable() {
                            @Override
                            public void run() {
                                requestReward();
                            }
                        });
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
    }

    /**
     * Sends an analytics event with the coin amount, the finish time rounded up by toMinutesCeil,
     * the book and chapter, and task_status 2 when nextReadDuration is above zero or 1 otherwise.
     * Nothing is sent unless the card exists, has a task and is visible, and JSON errors are only
     * printed.
     */
    private void reportEvent(String eventId) {
        if (taskLayout == null || task == null) {
            return;
        }
        if (taskLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "cointip");
            jsonObject.put("reward_type1", "");
            jsonObject.put("reward_amount1", task.finishGoldCount);
            jsonObject.put("content_number", task.toMinutesCeil(task.finishReadTime));
            jsonObject.put("book_id", bookId);
            jsonObject.put("", chapterId);
            jsonObject.put("task_status", task.nextReadDuration > 0 ? 2 : 1);
            if (PluginRely.isDebuggable()) {
                LOG.D("gold_recon", "" + eventId + "" + jsonObject.toString());
            }
            MineRely.sensorsTrack(eventId, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logInfo(String msg) {
        LOG.I(LOG_TAG, msg);
    }

    /**
     * 上报点击item事件
     */
    private void reportClickItem() {
        reportEvent("click_item");
    }

    /**
     * Makes the card visible and fills the title from the finish time and coin count. When
     * nextReadDuration exceeds finishReadTime the description shows the gap and the next coin
     * count; for example 30 and 10 pass 20 to toMinutesCeil. Otherwise a default line is shown.
     */
    private void refreshText() {
        if (taskLayout == null || task == null) {
            return;
        }
        taskLayout.setVisibility(View.VISIBLE);
        int titleRes = received ? R.string.read_task_chapter_end_title_received : R.string.read_task_chapter_end_title;
        Spanned title = Html.fromHtml(String.format(
                APP.getString(titleRes), task.toMinutesCeil(task.finishReadTime), task.finishGoldCount));
        titleView.setText(title);
        if (task.nextReadDuration - task.finishReadTime > 0) {
            Spanned desc = Html.fromHtml(String.format(APP.getString(R.string.read_task_chapter_end_desc),
                    task.toMinutesCeil(task.nextReadDuration - task.finishReadTime), task.nextGoldCount));
            descView.setText(desc);
        } else {
            descView.setText(APP.getString(R.string.read_task_chapter_end_desc_default));
        }
    }

    public GoldChapterEndBean getTask() {
        return task;
    }

    /**
     * Stores the activity on every call but builds the view only on the first, so later calls
     * return the same instance in its current state.
     */
    public View createView(Activity activity) {
        this.activity = activity;
        if (rootLayout == null) {
            initView(activity);
        }
        return rootLayout;
    }

    /**
     * Claims the reward, passing the task's title, subtitle, button text and URL. On success the
     * returned amount replaces finishGoldCount when the two differ, and the card is redrawn as
     * received. A global dialog ad is then shown if allowed, otherwise a reward tip with the
     * amount. On failure only a toast appears.
     */
    public void requestReward() {
        if (task == null) {
            logInfo("");
            return;
        }
        String title = task.getTitle();
        String subtitle = task.getSubtitle();
        String buttonText = task.getButtonText();
        String url = task.getUrl();
        ReadTaskManager.getInstance().receiveReward(title, subtitle, buttonText, url, new ReadTaskManager.RewardCallback() {
            @Override
            public void onReward(int reward) {
                if (task != null && task.finishGoldCount != reward) {
                    task.finishGoldCount = reward;
                }
                received = true;
                refresh();

                AdUtil.isCanShowGlobalDialogAd(activity, new AdUtil.GlobalDialogAdJudgeListener() {
                    @Override
                    public void judgeCanShow(boolean isCan, IAdView adView) {
                        if (isCan) {
                            AdUtil.showGlobalAdDialogAd(adView, activity, reward,
                                    "", null
                            );
                        } else {
                            RewardTipHelper.showRewardTip(activity, "" + reward);
                        }
                    }
                });

            }

            @Override
            public void onFailure() {
                PluginRely.showToast("领取失败，可以去福利页领取");
            }
        });
    }

    /**
     * 打开福利中心
     */
    public void openWelfarePage() {
        // Opens the page as a new activity; the URL adds a scroll target task type and the
        // main-tab welfare parameters.
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putString("event_parameter_page", "");

        String url = URL.URL_WELFARE_DEFAULT + "&scrollToViewTaskType=1006&" + MainTabConfig.getWelfareParam();
        PageRouter.startPageInternal(true, activity, url, bundle, 12296, true);
    }

    public boolean isReceived() {
        return received;
    }

    /**
     * Because rootLayout becomes null, a later createView builds a fresh view; task and received
     * are kept.
     */
    public void release() {
        rootLayout = null;
        activity = null;
    }

    /**
     * Stores the position for analytics and reports an exposure event, which is dropped if the
     * card is not built or not visible.
     */
    public void setBookChapter(int bookId, int chapter) {
        this.bookId = bookId;
        this.chapterId = chapter;
        reportEvent("get_item");
    }

    /**
     * In the test branch the alpha depends on both night mode and claim state: at night 0.2 if
     * received and 0.55 if not, by day 0.5 and 1. Otherwise only night mode decides it, 0.55 or 1.
     * The button background is always rebuilt, with a more transparent fill once received.
     */
    public void applyNightMode(boolean enable) {
        if (taskLayout == null || rightButton == null) {
            return;
        }
        if(ABTestUtil.isKeyKNotExp()){
            rightButton.setText(received ? "" : "");
            if (enable) {
                taskLayout.setAlpha(received ? 0.2f : 0.55f);
            } else {
                taskLayout.setAlpha(received ? 0.5f : 1);
            }
        } else {
            rightButton.setText(received ? "" : "");
            taskLayout.setAlpha(enable ? 0.55f : 1);
        }

        rightButton.setBackground(
                Util.getShapeRoundBg(0, 0,
                        Util.dipToPixel2(15), received ? 0x99FFFFFF : 0xffffffff));
    }

    /**
     * Replaces task and state without redrawing; call refresh afterwards to show them.
     */
    public void setTask(GoldChapterEndBean task, boolean received) {
        this.task = task;
        this.received = received;
    }

    /**
     * Text first, because refreshText makes the card visible; then styling for the current
     * night-mode setting.
     */
    public void refresh() {
        refreshText();
        boolean isDay = PluginRely.getEnableNight();
        applyNightMode(isDay);
    }
}
