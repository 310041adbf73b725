/*
 * Builds and drives the 30-day task card shown at a chapter's end. getView inflates the layout
 * once, setData stores the amounts, flags and url, and refresh re-renders the title and night-mode
 * alpha from those stored fields. isDataChanged lets a caller compare fresh task data with the
 * stored fields before calling setData and refresh. A tap records the click and opens the welfare
 * page, going through login first when the user is not logged in, while onItemShown reports an
 * exposure and raises the shared chapter-end exposure count.
 */
package ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 阅读章节尾部的30日任务视图
 */
public class ThirtyTaskChapterEndView {

    private FrameLayout rootLayout;
    private ViewGroup taskLayout;

    private TextView titleView;

    private boolean newUser;
    private float newUserCoin;
    private float newUserMonthCoin;
    private String url;

    private boolean rewarded;

    private Activity activity;

    private int itemId;
    private int itemPosition;

    private DecimalFormat amountFormat;

    /**
     * Inflates the card into a new FrameLayout; refresh has to come after the two findViewById
     * calls because applyNightMode reads taskLayout without a null check.
     */
    private void createView(Activity activity) {
        rootLayout = new FrameLayout(activity);
        View.inflate(activity, R.layout.layout_thirty_task_chapterend, rootLayout);

        taskLayout = rootLayout.findViewById(R.id.Id_thirty_task_layout);
        titleView = rootLayout.findViewById(R.id.Id_thirty_task_title);

        refresh();

        taskLayout.setOnClickListener(v -> onTaskClick(v));
    }

    private void trackEvent(String eventName) {
        // Events are sent only while the card is visible, and updateTitle is what makes it
        // visible. position_id is 1 for a new user and 2 otherwise, and content reflects whether
        // the reward was taken.
        if (taskLayout == null || taskLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("block", "Item");
            data.put("position", "30日任务章尾首日提现");
            data.put("position_id", newUser ? 1 : 2);
            data.put("content", rewarded ? "已领取" : "未领取");
            data.put("item_id", itemId);
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_event", "触发布点：" + eventName + "--》" + data.toString());
            }
            MineRely.sensorsTrack(eventName, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SensorsDataInstrumented
    private void onTaskClick(View v) {
        // Every exit path, including the quick-click and no-network early returns, ends with
        // trackViewOnClick, so the auto-tracker sees each tap even when nothing else happens.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (NetUtil2.isNetInvalid()) {
            APP.showToast(R.string.net_error_tips);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        trackClick();

        if (PluginRely.isLoginSuccess()) {
            openWelfarePage();
        } else {
            Bundle argsBundle = new Bundle();
            argsBundle.putString("loginTriggerPosition", "30日任务章尾");
            // The one-time coin amount goes into the login arguments only for new users, while the
            // monthly amount is always passed.
            if (newUser) {
                argsBundle.putFloat("newUser_red_envelope_coin", newUserCoin);
            }
            argsBundle.putFloat("newUser_red_envelope_month_coin", newUserMonthCoin);

            // The runnable handed to login calls openWelfarePage, so the logged-in and logged-out
            // branches aim at the same page.
            MineRely.login(APP.getCurrActivity(), argsBundle, new Runnable() {
                @Override
                public void run() {
                    openWelfarePage();
                }
            }, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void trackClick() {
        trackEvent("click_Item");
    }

    private void openWelfarePage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putString("event_parameter_page", "福利");

        String url = URL.URL_WELFARE_DEFAULT + "&" + MainTabConfig.getWelfareParam() + "&page_origin=reader";

        // Uses the activity stored by the latest getView call, which release sets to null.
        PageRouter.startPageInternal(true, activity, url, bundle,
                12296, true);
    }

    private void updateTitle() {
        if (taskLayout != null) {
            taskLayout.setVisibility(View.VISIBLE);

            StringBuilder sb = new StringBuilder();
            // Rewarded takes precedence over newUser: a rewarded new user sees the claimed text,
            // not the pending amount.
            if (rewarded) {
                sb.append("新人红包已领取");
            } else if (newUser) {
                if (amountFormat == null) {
                    // Created on first use and then reused; the pattern 0.# drops a zero fraction
                    // and keeps at most one decimal, so 5.0 shows as 5 and 1.5 as 1.5.
                    amountFormat = new DecimalFormat("0.#");
                }

                try {
                    sb.append("新用户")
                            .append(amountFormat.format(newUserCoin))
                            .append("元红包待领取");
                } catch (Exception e) {
                    // If formatting throws, the raw float is appended instead, so 5.0 would appear
                    // as 5.0.
                    sb.append("新用户")
                            .append(newUserCoin)
                            .append("元红包待领取");
                }
            } else {
                sb.append("恭喜发财，大吉大利");
            }

            titleView.setText(sb.toString());
        }
    }

    public View getView(Activity activity) {
        this.activity = activity;
        // The view is built only on the first call; later calls return the same layout but still
        // replace the stored activity.
        if (rootLayout == null) {
            createView(activity);
        }
        return rootLayout;
    }

    public boolean isDataChanged(ThirtyTaskData taskData) {
        // Null input counts as unchanged. Floats are compared exactly, and a null url in the new
        // data is never treated as a change.
        if (taskData != null) {
            if (taskData.amount != newUserCoin) {
                return true;
            }
            if (taskData.monthAmount != newUserMonthCoin) {
                return true;
            }
            if (taskData.isNewUser() != newUser) {
                return true;
            }
            if (taskData.url != null && !taskData.url.equals(this.url)) {
                return true;
            }
            if (taskData.isRewarded() != rewarded) {
                return true;
            }
        }
        return false;
    }

    public void release() {
        rootLayout = null;
        activity = null;
    }

    /**
     * The exposure event is skipped while the card is hidden, but the ReadTaskManager exposure
     * count is increased on every call.
     */
    public void onItemShown(int itemId, int itemPosition) {
        this.itemId = itemId;
        this.itemPosition = itemPosition;

        trackEvent("get_Item");

        ReadTaskManager.getInstance().increaseChapterEndExposeCount();
    }

    public void applyNightMode(boolean isNight) {
        // Alpha per state: at night 0.2 when rewarded and 0.55 when pending; by day 0.5 and 1.0.
        // taskLayout must already exist, so getView has to run first.
        if (isNight) {
            taskLayout.setAlpha(rewarded ? 0.2f : 0.55f);
        } else {
            taskLayout.setAlpha(rewarded ? 0.5f : 1.0f);
        }
    }

    /**
     * Only stores the values; nothing on screen changes until refresh is called.
     */
    public void setData(float amount, float monthAmount, String url, boolean newUser, boolean rewarded) {
        newUserCoin = amount;
        newUserMonthCoin = monthAmount;
        this.url = url;
        this.newUser = newUser;
        this.rewarded = rewarded;
    }

    public void refresh() {
        updateTitle();
        applyNightMode(PluginRely.getEnableNight());
    }

}
