/*
 * Prompts the user to turn on app notifications with a custom dialog, rate-limited by a show count
 * and a last-show time kept in SPHelper. showDialog returns early when notifications are already
 * on or canShowDialog refuses, and otherwise builds a themed AlertDialog whose confirm button
 * calls gotoSet. gotoSet either asks for POST_NOTIFICATIONS at runtime or opens the system
 * notification settings through actionToNotificationSetting. The dismiss listener increments the
 * shared counters, writes them back, and clears the global dialog flag that showDialog sets after
 * showing.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.ConstraintColor;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.View.box.NightShadowConstraintLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class NotificationRemindManager {
    private static final String TAG = "NotificationRemindManager";
    /**
     * Read once when the class loads; it stays in step with the preference because onDismiss
     * updates the field and the stored value together, as it does for mShowNum.
     */
    private static long mLastShowTime = SPHelper.getInstance().getLong("show_notification_dialog_date", 0);
    private static int mShowNum = SPHelper.getInstance().getInt("show_notification_dialog_num", 0);

    /**
     * Picks a settings intent by API level: Oreo and later use the package extra, Lollipop up to
     * Nougat pass app_package and app_uid extras, and anything older falls back to the app details
     * screen.
     */
    private static void actionToNotificationSetting(Context context) {
        Intent localIntent = new Intent();
        //直接跳转到应用通知设置的代码：
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK is needed because callers may pass a non-Activity context, and starting an
        // activity from such a context fails without it.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(localIntent);
    }

    /**
     * Checks run in order: no other bookshelf dialog is showing, the user has stored a preference,
     * the interval has elapsed, and the dialog has been shown fewer than three times.
     */
    private static boolean canShowDialog() {
        if (GlobalFieldRely.isShowingDialogOnBookshelf()) {
            return false;
        }
        if (!PluginRely.getSPBoolean("sp_key_user_has_set_preference", false)) {
            return false;
        }
        // The interval is in seconds, and 86400 is one day. It is scaled by 1000 for the
        // comparison, so a dialog closed at time t becomes eligible again at t + 86,400,000. One
        // channel id shortens this to five minutes.
        long interval = 86400;
        if ("124002".equals(Device.channelId)) {
            interval = 5 * 60;
        }
        if (Util.getServerTimeOrPhoneTime() - mLastShowTime < interval * 1000) {
            return false;
        }
        // mShowNum values 0, 1 and 2 pass. The count only grows in onDismiss, so after the third
        // dismissal the dialog never shows again.
        return mShowNum < 3 ? true : false;
    }

    public static void gotoSet(Context context) {
        // On Android T and later, with no current activity or with a rationale due, this opens the
        // settings screen. Otherwise it asks the system for the permission. If the permission is
        // already granted, nothing happens.
        if (Util.isOverAndroidT()) {
            Activity activity = APP.getCurrActivity();
            if (activity == null) {
                actionToNotificationSetting(context);
                return;
            }
            String perm = Manifest.permission.POST_NOTIFICATIONS;
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    actionToNotificationSetting(context);
                } else {
                    // 调系统申请
                    ActivityCompat.requestPermissions(APP.getCurrActivity(),
                            new String[]{perm},
                            100);
                }
            }
        } else {
            actionToNotificationSetting(context);
        }
    }

    /**
     * Returns true when the query throws, so showDialog then treats notifications as enabled and
     * skips the prompt.
     */
    public static boolean isNotificationEnabled(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    public static void showDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isNotificationEnabled(activity)) {//系统开关打开则不再弹框提示
            return;
        }
        if (!canShowDialog()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);

        // The cast assumes the inflated layout's root is a NightShadowConstraintLayout, which
        // provides the rounded corners set on the next line.
        NightShadowConstraintLayout rootView = (NightShadowConstraintLayout) View.inflate(activity, R.layout.notification_dialog_layout2, null);
        rootView.setCorners(Util.dipToPixel(APP.getResources(), 11), 15);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView content = (TextView) rootView.findViewById(R.id.content);
        TextView left = (TextView) rootView.findViewById(R.id.left);
        TextView right = (TextView) rootView.findViewById(R.id.right);
        View line1 = rootView.findViewById(R.id.line);
        View line2 = rootView.findViewById(R.id.line1);

        title.setTextColor(ConstraintColor.Companion.getText().getStrong());
        content.setTextColor(ConstraintColor.Companion.getText().getColor());
        left.setTextColor(ConstraintColor.Companion.getText().getColor());
        right.setTextColor(ConstraintColor.Companion.getAccent().getColor());

        line1.setBackgroundColor(ConstraintColor.Companion.getDivider().getColor());
        line2.setBackgroundColor(ConstraintColor.Companion.getDivider().getColor());

        builder.setView(rootView);
        final AlertDialog alertDialog = builder.create();
        // cancel() fires the cancel listener and then the dismiss listener, so declining still
        // counts as one show.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quick-click guard keeps repeated taps from launching settings or the
                // permission request twice.
                if (Util.inQuickClick()) {
                    return;
                }
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                gotoSet(activity);
                SensorsDataHelper.trackPushPopUp("立即开启");
            }
        });
        // Outside touches are ignored, but the dialog can still be cancelled with the back key,
        // which goes through the same cancel path.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This runs for both buttons and for back-cancel, so every close counts toward the
                // three-show cap and restarts the interval.
                mShowNum++;
                mLastShowTime = Util.getServerTimeOrPhoneTime();
                SPHelper.getInstance().setLong("show_notification_dialog_date", mLastShowTime);
                SPHelper.getInstance().setInt("show_notification_dialog_num", mShowNum);
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SensorsDataHelper.trackPushPopUp("取消");
            }
        });
        alertDialog.show();
        SensorsDataHelper.trackPushPopUp("曝光");
        // Window attributes are changed after show(). The width is 80 percent of the display, so a
        // 1080 px wide screen gives 864 px.
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.format = PixelFormat.TRANSLUCENT;

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = (int) (PluginRely.getDisplayWidth() * 0.8);
        alertDialog.getWindow().setAttributes(layoutParams);
        // This flag is set only after the dialog is showing and is cleared in onDismiss.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }
}
