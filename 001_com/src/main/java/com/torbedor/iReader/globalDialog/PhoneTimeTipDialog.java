/*
 * Shows an alert that sends the user to the system date settings, gated by static flags and a
 * persisted "never show" preference. showIfNeeded resolves a fragment, falling back to the top
 * fragment of the current ActivityBase, and only when the main tab fragment is alone on its cover
 * stack hands showDialog to runOnMainThread. showDialog backs off while another global dialog is
 * showing or, on the shelf tab, while the global dialog manager shows or queues one. It then
 * inflates the layout, wires the checkbox, footer and dismiss listeners and shows the dialog.
 * Showing clears canShowTip, so later showIfNeeded calls do nothing until it is set true again.
 */
package com.torbedor.iReader.globalDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

import dialog.GlobalDialogManager;

/**
 * 手机时间设置异常提醒弹窗
 */
public class PhoneTimeTipDialog {

    /**
     * Set true right after the dialog is shown and back to false by the dismiss listener.
     */
    public static boolean isShowing = false;

    /**
     * Must be set true before showIfNeeded does anything; showDialog resets it after showing, so
     * one enabling yields at most one tip.
     */
    public static boolean canShowTip = false; // 开启允许展示的开关
    /**
     * Preference key written by the checkbox; while it holds true, showIfNeeded returns early on
     * every call, and unchecking the box stores false again.
     */
    public static final String NEVER_SHOW_KEY = "phone_time_tip_never";

    public static void showIfNeeded(BaseFragment fragment) {
        if (!canShowTip) {
            return;
        }
        boolean neverShow = SPHelperTemp.getInstance().getBoolean(NEVER_SHOW_KEY, false);
        if (neverShow) {
            return;
        }
        // With a null argument the top fragment of the current activity is used; if the activity
        // is not an ActivityBase or has no top fragment, nothing is shown.
        if (fragment == null) {
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activity = (ActivityBase) currActivity;
                fragment = activity.getCoverFragmentManager().getTopFragment();
            }
            if (fragment == null) {
                return;
            }
        }
        CoverFragmentManager coverFragmentManager = fragment.getCoverFragmentManager();
        if (coverFragmentManager == null) {
            return;
        }
        BaseFragment topFragment = coverFragmentManager.getTopFragment();
        // Only the bare main tab with no other fragment on the cover stack qualifies; showDialog
        // touches views, so it goes through runOnMainThread.
        if (topFragment instanceof MainTabFragment && coverFragmentManager.getFragmentCount() <= 1) {
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }
    }

    /**
     * Shares its fields with trackExpose; only cli_res_type differs, being "prompt_no", "set_time"
     * or "cancel" here.
     */
    private static void trackClick(String cli_res_type) {
        EventMapData data = new EventMapData();
        data.page_type = "window";
        data.cli_res_type = cli_res_type;
        data.block_type = "window";
        data.block_name = "修改时间弹窗";
        Util.clickEvent(data);
    }

    /**
     * Public, so a direct call skips the canShowTip, never-show and fragment checks of
     * showIfNeeded, but still yields to other dialogs.
     */
    public static void showDialog() {
        if (GlobalFieldRely.isShowingGlobalDialog) {
            return;
        }
        // On the shelf tab, dialogs the global manager is showing or waiting to show take
        // priority.
        if (MainTabConfig.isShelfTab() && (GlobalDialogManager.getInstance().isShowingDialog() || GlobalDialogManager.getInstance().isWaitingDialog())) {
            return;
        }
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        // For any other activity type nothing is shown and canShowTip stays true, so a later call
        // can still show the tip.
        if (activity instanceof ActivityBase) {
            ActivityBase act = (ActivityBase) activity;
            AlertDialogController controller = act.getAlertDialogController();
            ViewGroup group = (ViewGroup) LayoutInflater.from(act).inflate(R.layout.alert_phone_time_tip, null);
            Util.applyAlertDialogCenterMargin(group);
            CheckBox checkBox = (CheckBox) group.findViewById(R.id.delete_source_checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The choice is stored on every toggle, not on dismissal, so closing the
                    // dialog any way keeps it.
                    SPHelperTemp.getInstance().setBoolean(NEVER_SHOW_KEY, isChecked);
                    trackClick("prompt_no");
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
            IDefaultFooterListener listener = new IDefaultFooterListener() {
                @Override
                public void onEvent(int which, Object data) {
                    // 11: confirm button, 12: cancel button
                    if (which == 11) {
                        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        activity.startActivity(intent);
                        trackClick("set_time");
                    } else if (which == 12) {
                        trackClick("cancel");
                    }
                }
            };

            // Registered before showDialog so that any dismissal resets isShowing.
            controller.setDismissListener(new IDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog, Object data) {
                    isShowing = false;
                }
            });
            controller.setListenerResult(listener);

            controller.showDialog(activity, group, activity.getString(R.string.ask_tital), activity.getString(R.string.btn_cancel), activity.getString(R.string.phone_time_modify), true, false);
            // Flags and exposure tracking are updated only after showDialog returns.
            isShowing = true;
            canShowTip = false;
            trackExpose();
        }
    }

    /**
     * Reported through Util.showEvent rather than clickEvent, once per shown dialog.
     */
    private static void trackExpose() {
        EventMapData data = new EventMapData();
        data.page_type = "window";
        data.cli_res_type = "expose";
        data.block_type = "window";
        data.block_name = "修改时间弹窗";
        Util.showEvent(data);
    }
}
