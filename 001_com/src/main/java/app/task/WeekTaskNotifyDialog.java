/*
 * Shows a timed notification dialog for a weekly task, filled from the task's "ext" JSON, and
 * routes a tap either to an activity URL or to a main-page tab. bindData fills the view and stores
 * the data that the tracking methods read. show and onDismiss set and clear the shared
 * GlobalFieldRely.isShowingGlobalDialog flag, and bindData refuses to bind while that flag is set.
 * Shows, clicks and drag dismissals are reported as analytics events carrying the title and the
 * position.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.CommonDbAdapter;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.NotifyDialogView;
import com.torbedor.iReader.ui.view.widget.dialog.NotifyDialog;

import org.json.JSONObject;

public class WeekTaskNotifyDialog extends NotifyDialog implements View.OnClickListener {
    /**
     * Prefix of the event key counted by hasReachedShowLimit; the position is appended, so each
     * position has its own limit.
     */
    public static final String SHOW_KEY_PREFIX = "week_task_notify_dialog_show_";
    private NotifyDialogView dialogView;
    private JSONObject taskData;

    /**
     * Slot of the dialog, set by bindData and sent in tracking both as a number and as a suffix
     * after showName.
     */
    private int position;

    public WeekTaskNotifyDialog(@NonNull Activity context) {
        super(context);
        initView(context);
    }

    /**
     * 渠道124002的，5分钟内只能出现2次
     * 其它的本周只能出现1次
     */
    public static boolean hasReachedShowLimit(int position) {
        if ("124002".equals(Device.CHANNEL_ID)) {
            // The window reaches 5 * 60 * 1000 = 300000 ms back from
            // Util.getServerTimeOrPhoneTime(), so a third showing within five minutes is refused.
            long count = CommonDbAdapter.getInstance().countEventsSince(SHOW_KEY_PREFIX + position, Util.getServerTimeOrPhoneTime() - 5 * 60 * 1000);
            return count >= 2;
        } else {
            long count = CommonDbAdapter.getInstance().countEventsThisWeek(SHOW_KEY_PREFIX + position);
            return count >= 1;
        }
    }

    /**
     * A negative index from parseTabIndex, or no current activity, makes the tap do nothing beyond
     * the dismiss in onClick.
     */
    private void jumpToTab(String url) {
        int tabIndex = MineRely.parseTabIndex(url);
        if (tabIndex >= 0 && PluginRely.getCurrActivity() != null) {
            PluginRely.jumpToMainPage(PluginRely.getCurrActivity(), tabIndex);
        }
    }

    /**
     * The whole view is the click target, and its close control also reports to this dialog; the
     * dialog sits 10 dp plus the status bar height below the top.
     */
    private void initView(Context context) {
        NotifyDialogView dialogView = new NotifyDialogView(context);
        dialogView.bindClose(true, this);
        dialogView.setOnClickListener(this);
        this.setContentView(dialogView);
        this.dialogView = dialogView;
        setDuration(6000);
        int top = PluginRely.getStatusBarHeight() + Util.dipToPixel(context, 10);
        setOffset(top);
    }

    /**
     * The "newActivity" flag travels in the bundle passed to startActivityOrFragment.
     */
    private void jumpToActivity(String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), url, bundle);
    }

    /**
     * Returns false, leaving the view unfilled, while another global dialog is showing, when
     * taskData is null, or when it has no "ext" object. position and taskData are stored before
     * the ext check. A missing title, desc or btn binds as an empty string, because optString
     * defaults to "".
     */
    public boolean bindData(int position, JSONObject taskData) {
        if (GlobalFieldRely.isShowingGlobalDialog) {
            return false;
        }
        if (taskData == null) {
            return false;
        }
        this.position = position;
        this.taskData = taskData;
        JSONObject ext = taskData.optJSONObject("ext");
        if (ext == null) {
            return false;
        }
        String title = ext.optString("title");
        String desc = ext.optString("desc");
        String btn = ext.optString("btn");
        dialogView.bindTitle(title);
        dialogView.bindDesc(desc);
        dialogView.bindBtn(btn, null);
        return true;

    }

    /**
     * Quick repeat taps are ignored. A tap on the body follows jumpType 1 to an activity and
     * jumpType 2 to a tab; any other value only dismisses, and the click is tracked as the jump
     * button. The close view dismisses and tracks a close. Every exit path calls trackViewOnClick.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == dialogView) {
            JSONObject ext = taskData.optJSONObject("ext");
            if (ext == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            int jumpType = ext.optInt("jumpType");
            if (jumpType == 1) {
                String jumpUrl = ext.optString("jumpUrl");
                jumpToActivity(jumpUrl);
            } else if (jumpType == 2) {
                String jumpUrl = ext.optString("jumpUrl");
                jumpToTab(jumpUrl);
            }
            dismiss();
            trackClick("跳转按钮");
        } else if (v == dialogView.getCloseView()) {

            dismiss();
            trackClick("点击关闭");

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Clears the global flag, so the next bindData can succeed.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        GlobalFieldRely.isShowingGlobalDialog = false;
    }

    /**
     * Drag dismissal is tracked with its own label, in addition to what the superclass does.
     */
    @Override
    public void onDragToDismiss(float offset) {
        super.onDragToDismiss(offset);
        trackClick("滑动关闭");
    }


    @Override
    public void show() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackShow();
    }

    /**
     * Sends a click_Item event whose position joins showName and position, so "task" and 2 give
     * "task_2", with the given label as the button; nothing is sent without taskData or ext.
     */
    public void trackClick(String click) {
        if (taskData == null) {
            return;
        }
        JSONObject ext = taskData.optJSONObject("ext");
        if (ext == null) {
            return;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("block", "item");
            obj.put("position", taskData.optString("showName") + "_" + position);
            obj.put("position_number", position);
            obj.put("content", ext.optString("title"));
            obj.put("button", click);
            MineRely.sensorsTrack("click_Item", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as trackClick but without a button, sent as get_Item when the dialog shows.
     */
    public void trackShow() {
        if (taskData == null) {
            return;
        }
        JSONObject ext = taskData.optJSONObject("ext");
        if (ext == null) {
            return;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("block", "item");
            obj.put("position", taskData.optString("showName") + "_" + position);
            obj.put("position_number", position);
            obj.put("content", ext.optString("title"));
            MineRely.sensorsTrack("get_Item", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
