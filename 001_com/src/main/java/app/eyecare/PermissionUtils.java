/*
 * Wraps Android runtime permission checks and requests, special-access settings screens and the
 * explanatory UI shown around them. A request goes through requestPermissions, which drops
 * permissions already granted, takes an increasing request code, stores the caller's
 * PermissionCallback in pendingCallbacks and starts PermissionActivity; onRequestPermissionsResult
 * later resolves that code and hands one granted flag to the stored callback. The check helpers
 * build on this: when access is held they run a success Runnable at once, otherwise they request
 * it and, on denial, show a settings dialog whose button events lead to further Runnables and
 * analytics events. Every dialog here goes through the static dialogController, and the hint
 * banners are kept in contentAnnounceView and parentAnnounceView, which are added and removed
 * through Runnables posted to the main handler. On Android R and later several storage paths check
 * all-files access instead of the runtime storage permission.
 */
package app.eyecare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.PermissionActivity;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 权限请求, 权限申请相关工具类。
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtils {

    /**
     * Permission name strings used with checkSelfPermission and in request arrays;
     * showPermissionRationaleDialog compares incoming names with the storage and phone-state
     * constants to decide which explanation rows to add.
     */
    public static final String READ_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String CAMERA_PERMISSION = "android.permission.CAMERA";
    public static final String READ_PHONE_STATE_PERMISSION = "android.permission.READ_PHONE_STATE";
    private static final String READ_CALENDAR_PERMISSION = "android.permission.READ_CALENDAR";
    private static final String WRITE_CALENDAR_PERMISSION = "android.permission.WRITE_CALENDAR";
    private static final String READ_MEDIA_IMAGES_PERMISSION = "android.permission.READ_MEDIA_IMAGES";
    public static final String REQUEST_INSTALL_PACKAGES_PERMISSION = "android.permission.REQUEST_INSTALL_PACKAGES";

    public static final String[] CALENDAR_PERMISSIONS = new String[]{READ_CALENDAR_PERMISSION, WRITE_CALENDAR_PERMISSION};
    /**
     * A request with this empty array counts as nothing to ask for, so requestPermissions reports
     * true at once without any UI.
     */
    public static final String[] NO_PERMISSIONS = new String[0];
    public static final String[] PHONE_STATE_PERMISSIONS = new String[]{READ_PHONE_STATE_PERMISSION};
    /**
     * Shared zero-length result returned by filterDeniedPermissions and findDeniedPermissions, so
     * those methods return an empty array rather than null on their early exits.
     */
    private static final String[] EMPTY_PERMISSIONS = new String[0];
    private static final String LOG_TAG = "PermissionUtils";

    //权限回调map
    private static final SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>();
    //系统会返回我们的请求码 用于回调时我们分辨是哪个权限申请的返回 通过这个变量自增长
    private static int requestCodeCounter = 0;
    /**
     * Preference keys whose values are System.currentTimeMillis() stamps, written by
     * saveDisagreeTime and read by isPermissionPromptExpired.
     */
    public static final String CUSTOM_PERMISSION_DAY_TIME_KEY = "custom_permission_day_time";
    public static final String DISAGREE_PERMISSION_TIME_KEY = "disagree_permission_time";
    public static final String DISAGREE_PHONE_STATE_TIME_KEY = "disagree_phone_state_time";
    /**
     * Banner inflated by showAnnounceView and attached to an activity's content; set back to null
     * on window detach or by removeContentAnnounceView.
     */
    public static View contentAnnounceView;
    /**
     * Banner added by showAnnounceViewIn to a caller-supplied parent; each new call removes the
     * previous one before creating its own.
     */
    public static View parentAnnounceView;
    /**
     * One controller for all dialogs in this class; each dismiss listener sets it back to null so
     * the next show call builds a fresh controller, and isDialogShowing reads its state.
     */
    private static AlertDialogController dialogController;
    /**
     * Fallback used by requestPermissions when the caller passes a null callback; it does nothing
     * on a grant and acts only when the result is false.
     */
    private static PermissionCallback defaultCallback = new PermissionCallback() {
        @Override
        public void onResult(boolean granted) {
            if (!granted) {
                showPermissionDialog(filterDeniedPermissions(NO_PERMISSIONS));
            }
        }
    };

    /**
     * Private constructor: the class is used only through its static members.
     */
    private PermissionUtils() {
    }

    /**
     * 是否所有权限都通过，true：是，false：否
     *
     * @param neededPermissions 所申请的权限数组
     * @return
     */
    public static boolean areAllPermissionsGranted(String[] neededPermissions) {
        // filterDeniedPermissions returns an empty array below Android M or for empty input, so
        // for example a null array yields true here.
        String[] notGranted = filterDeniedPermissions(neededPermissions);
        return notGranted == null || notGranted.length == 0;
    }

    /**
     * 授权弹窗是否正在展示
     *
     * @return
     */
    public static boolean isDialogShowing() {
        return dialogController != null && dialogController.isShowing();
    }

    /**
     * 是否是空权限数组
     *
     * @param permissions
     * @return
     */
    public static boolean isEmptyPermissionArray(String[] permissions) {
        // Null and zero-length arrays count as empty without looking at entries.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        // An array is non-empty only if at least one entry is a non-null, non-blank string; {null,
        // ""} yields true, while {"", CAMERA_PERMISSION} yields false on its second entry.
        for (String permission : permissions) {
            if (permission != null && !"".equals(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否支持运行时权限
     *
     * @return
     */
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 是否已过期
     */
    public static boolean isPermissionPromptExpired(String promptTime) {
        // A missing key reads as 0, which is treated as expired, so a prompt never recorded counts
        // as allowed again.
        long disaTime = SPHelper.getInstance().getLong(promptTime, 0L);
        if (disaTime <= 0) return true;
        // The window is 2 * 24 * 3600 * 1000 = 172,800,000 ms; a stamp one day old gives
        // 86,400,000 and is not expired, while one three days old gives 259,200,000 and is.
        return System.currentTimeMillis() - disaTime >= 2 * 24 * 3600 * 1000L;
    }

    /**
     * 打开设置，设置界面可答应相关权限
     */
    public static void openOverlaySettings() {
        // Any exception, such as no activity able to handle the intent, is logged and swallowed,
        // so the caller gets no failure signal.
        try {
            Intent overlay = new Intent();
            overlay.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // The "package:" URI points the settings screen at this app's own entry.
            Uri uri = Uri.parse("package:" + APP.getPackageName());
            overlay.setData(uri);
            APP.startActivity(overlay);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 打开 请求修改系统设置权限页
     */
    public static void openWriteSettingsPage() {
        // Same pattern as openOverlaySettings, with the write-settings action; failures are only
        // logged.
        try {
            Intent write = new Intent();
            write.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            Uri uri = Uri.parse("package:" + APP.getPackageName());
            write.setData(uri);
            APP.startActivity(write);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 权限申请回调
     * @param requestCode
     * @param grantResults
     */
    public static synchronized void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Computed before the lookup: a null array or any non-granted entry gives false, while an
        // empty array gives true.
        boolean granted = allGranted(grantResults);
        PermissionCallback callback;

        synchronized (PermissionUtils.class) {
            final SparseArray<PermissionCallback> pending = pendingCallbacks;
            // Get and remove happen under the class lock, so each request code delivers at most
            // once; an unknown or already removed code yields null, which notifyCallback ignores.
            callback = pending.get(requestCode);
            pending.remove(requestCode);
        }

        // The callback runs after the lock is released, on the thread that delivered the result.
        notifyCallback(callback, granted);
    }

    /**
     * 点击拒绝权限弹窗，记录拒绝时间
     */
    public static void saveDisagreeTime(String key) {
        // The stamp is later compared against the 48-hour window in isPermissionPromptExpired.
        SPHelper.getInstance().setLong(key, System.currentTimeMillis());
    }

    /**
     * 移除页面内的权限说明提示
     */
    public static void removeContentAnnounceView() {
        // Skips posting when nothing is shown; the posted Runnable checks the field again because
        // it may change before the Runnable runs.
        if (contentAnnounceView == null) {
            return;
        }
        // View removal is posted to the main handler so it happens on the thread that owns the
        // view hierarchy.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (contentAnnounceView != null) {
                    removeView(contentAnnounceView);
                }
                // Cleared after removal so later calls find nothing left to remove.
                contentAnnounceView = null;
            }
        });
    }

    /**
     * Dropping the entry means a later onRequestPermissionsResult for this code finds no callback
     * and does nothing.
     */
    public static synchronized void removePendingCallback(int requestCode) {
        final SparseArray<PermissionCallback> pending = pendingCallbacks;
        pending.remove(requestCode);
    }

    /**
     * 移除提示
     */
    public static void removeParentAnnounceView() {
        // Same pattern as removeContentAnnounceView, for the banner added by showAnnounceViewIn.
        if (parentAnnounceView == null) {
            return;
        }
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (parentAnnounceView != null) {
                    removeView(parentAnnounceView);
                }
                parentAnnounceView = null;
            }
        });
    }

    /**
     * remove View
     */
    private static void removeViewFromParent(View view) {
        if (view == null) {
            return;
        }
        // A null parent means the view is already detached, so nothing happens; the cast assumes
        // any parent is a ViewGroup.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * run is called synchronously when the camera permission is held, otherwise later from the
     * callback only if the user grants it; on denial the camera settings dialog appears instead.
     */
    public static void requestCameraPermission(final Activity activity, final Runnable run) {
        //已经通过的 直接回调成功
        String[] cameras = {CAMERA_PERMISSION};
        String[] notGranted = filterDeniedPermissions(cameras);
        if (notGranted == null || notGranted.length <= 0) {
            // 已通过, 直接回调或返回
            if (run != null) {
                run.run();
            }
            return;
        }

        // The banner stays above the content while the system prompt is up; the callback removes
        // it in both outcomes.
        showAnnounceView(activity, "为了在更换图片时使用相机进行拍照并上传");
        // 动态申请，回调接口
        requestPermissions(
                cameras,
                0,
                new PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        removeContentAnnounceView();
                        // By the time this branch runs the banner removal has already been posted,
                        // so it disappears whether run executes or the settings dialog opens.
                        if (granted) {
                            // 申请相机通过, 回调处理
                            if (run != null) {
                                run.run();
                            }
                        } else {
                            // 未通过
                            showCameraSettingDialog();
                        }
                    }
                });
    }

    /**
     * 进入设置界面开启所有文件访问权限
     */
    public static void openAllFilesAccessSettings(Context context) {
        // Below Android R there is no such settings screen, so the method returns without starting
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        Uri uri = Uri.parse("package:" + APP.getAppContext().getPackageName());
        intent.setData(uri);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 权限申请，没有指定回调，使用默认回调
     *
     * @param permissions 所申请的权限数组
     * @param flag        申请标记
     * @param callback    结果回调
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static synchronized void requestPermissions(String[] permissions, int flag, PermissionCallback callback) {
        // A null callback is replaced by defaultCallback, so every path below has a handler to
        // notify.
        if (callback == null) {
            callback = defaultCallback;
        }
        // Below Android M, or with nothing to request, the callback gets true synchronously and no
        // activity is started.
        if (!isRuntimePermissionSupported() || isEmptyPermissionArray(permissions)) {
            notifyCallback(callback, true);
            return;
        }
        // Only permissions not yet granted are forwarded; {READ, WRITE} with READ already granted
        // becomes {WRITE}.
        String[] denided = filterDeniedPermissions(permissions);
        // 已全部授权，直接回调
        if (isEmptyPermissionArray(denided)) {
            notifyCallback(callback, true);
            return;
        }
        // The code is taken and the callback stored under the class lock so concurrent requests
        // get distinct codes: the first request uses 0, the next 1, and so on.
        int requestCode = 0;
        synchronized (PermissionUtils.class) {
            requestCode = requestCodeCounter++;
            pendingCallbacks.put(requestCode, callback);
        }
        // flag is forwarded unchanged; the result arrives later and is matched to the stored
        // callback by requestCode.
        PermissionActivity.startPermissionRequest(requestCode, flag, denided);
    }

    /**
     * 检测是否需要请求权限
     *
     * @param activity          当前依附的Activity
     * @param neededPermissions 所申请的权限数组
     * @param requestCode       请求时的申请码
     * @param requestFlag       请求标记
     * @return 是需要请求权限: true; 不需要请求权限: false
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] neededPermissions, int requestCode, int requestFlag) {
        // A null activity returns false and requests nothing.
        if (activity == null) {
            return false;
        }
        // Unlike requestPermissions, the array is not filtered, so already granted permissions are
        // asked again and the result goes to the activity's own onRequestPermissionsResult under
        // the given requestCode.
        boolean needRequest = !isEmptyPermissionArray(neededPermissions);
        if (needRequest) {
            showRationaleIfNeeded(activity, neededPermissions, requestFlag);
            activity.requestPermissions(neededPermissions, requestCode);
        }
        return needRequest;
    }

    public static void checkImageStoragePermission(final Activity activity, final Runnable run) {
        // On Android R and later this path relies only on all-files access and never requests the
        // runtime storage permission.
        if (Util.isAboveAndroidR()) {
            if (isAllFilesAccessGranted()){
                if (run != null) {
                    run.run();
                }
            }else {
                showSettingDialog(APP.getString(R.string.permission_setting), "用于导入书籍、上传头像与背景、反馈问题及保存分享图片",
                        R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventID, Object objValue) {
                        // Event 1 returns at once, event 11 opens the all-files access screen, and
                        // any other event does nothing here.
                        if (eventID == 1) {
                            return;
                        }
                        if (Boolean.valueOf(eventID == 11)) {
                            PermissionUtils.openAllFilesAccessSettings(APP.getAppContext());
                        }
                    }
                });
            }
            return;
        }
        // Below Android R only the write-storage permission is checked and requested.
        String[] storages = {WRITE_STORAGE_PERMISSION};
        String[] notGranted = filterDeniedPermissions(storages);
        if (notGranted == null || notGranted.length <= 0) {
            // 已通过, 直接回调或返回
            if (run != null) {
                run.run();
            }
            return;
        }

        // Banner text shown while the storage prompt is up; removed from the callback in both
        // outcomes.
        showAnnounceView(activity, "用于本地文件的导入与上传，包括图片，书籍，音频等文件");
        // 动态申请，回调接口
        requestPermissions(
                storages,
                0,
                new PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        removeContentAnnounceView();
                        // On denial showStorageSettingDialog explains the permissions that are
                        // still denied.
                        if (granted) {
                            // 申请通过, 回调处理
                            if (run != null) {
                                run.run();
                            }
                        } else {
                            // 未通过
                            showStorageSettingDialog();
                        }
                    }
                });
    }

    /**
     * check 权限, 是否需要再次传递(shouldShowRequestPermissionRationale)<br>
     * true: 需要; false: 不需要
     *
     * @param permissions 所申请的权限数组
     * @return
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        // Returns true at the first permission for which the system asks for a rationale; an empty
        // argument list returns false.
        for (String s : permissions) {
            if (activity.shouldShowRequestPermissionRationale(s)) {
                return true;
            }
        }
        return false;
    }

    public static void showAnnounceView(Activity activity, String message) {
        // Inflation and attachment run on the main handler; the banner is the display width minus
        // 40dp wide, 75dp from the top and centered horizontally.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                //设置提示语
                contentAnnounceView = View.inflate(APP.getAppContext(), R.layout.permission_announce, null);
                TextView text = (TextView) contentAnnounceView.findViewById(R.id.permission_text);
                text.setText(message);
                // 高度为默认
                ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(DeviceInfor.DisplayWidth() - Util.dipToPixel2(40), ViewGroup.LayoutParams.WRAP_CONTENT);
                ((FrameLayout.LayoutParams) param).topMargin = Util.dipToPixel2(75);
                ((FrameLayout.LayoutParams) param).gravity = Gravity.CENTER_HORIZONTAL;
                // The detach listener clears the field when the activity's views go away, so
                // removeContentAnnounceView then has nothing to do.
                contentAnnounceView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        contentAnnounceView = null;
                    }
                });
                // addContentView layers the banner over the activity's existing content instead of
                // replacing it.
                activity.addContentView(contentAnnounceView, param);
            }
        });
    }

    /**
     * 打开设置页
     *
     * @param context
     * @param packageName
     */
    public static void openAppDetailsSettings(Context context, String packageName) {
        //系统应用详情页
        Intent localIntent = new Intent();
        // From SDK 9 the standard application-details action is used with a package URI; NEW_TASK
        // is set so a non-activity context also works.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", packageName, null));
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (Build.VERSION.SDK_INT == 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("pkg", packageName);
        } else {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", packageName);
        }
        // Unlike openOverlaySettings, a failure to start the activity is not caught here.
        context.startActivity(localIntent);
    }

    public static void showCameraSettingDialog() {
        // Event 1 returns at once, event 11 opens the app details page for the current activity,
        // and any other event does nothing.
        showSettingDialog(APP.getString(R.string.permission_setting), APP.getString(R.string.zz_tip_msg_permission_request_camera),
                R.array.alert_btn_setting_permission, new IDefaultFooterListener() {

                    public void onEvent(int eventID, Object objValue) {
                        if (eventID == 1) {
                            return;
                        }
                        if (Boolean.valueOf(eventID == 11)) {
                            openAppDetailsSettings(APP.getCurrActivity(), APP.getPackageName());
                        }
                    }
                });
    }

    public static void showStorageSettingDialog() {
        // Passes the write-storage permission only if it is still denied; when it is granted the
        // filtered array is empty and the rationale dialog returns without showing.
        String[] permissions = new String[1];
        permissions[0] = WRITE_STORAGE_PERMISSION;
        showPermissionRationaleDialog(filterDeniedPermissions(permissions), null);
    }

    public static void showAnnounceViewIn(final ViewGroup parent, final String message) {
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The previous parent banner is removed first, so only one is tracked at a time.
                if (parentAnnounceView != null) {
                    BookSHUtil.removeFromParent(parentAnnounceView);
                }
                //设置提示语
                parentAnnounceView = View.inflate(APP.getAppContext(), R.layout.permission_announce, null);
                TextView text = (TextView) parentAnnounceView.findViewById(R.id.permission_text);
                text.setText(message);
                // Layout params must suit the parent: a RelativeLayout gets a CENTER_HORIZONTAL
                // rule, any other parent gets FrameLayout params with horizontal gravity, both
                // 40dp narrower than the display and 75dp from the top.
                if (parent instanceof RelativeLayout) {
                    // 高度为默认
                    ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(DeviceInfor.DisplayWidth() - Util.dipToPixel2(40), ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((RelativeLayout.LayoutParams) param).topMargin = Util.dipToPixel2(75);
                    ((RelativeLayout.LayoutParams) param).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    parent.addView(parentAnnounceView, param);
                } else {
                    ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(DeviceInfor.DisplayWidth() - Util.dipToPixel2(40), ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((FrameLayout.LayoutParams) param).topMargin = Util.dipToPixel2(75);
                    ((FrameLayout.LayoutParams) param).gravity = Gravity.CENTER_HORIZONTAL;
                    parent.addView(parentAnnounceView, param);
                }
            }
        });
    }

    /**
     * 权限申请结果 全通过
     *
     * @param grantResults 授权结果
     * @return
     */
    public static boolean allGranted(int[] grantResults) {
        // Null is treated as not granted, while an empty array passes because the loop never runs.
        if (grantResults == null) {
            return false;
        }

        for (int grantResult : grantResults) {
            // PERMISSION_GRANTED is 0 and a denial is -1, so {0, -1} returns false at the second
            // entry.
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Package-visible entry point to removeViewFromParent for other classes in this package.
     */
    static void removeView(View view) {
        removeViewFromParent(view);
    }

    /**
     * 权限申请
     *
     * @param permissions 所申请的权限数组
     */
    public static void showPermissionDialog(String[] permissions) {
        // Passes no Runnable, so the call always takes the dialog path.
        showPermissionRationaleDialog(permissions, null);
    }

    public static void showPermissionRationaleDialog(String[] permissions, final Runnable run) {
        // A non-null run short-circuits: it is executed and no dialog or analytics event follows.
        if (run != null) {
            run.run();
            return;
        }
        // No dialog when there is nothing to explain or no current activity to host it.
        if (permissions == null || permissions.length == 0 || APP.getCurrActivity() == null) {
            return;
        }
        if (dialogController == null) {
            dialogController = new AlertDialogController();
        }

        // While a dialog is showing, the call leaves it and its listener untouched, so repeated
        // calls show only one dialog.
        if (dialogController.isShowing()) {
            return;
        }
        dialogController.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventID, Object objValue) {
                // Only event 11 is handled: it opens the app details page and logs a click event
                // with tg "1" and pos "1".
                if (Boolean.valueOf(eventID == 11)) {
                    if (run != null) {
                        run.run();
                    } else {
                        openAppDetailsSettings(APP.getCurrActivity(), APP.getPackageName());
                        HashMap<String, String> parames = new HashMap<String, String>();
                        parames.put("tg", "1");// 点击
                        parames.put("pos", "1");// 位置编码
                        BEvent.event("usPe_popup_click", parames);
                    }
                }
            }
        });
        dialogController.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object objValue) {
                // Clearing the shared reference makes the next show call build a new controller.
                dialogController = null;
            }
        });
        String title = APP.getString(R.string.zz_dialog_permission_title);
        LinearLayout layout = new LinearLayout(APP.getAppContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Applies the alert dialog's centered margins to the content layout before rows are added.
        Util.applyAlertDialogCenterMargin(layout);


        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Intro row in translucent gray (alpha 0xA6); rows for specific permissions follow it.
        TextView textView = new TextView(APP.getAppContext());
        textView.setText(APP.getString(R.string.zz_tip_msg_permission_text));
        textView.setTextColor(0xA6222222);
        textView.setTextSize(16);

        layout.addView(textView, layoutParam);

        // Each storage permission adds an opaque near-black heading row and a gray detail row,
        // phone state does the same with its own strings, and any other permission adds nothing,
        // so a camera-only array shows just the intro.
        for (String permission : permissions) {
            if (READ_STORAGE_PERMISSION.equals(permission) || WRITE_STORAGE_PERMISSION.equals(permission)) {
                textView = new TextView(APP.getAppContext());
                textView.setText(APP.getString(R.string.zz_tip_msg_permission_sdcard));
                textView.setTextColor(0xFF101010);
                textView.setTextSize(16);

                layout.addView(textView, layoutParam);

                textView = new TextView(APP.getAppContext());
                textView.setText(APP.getString(R.string.zz_tip_msg_permission_sdcard1));
                textView.setTextColor(0xA6222222);
                textView.setTextSize(16);

                layout.addView(textView, layoutParam);
            } else if (READ_PHONE_STATE_PERMISSION.equals(permission)) {
                textView = new TextView(APP.getAppContext());
                textView.setText(APP.getString(R.string.zz_tip_msg_permission_phone));
                textView.setTextColor(0xFF101010);
                textView.setTextSize(16);

                layout.addView(textView, layoutParam);

                textView = new TextView(APP.getAppContext());
                textView.setText(APP.getString(R.string.zz_tip_msg_permission_phone1));
                textView.setTextColor(0xA6222222);
                textView.setTextSize(16);

                layout.addView(textView, layoutParam);
            }
        }

        // The confirm label depends on run, and the cancel label comes from the shared cancel
        // string.
        String sure = APP.getString(run != null ? R.string.dialog_i_know : R.string.dialog_forward_start);
        String failure = APP.getString(R.string.cancel);
        // Cancel text is passed before confirm text, and both trailing flags are false.
        dialogController.showDialog(APP.getCurrActivity(), layout, title, failure, sure, false, false);
        // A display event with pos "1" is logged each time the dialog is shown.
        HashMap<String, String> parames = new HashMap<String, String>();
        parames.put("pos", "1");// 位置编码
        BEvent.event("usPe_popup", parames);
    }

    public static void showDefaultPermissionDialog(String title, String message, IDefaultFooterListener listener) {
        // Unlike showPermissionRationaleDialog there is no isShowing check: the listener on the
        // shared controller is replaced and the dialog shown again.
        if (APP.getCurrActivity() == null) {
            return;
        }
        if (dialogController == null) {
            dialogController = new AlertDialogController();
        }
        dialogController.setListenerResult(listener);
        dialogController.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object objValue) {
                dialogController = null;
            }
        });
        // Button labels come from the alert_btn_setting_permission array resource, and the
        // trailing flag is true.
        dialogController.showDefaultDialog(APP.getCurrActivity(), title, message, R.array.alert_btn_setting_permission, true);
    }

    public static void showSettingDialog(String title, String message, int id, IDefaultFooterListener listener) {
        // id is the array resource holding the button labels; the caller's listener receives the
        // button events.
        if (APP.getCurrActivity() == null) {
            return;
        }
        if (dialogController == null) {
            dialogController = new AlertDialogController();
        }
        dialogController.setListenerResult(listener);
        dialogController.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object objValue) {
                dialogController = null;
            }
        });
        dialogController.showDialog(APP.getCurrActivity(), message, title, id);
    }

    private static void notifyCallback(PermissionCallback callback, boolean granted) {

        // A null callback is ignored, so results for removed or unknown request codes are dropped.
        if (callback != null) {
            callback.onResult(granted);
        }
    }

    public static boolean isEnabled() {
        // Returns a fixed true without checking any state.
        return true;
    }

    public static boolean canDrawOverlays() {
        // Below Android M overlay drawing needs no grant, so true is returned.
        if (!isRuntimePermissionSupported()) {
            return true;
        }
        // Needs a current activity as context; without one the answer is false even if the grant
        // exists.
        return APP.getCurrActivity() != null && Settings.canDrawOverlays(APP.getCurrActivity());
    }

    /**
     * 判断是否有权限修改系统设置
     *
     * @return 返回true: 有权限修改系统设置;否则无权限
     */
    public static boolean canWriteSettings(Context context) {
        if (!isRuntimePermissionSupported()) {
            return true;
        }
        // A null context returns false; otherwise the system setting decides.
        return context != null && Settings.System.canWrite(context);
    }

    /**
     * 照相机权限检查
     *
     * @param run
     * @return
     */
    public static boolean checkCameraPermissionDefault(Runnable run) {
        // An empty pos makes getPermissionPosCode supply the camera code for analytics.
        return checkCameraPermission("", run);
    }

    /**
     * 照相机权限检查
     *
     * @param pos 位置编码
     * @param run
     * @return
     */
    public static boolean checkCameraPermission(final String pos, Runnable run) {
        return checkPermissionWithDialog(pos, CAMERA_PERMISSION,
                APP.getString(R.string.zz_tip_msg_permission_request_camera), run);
    }

    /**
     * @return 是否有所有文件访问权限
     */
    public static boolean isAllFilesAccessGranted() {
        // Below Android R this is always false, so callers there must rely on the runtime storage
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return false;
    }

    /**
     * 是否已通过权限检测
     *
     * @param permission
     * @return
     */
    public static boolean isPermissionGranted(String permission) {
        if (!isRuntimePermissionSupported()) {
            return true;
        }
        // A null or empty permission counts as granted; the check uses the application context.
        if (!TextUtils.isEmpty(permission) && APP.getAppContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * 拒绝的权限列表
     *
     * @param neededPermissions 请求权限列表
     * @return
     */
    public static String[] filterDeniedPermissions(String[] neededPermissions) {
        // Below Android M every permission counts as granted, so the result is empty.
        if (!isRuntimePermissionSupported() || isEmptyPermissionArray(neededPermissions)) {
            return EMPTY_PERMISSIONS;
        }

        List<String> denied = new ArrayList<String>();
        // Denied entries keep their input order, and duplicates stay duplicated.
        for (String per : neededPermissions) {
            if (!isPermissionGranted(per)) {
                denied.add(per);
            }
        }
        return denied.toArray(new String[denied.size()]);
    }

    /**
     * 权限检测
     *
     * @param permission 所请求的权限字符串
     * @param message    所申请的权限
     * @param run        回调
     * @return
     */
    public static boolean checkPermission(String permission, String message, Runnable run) {
        // Same as checkPermissionWithDialog with an empty pos.
        return checkPermissionWithDialog("", permission, message, run);
    }

    /**
     * @param pos        位置编码
     * @param permission 请求的权限
     * @param message    拒绝后提示语
     * @param run        成功的回调
     * @return
     */
    public static boolean checkPermissionWithDialog(final String pos, String permission, final String message, final Runnable run) {
        // run1 opens the app details page and logs a click with tg "1", run2 logs tg "0", and no
        // beforeShowSettingDialog step is passed.
        return checkPermissionWithSettingDialog(pos, permission, message, run, null, new Runnable() {
            @Override
            public void run() {
                PermissionUtils.openAppDetailsSettings(APP.getCurrActivity(), APP.getPackageName());
                HashMap<String, String> parames = new HashMap<String, String>();
                parames.put("tg", "1");// 点击
                // The caller's pos wins; if it is empty the permission-based code is used, which
                // is empty for everything but the camera.
                parames.put("pos", TextUtils.isEmpty(pos) ? getPermissionPosCode(permission) : pos);
                BEvent.event("usPe_popup_click", parames);
            }
        }, new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> parames = new HashMap<String, String>();
                parames.put("tg", "0");// 点击
                parames.put("pos", TextUtils.isEmpty(pos) ? getPermissionPosCode(permission) : pos);
                BEvent.event("usPe_popup_click", parames);
            }
        });
    }

    /**
     * @param pos                      埋点参数
     * @param permission               请求的权限
     * @param message                  提示语
     * @param run                      成功的回调
     * @param beforeShowSettingDialog  拒绝后弹出设置弹窗时执行的回调
     * @param run1                     继续执行的回调
     * @param run2                     取消执行的回调
     * @return
     */
    public static boolean checkPermissionWithSettingDialog(final String pos, String permission, final String message, final Runnable run, final Runnable beforeShowSettingDialog, final Runnable run1, final Runnable run2) {
        // true only when already granted, with run executed synchronously; false means a request
        // is pending and the outcome comes through the callbacks.
        if (isPermissionGranted(permission)) {
            if (run != null) {
                run.run();
            }
            return true;
        }

        // The request uses flag 0 and goes through requestPermissions, so the result comes back
        // via pendingCallbacks.
        requestPermissions(
                new String[]{permission},
                0,
                new PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            if (run != null) {
                                run.run();
                            }
                        } else {
                            // On denial the settings dialog is shown every time; no prompt-expiry
                            // stamp is consulted.
                            showSettingDialog(APP.getString(R.string.permission_setting), message,
                                    R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                                        public void onEvent(int eventID, Object objValue) {
                                            // Event 1 does nothing, event 11 runs run1, and every
                                            // other event runs run2.
                                            if (eventID == 1) {
                                                return;
                                            }
                                            if (Boolean.valueOf(eventID == 11)) {
                                                if (run1 != null) {
                                                    run1.run();
                                                }
                                            } else {
                                                if (run2 != null) {
                                                    run2.run();
                                                }
                                            }
                                        }
                                    });
                            // Runs after the show call returns, before the display event is
                            // logged.
                            if (beforeShowSettingDialog != null) {
                                beforeShowSettingDialog.run();
                            }

                            HashMap<String, String> parames = new HashMap<String, String>();
                            parames.put("pos", TextUtils.isEmpty(pos) ? getPermissionPosCode(permission) : pos);// 位置编码
                            BEvent.event("usPe_popup", parames);
                        }
                    }
                });
        return false;
    }

    /**
     * @param permissions      检测权限
     * @param message          拒绝后提示语
     * @param run              有权限回调
     * @param afterShowSetting 其中一个无权限回调
     * @param okRun            用户操作确定后回调
     * @param cancelRun        用户操作取消后回调
     * @return
     */
    public static boolean checkStoragePermissionForAction(final String[] permissions, final String message, final Runnable run, final Runnable afterShowSetting, final Runnable okRun, final Runnable cancelRun) {
        //是否完成授权
        if (!areAllPermissionsGranted(permissions)) {
            // Keyword matches in message choose the banner text; a message matching none shows no
            // banner, and on Android R and later the image-save and local-import keywords show
            // none.
            if (message != null) {
                if (message.contains("日历")) {
                    showAnnounceView(APP.getCurrActivity(), "用于每日签到的提醒，开启后每日将在固定时间提示领取相应奖励");
                } else if (message.contains("帮助反馈存储")) {
                    showAnnounceView(APP.getCurrActivity(), "用于导入书籍、上传头像与背景、反馈问题及保存分享图片");
                } else if (message.contains("图片保存") && !Util.isAboveAndroidR()) {
                    showAnnounceView(APP.getCurrActivity(), message);
                } else if (message.contains("本机导入") && !Util.isAboveAndroidR()) {
                    showAnnounceView(APP.getCurrActivity(), "用于导入书籍、上传头像与背景、反馈问题及保存分享图片");
                }
            }
            // On Android R and later, messages with the image-save or local-import keyword switch
            // to all-files access with no runtime request; run may execute here even though the
            // method still returns false.
            if (Util.isAboveAndroidR() && message != null && (message.contains("图片保存") || message.contains("本机导入"))) {
                if (isAllFilesAccessGranted()) {
                    //有完全文件权限 直接走
                    if (run != null) {
                        run.run();
                    }
                } else {
                    showSettingDialog(APP.getString(R.string.permission_setting), message,
                            R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                                @Override
                                public void onEvent(int eventID, Object objValue) {
                                    if (eventID == 1) {
                                        return;
                                    }
                                    // Event 11 opens the all-files access screen, and any event
                                    // other than 1 and 11 runs cancelRun.
                                    if (Boolean.valueOf(eventID == 11)) {
                                        PermissionUtils.openAllFilesAccessSettings(APP.getAppContext());
                                    } else if (!Boolean.valueOf(eventID == 11)) {
                                        //取消回调
                                        if (cancelRun != null) {
                                            cancelRun.run();
                                        }
                                    }
                                }
                            });

                }
            } else {
                // Otherwise the runtime permissions are requested; requestPermissions drops the
                // already granted ones itself.
                requestPermissions(
                        permissions,
                        0,
                        new PermissionCallback() {
                            @Override
                            public void onResult(boolean granted) {
                                // The banner is removed in both outcomes before anything else
                                // runs.
                                removeContentAnnounceView();
                                if (granted) {
                                    if (run != null) {
                                        run.run();
                                    }
                                } else {
                                    // Two keywords end a denial silently: no settings dialog
                                    // appears and afterShowSetting does not run.
                                    if (message != null) {
                                        if (message.contains("帮助反馈存储")) {
                                            return;
                                        }
                                        if (message.contains("保存图片储存")) {
                                            return;
                                        }
                                    }
                                    showSettingDialog(APP.getString(R.string.permission_setting), message,
                                            R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                                                public void onEvent(int eventID, Object objValue) {
                                                    if (eventID == 1) {
                                                        return;
                                                    }
                                                    // Event 11 runs okRun, any event other than 1 and 11
                                                    // runs cancelRun, and event 1 does nothing.
                                                    if (Boolean.valueOf(eventID == 11)) {
                                                        if (okRun != null) {
                                                            okRun.run();
                                                        }
                                                    } else if (!Boolean.valueOf(eventID == 11)) {
                                                        //取消回调
                                                        if (cancelRun != null) {
                                                            cancelRun.run();
                                                        }
                                                    }
                                                }
                                            });
                                    // Runs after the settings dialog's show call returns.
                                    if (afterShowSetting != null) {
                                        afterShowSetting.run();
                                    }
                                }
                            }
                        });
            }
            // false whenever any permission is missing, including the path where run already
            // executed because all-files access was held.
            return false;
        }

        // Everything granted: run executes synchronously and true is returned.
        if (run != null) {
            run.run();
        }
        return true;
    }

    /**
     * @param pos         位置编码
     * @param permission  请求的权限
     * @param message
     * @param run         用户同意的回调
     * @param cancellaton 用户拒绝的回调
     * @return
     */
    public static boolean checkPermissionWithCallbacks(final String pos, String permission, String message, final Runnable run, final Runnable cancellaton) {
        // Same shape as checkPermissionWithSettingDialog but with no settings dialog on denial.
        if (isPermissionGranted(permission)) {
            if (run != null) {
                run.run();
            }
            return true;
        }

        requestPermissions(
                new String[]{permission},
                0,
                new PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            if (run != null) {
                                run.run();
                            }
                        } else {
                            // On denial cancellation runs first, then a display event is logged
                            // with the caller's pos or the fallback code.
                            if (cancellaton != null) {
                                cancellaton.run();
                            }

                            HashMap<String, String> parames = new HashMap<String, String>();
                            parames.put("pos", TextUtils.isEmpty(pos) ? getPermissionPosCode(permission) : pos);// 位置编码
                            BEvent.event("usPe_popup", parames);
                        }
                    }
                });
        return false;
    }

    public static boolean checkOverlayPermission(Context context, final Runnable run, final Runnable cancellation) {
        // A null context returns false without prompting.
        if (context == null) {
            return false;
        }
        // Already allowed returns true without calling run, so callers must act on the return
        // value.
        if (canDrawOverlays()) {
            return true;
        }
        // The display event with pos "9" is logged before the dialog is shown.
        HashMap<String, String> parames = new HashMap<String, String>();
        parames.put("pos", "9");// 位置编码
        BEvent.event("usPe_popup", parames);

        PermissionUtils.showDefaultPermissionDialog(
                APP.getString(R.string.title_ask_permission_overlay),
                APP.getString(R.string.zz_tip_msg_permission_request_overlay),
                new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int eventID, Object objValue) {
                        // Event 1 runs only cancellation; event 11 opens the overlay settings,
                        // logs a click with tg "1" and then calls run straight away, before the
                        // user changes the setting; any other event logs tg "0" and runs
                        // cancellation.
                        if (Boolean.valueOf(eventID == 1)) {
                            if (cancellation != null) {
                                cancellation.run();
                            }
                        } else if (Boolean.valueOf(eventID == 11)) {
                            PermissionUtils.openOverlaySettings();
                            HashMap<String, String> parames = new HashMap<String, String>();
                            parames.put("tg", "1");// 点击
                            parames.put("pos", "9");// 位置编码
                            BEvent.event("usPe_popup_click", parames);
                            if (run != null) {
                                run.run();
                            }
                        } else {
                            HashMap<String, String> parames = new HashMap<String, String>();
                            parames.put("tg", "0");// 点击
                            parames.put("pos", "9");// 位置编码
                            BEvent.event("usPe_popup_click", parames);
                            if (cancellation != null) {
                                cancellation.run();
                            }
                        }
                    }
                });
        return false;
    }

    /**
     * 文件权限检查
     *
     * @param act
     * @return
     */
    public static boolean checkStoragePermission(Activity act) {
        // Passes true so that on Android R and later the all-files access check applies.
        return checkStorageAccess(act, true);
    }

    public static boolean checkStorageAccess(Activity act, boolean needExecuteIfSDK30) {
        // With the flag false, devices on Android R and later also fall through to the runtime
        // write-storage check.
        if (needExecuteIfSDK30 && Util.isAboveAndroidR()) {
            if (isAllFilesAccessGranted()) {
                return true;
            } else {
                PermissionUtils.showSettingDialog(APP.getString(R.string.permission_setting), APP.getString(R.string.zz_tip_msg_permission_sdcard1),
                        R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int eventID, Object objValue) {
                                // Event 1 returns at once, event 11 opens the all-files access
                                // screen, and other events do nothing.
                                if (eventID == 1) {
                                    return;
                                }
                                if (Boolean.valueOf(eventID == 11)) {
                                    PermissionUtils.openAllFilesAccessSettings(APP.getAppContext());
                                }
                            }
                        });
                return false;
            }
        }

        String[] storagePermission = {WRITE_STORAGE_PERMISSION};
        String[] notGranted = PermissionUtils.filterDeniedPermissions(storagePermission);
        if ((notGranted != null && notGranted.length > 0)) {
            // A false rationale covers both a permission never asked and one denied with "don't
            // ask again", and in that case the explanation dialog is shown; when it is true the
            // permission is requested directly with request code 0, outside pendingCallbacks.
            if (!PermissionUtils.shouldShowRationale(act, storagePermission)) {
                PermissionUtils.showPermissionDialog(PermissionUtils.filterDeniedPermissions(storagePermission));
            } else {
                act.requestPermissions(
                        storagePermission,
                        0);
            }

            // false in both branches; the caller has to check again after the user responds.
            return false;
        }

        return true;
    }

    private static void showRationaleIfNeeded(Activity activity, String[] neededPermissions, int requestFlag) {
        if (requestFlag != 0) {

            for (String perm : neededPermissions) {
                if (activity.shouldShowRequestPermissionRationale(perm)) {
                    break;
                }
            }
        }
    }

    public static String[] findDeniedPermissions(Activity activity, String[] neededPermissions) {
        // A null activity, a version below Android M or an empty array all yield the shared empty
        // array.
        if (!isRuntimePermissionSupported() || isEmptyPermissionArray(neededPermissions) || activity == null) {
            return EMPTY_PERMISSIONS;
        }

        List<String> denied = new ArrayList<String>();
        for (String per : neededPermissions) {
            // Logs both values for each permission before the test, so each system call is made
            // twice.
            LOG.I("findDeniedPermissions", "findDeniedPermissions permission:" + activity.checkSelfPermission(per) + " shouldShowRequestPermissionRationale:" + activity.shouldShowRequestPermissionRationale(per));
            // Keeps only permissions that are denied yet still askable; never-asked and
            // permanently denied ones drop out because their rationale flag is false.
            if (activity.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED && activity.shouldShowRequestPermissionRationale(per)) {
                denied.add(per);
            }
        }
        return denied.toArray(new String[denied.size()]);
    }

    private static String getPermissionPosCode(String permission) {
        // The camera permission maps to "6"; every other permission maps to an empty string, so
        // analytics get an empty pos unless the caller supplies one.
        String pos = "";
        if (CAMERA_PERMISSION.equals(permission)) {
            pos = "6";
        }
        return pos;
    }

    public interface PermissionCallback {
        /**
         * Called once per request with true only when every forwarded permission was granted, or
         * when nothing needed asking.
         */
        void onResult(boolean granted);
    }
}
