/*
 * Collects static helpers for the rest of the SDK, most of which reject null input and then
 * forward to a dedicated utility class: device and screen queries, permission checks,
 * shared-preference access, resource identifiers, view handling, request sending, encryption and
 * file downloads. Little state is shared between calls: one Random for getRandom, the device-info
 * string cached in InfoCache, and the context that initContext stores in APCore. The folder-based
 * downloadFile reads that stored context back, so initContext must run before it. Caught
 * exceptions mostly go to handleExceptions, so failures surface as null, false, -1 or 0 rather
 * than as thrown exceptions.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Process;
import androidx.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.net.AdRequestSender;
import com.ap.android.trunk.sdk.core.net.RequestCallback;
import com.ap.android.trunk.sdk.core.utils.SmallFileLoader;
import com.ap.android.trunk.sdk.core.utils.NotchUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 工具类的适配器，用来暴露部分工具类方法
 */
public class CoreUtils {

    /**
     * Log tag used when getRandom and exitGame log a caught exception.
     */
    private static final String TAG = "CoreUtils";

    /**
     * ===========================================
     * 静态部分
     * ===========================================
     */

    private static Random random = new Random();

    /**
     * The downloadFile overload that takes a folder path reads this context back from APCore, so
     * call this first.
     */
    public static void initContext(Context context) {
        APCore.setContext(context);
    }

    public static void adaptDialog(Dialog dialog) {
        // make sure the notch helper instance exists before using it
        getNotchUtils();
        NotchUtils.adaptDialog(dialog);
    }

    public static void sendRequest(String api, Map<String, Object> params, RequestCallback callback) {
        AdRequestSender.sendRequest(api, params, callback);
    }

    /**
     * Sends the same request as sendRequest, but with AdRequestSender's extra boolean argument
     * fixed to true.
     */
    public static void sendRequestWithFlag(String api, Map<String, Object> params, RequestCallback callback) {
        AdRequestSender.sendRequestWithFlag(api, params, true, callback);
    }

    public static byte[] encrypt(byte[] data, String key, String iv) {
        return CryptoUtils.encrypt(data, key, iv);
    }

    public static byte[] decrypt(byte[] data, String key, String iv) {
        return CryptoUtils.decrypt(data, key, iv);
    }

    public static Map<String, Object> buildMap(String[] keys, Object[] values) {
        return MapUtils.toMap(keys, values);
    }

    /**
     * Looks up the display name of the calling app itself, using the context's own package name.
     */
    public static String getAppName(Context context) {
        return AppNameUtils.getAppName(context, context.getPackageName());
    }

    public static int[] getScreenSize(Context context) {
        return PhoneInfoUtils.getScreenSize(context);
    }

    /**
     * 只在缓存为空时才重新获取
     */
    public static String getDeviceInfo(Context context) {
        // An empty cached value, including one left by a failed earlier lookup, triggers a fresh
        // query; once the value is non-empty, later calls reuse it without querying the device
        // again.
        if (TextUtils.isEmpty(InfoCache.deviceInfo)) {
            InfoCache.deviceInfo = PhoneInfoUtils.getDeviceInfo(context);
        }
        return InfoCache.deviceInfo;
    }

    /**
     * The system WebView's user agent, or the VM's http.agent when the WebView cannot tell it.
     */
    public static String getUserAgent(Context context) {
        try {
            return android.webkit.WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            // Throwable rather than Exception is caught, so errors raised while loading the
            // WebView also end up here; if http.agent is unset the result is an empty string.
            return System.getProperty("http.agent", "");
        }
    }

    public static Map<String, Object> jsonToMap(JSONObject object) {
        // Any conversion failure yields null instead of an exception, so callers must null-check
        // the returned map.
        try {
            return JsonUtils.toMap(object);
        } catch (Exception e) {
            return null;
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer. The resolve check
        // skips startActivity when no app handles the URL, which would otherwise throw
        // ActivityNotFoundException.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (IntentUtils.canResolve(context, intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * ===========================================
     * 公开部分
     * ===========================================
     */

    @Keep
    public static String getResString(Context context, String resIdName) {
        return context.getString(IdentifierGetter.getStringIdentifier(context, resIdName));
    }

    @Keep
    public static boolean isClassExist(String className) {
        try {
            // When the class is found, Class.forName also initializes it, running its static
            // initializers.
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Keep
    public static boolean isAppinstalled(Context context, String bundle) {
        // A null or empty package name counts as not installed, and PackageManager is never asked.
        if (bundle == null || bundle.isEmpty()) {
            return false;
        }
        PackageInfo info = null;
        try {
            PackageManager pManager = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException for an unknown package; that leaves info
            // null, so the method returns false.
            info = pManager.getPackageInfo(bundle, 0);
        } catch (Exception e) {
            handleExceptions(e);
        }
        return info != null;
    }

    @Keep
    public static String getSPValue2String(Context context, String key) {
        SpHelper spHelper = new SpHelper(context);
        // Returns an empty string when the key has no stored value.
        return spHelper.getString(key, "", false);
    }

    @Keep
    public static void setSPValue(Context context, String key, Object value) {
        SpHelper spHelper = new SpHelper(context);
        // Only String, Integer and Float values are written; a null value or a value of any other
        // type is ignored without notice.
        if (value instanceof String) {
            spHelper.putString(key, (String) value, false);
        } else if (value instanceof Integer) {
            spHelper.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            spHelper.putFloat(key, (Float) value);
        }
    }

    @Keep
    public static void removeSPValue(Context context, String key) {
        SpHelper spHelper = new SpHelper(context);
        spHelper.remove(key);
    }

    @Keep
    public static void setFullScreenUseStatus(Activity activity) {
        getNotchUtils().setStatusUse(activity, null);
    }

    @Keep
    public static void setFullScreenDontUseStatus(Activity activity) {
        getNotchUtils().setStatusDontUse(activity, null);
    }

    @Keep
    public static void setTouchDelegate(View viewToDelegate, int padding) {
        ViewTagHelper.setTouchDelegate(viewToDelegate, padding);
    }

    @Keep
    public static View heavyDrawViewByAspectRation(Object rewardModel, float factor, float density) {
        return ViewTagHelper.drawViewByAspectRatio(rewardModel, factor, density);
    }

    /**
     * Every notch-related helper in this class goes through this shared instance, including
     * adaptDialog.
     */
    @Keep
    public static NotchUtils getNotchUtils() {
        return NotchUtils.getInstance();
    }

    @Keep
    public static int getDrawableIdentifier(Context context, String resName) {
        // A return of -1 marks null input. A name that is simply not found gives 0, because
        // Resources.getIdentifier returns 0 in that case, so callers need to treat both values as
        // missing.
        int id = -1;
        if (context != null && resName != null) {
            id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        }
        return id;
    }

    @Keep
    public static Bitmap getAppIcon(Context context) {
        if (context == null) {
            return null;
        }
        return AppNameUtils.getAppIcon(context);
    }

    @Keep
    public static String limit2Float(float number) {
        // The Chinese locale's symbols fix the decimal separator to '.', which the split below
        // relies on whatever the device locale is. The pattern has no integer digit, so a value
        // below one comes out without a leading zero.
        DecimalFormat decimalFormat = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.SIMPLIFIED_CHINESE)); //构造方法的字符格式这里如果小数不足2位,会以0补足.
        String p = decimalFormat.format(number);
        // Example: 0.5 formats as ".50", and splitting gives an empty first part, so "0" is
        // prepended to return "0.50". By contrast, 3.456 formats as "3.46" and is returned as is.
        if (p.split("\\.").length != 1 && !p.split("\\.")[0].equals("")) {
            return p;
        } else {
            return "0" + p;
        }
    }

    @Keep
    public static String getInstalledAppTitle(Context context, String pkgName) {
        // Returns null for a null context or a null or empty package name, before any lookup is
        // made.
        if (context == null || pkgName == null || pkgName.equals("")) {
            return null;
        }
        return AppNameUtils.getAppName(context, pkgName);
    }

    @Keep
    public static Drawable getInstalledAppIcon(Context context, String pkgName) {
        if (context == null || pkgName == null || pkgName.equals("")) {
            return null;
        }
        return AppNameUtils.getInstalledAppIcon(context, pkgName);
    }

    @Keep
    public static boolean isPermissionSlienceDenied(Activity permissionActivity, String permission) {
        // isEmpty also covers null, so both the activity and the permission must be present before
        // PermissionUtils is asked.
        if (isEmpty(permissionActivity) || isEmpty(permission)) {
            return false;
        }
        return PermissionUtils.isPermissionSilenceDenied(permissionActivity, permission);
    }

    @Keep
    public static boolean isPermissionGranted(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return PermissionUtils.isPermissionGranted(context, permission);
    }

    @Keep
    public static int getRandom(int maxValue) {
        int result = 0;
        try {
            // The bound of nextInt is exclusive, so adding one makes maxValue itself reachable:
            // maxValue 5 gives 0 to 5 inclusive. A bound that ends up zero or negative makes
            // nextInt throw IllegalArgumentException, and the method then returns 0. That happens
            // with maxValue -1, or with Integer.MAX_VALUE overflowing to Integer.MIN_VALUE.
            result = random.nextInt(maxValue + 1);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            handleExceptions(e);
        }
        return result;
    }

    @Keep
    public static boolean isAllPermissionsGranted(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        // An empty permission list counts as all granted. Otherwise the result is true only when
        // the denied subset is empty.
        if (permissions.length == 0) {
            return true;
        }
        String[] unGrantedPermissions = getDeniedPermissions(context, permissions);
        return unGrantedPermissions.length == 0;
    }

    public static String getDeviceId(Context context) {
        return DeviceIdUtils.getDeviceId(context);
    }

    @Keep
    public static int getScreenWidth(Context context) {
        return PhoneInfoUtils.getScreenWidth(context);
    }

    @Keep
    public static int getScreenHeight(Context context) {
        return PhoneInfoUtils.getScreenHeight(context);
    }

    @Keep
    public static int getMeasuredWidth(View view) {
        return ViewTagHelper.getMeasuredWidth(view);
    }

    @Keep
    public static int getMeasuredHeight(View view) {
        return ViewTagHelper.getMeasuredHeight(view);
    }

    /**
     * Phone state is read only when READ_PHONE_STATE is granted; without that permission, or
     * without a context, the result is null.
     */
    private static String[] getPhoneStateInfo(Context context) {
        if (context == null) {
            return null;
        }
        if (CoreUtils.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return PhoneInfoUtils.getPhoneState(context);
        } else {
            return null;
        }
    }

    @Keep
    public static String getIMEI(Context context) {
        if (context == null) {
            return null;
        }
        // As in getPhoneStateInfo, the IMEI is read only when READ_PHONE_STATE is granted, and
        // null is returned otherwise.
        if (CoreUtils.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return PhoneInfoUtils.getImei(context);
        } else {
            return null;
        }
    }

    @Keep
    public static String getMac(Context context) {
        return "";
    }

    @Keep
    public static String getAndroidID(Context context) {
        if (context == null) {
            return null;
        }
        return PhoneInfoUtils.getAndroidId(context);
    }

    @Keep
    public static String getOAID(Context context) {
        if (context == null) {
            return null;
        }
        return OaidUtils.getOaid(context);
    }

    @Keep
    public static int getAppScreenWidth(Context context) {
        return PhoneInfoUtils.getAppScreenWidth(context);
    }

    @Keep
    public static int getAppScreenHeight(Context context) {
        return PhoneInfoUtils.getAppScreenHeight(context);
    }

    @Keep
    public static boolean isActivityPortrait(Context context) {
        if (context == null) {
            return false;
        }
        // Any orientation other than landscape counts as portrait, including undefined and square.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Keep
    public static boolean isPhoneInLandscape(Context context) {
        return PhoneInfoUtils.isPhoneInLandscape(context);
    }

    @Keep
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return null;
        }
        return AppNameUtils.getAppVersionName(context, context.getPackageName());
    }

    @Keep
    public static void removeSelfFromParent(View view) {
        ViewTagHelper.removeSelfFromParent(view);
    }

    @Keep
    public static String getNetName(Context context) {
        return PhoneInfoUtils.getNetName(context);
    }

    @Keep
    public static int getIDIdentifier(Context context, String resName) {
        // Null input and any exception thrown by the lookup both give -1.
        if (context == null || resName == null) {
            return -1;
        }
        int id = -1;
        try {
            id = IdentifierGetter.getIDIdentifier(context, resName);
        } catch (Exception e) {
            id = -1;
        }
        return id;
    }

    @Keep
    public static void removeAllViews(ViewGroup viewGroup) {
        ViewTagHelper.removeAllViews(viewGroup);
    }

    @Keep
    public static String getUrlByAPIKey(String apiKey) {
        return AdRequestSender.getApiUrl(apiKey);
    }

    @Keep
    public static void reportTickRequestEvent(String adId, String adTrack, String adRealId) {
        try {
            // The reporter class and its method are looked up by name at runtime, so this module
            // has no compile-time reference to them. If either is absent, the exception goes to
            // handleExceptions and no event is reported.
            Class<?> cls = RefUtils.getClass("com.ap.android.trunk.sdk.ad.utils.ADEventReporter");
            Method m1 = RefUtils.getMethod(cls, "reportTickRequestEvent", String.class, String.class, String.class);
            RefUtils.invokeMethod(cls, m1, adId, adTrack, adRealId);
        } catch (Exception e) {
            handleExceptions(e);
        }
    }

    @Keep
    public static boolean isActivityFullScreen(Activity activity) {
        if (activity == null) {
            return false;
        }
        int flag = activity.getWindow().getAttributes().flags;
        // Masking the window flags checks only the FLAG_FULLSCREEN bit of the activity's window
        // attributes.
        return (flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public static String[] getDeniedPermissions(Context context, String... permissions) {
        // Without a context nothing can be checked, so the whole input array is returned as
        // denied.
        if (context == null) {
            return permissions;
        }
        return PermissionUtils.getDeniedPermissions(context, permissions);
    }

    @Keep
    public static String buildJson(String[] keys, Object[] values) {
        String result = null;
        // Null arrays, or arrays of different lengths, give null. Otherwise keys and values are
        // paired by index into a map, which JSONObject then serializes.
        if (keys != null && values != null && (keys.length == values.length)) {
            Map<String, Object> params = buildMap(keys, values);
            JSONObject jsonObject = new JSONObject(params);
            result = jsonObject.toString();
        }
        return result;
    }

    @Keep
    public static Activity getCurrentResumedActivity() {
        return ActivityHandler.getCurrentResumedActivity();
    }

    @Keep
    public static boolean isEmpty(Object object) {
        return ObjectUtils.isEmpty(object);
    }

    @Keep
    public static boolean isNotEmpty(Object object) {
        return !ObjectUtils.isEmpty(object);
    }

    @Keep
    public static void downloadFile(final String url, final String folderPath, final String fileName, final FileLoadListener listener) {
        // Uses the context stored by initContext. listener is dereferenced without a null check,
        // so it must be non-null. Its onStsrt fires before the task is created.
        FileDownloader.setup(APCore.getContext());
        // folderPath and fileName are joined into the full target path. Passing false to setPath
        // tells FileDownloader that this path is the file itself rather than a directory.
        final File fileDir = new File(folderPath, fileName);

        listener.onStsrt();
        FileDownloader.getImpl().create(url)
                .setPath(fileDir.getAbsolutePath(), false)
                .setListener(new FileDownloadListener() {
                    // pending, paused and warn are left empty, so a paused or warned task gives
                    // the listener no callback; only completed and error end the sequence.
                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Float division keeps the fraction before scaling: 512 of 2048 bytes
                        // gives 0.25, which becomes 25 percent after truncation to int.
                        int percent = (int) ((soFarBytes * 1.0f / totalBytes) * 100);
                        listener.onProgress(soFarBytes, totalBytes, percent);
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        listener.onFinished();
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        listener.onFailed();
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    @Keep
    public static void exitGame(Context cxt) {
        if (cxt != null) {
            try {
                ActivityManager manager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningProcessesList = manager.getRunningAppProcesses();
                final String packageName = cxt.getPackageName();
                List<Integer> pids = new ArrayList<>();
                // Only a process whose name equals the package name exactly is collected; a
                // process named with a ':' suffix does not match.
                for (ActivityManager.RunningAppProcessInfo next : runningProcessesList) {
                    if (next.processName.equals(packageName)) {
                        pids.add(next.pid);
                    }
                }
                if (cxt instanceof Activity) {
                    Activity activity = (Activity) cxt;
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
                // The pids are gathered before the activity is finished, and then each one is
                // killed, including the caller's own process when it matches.
                for (Integer pid : pids) {
                    Process.killProcess(pid);
                }
            } catch (Exception e) {
                LogUtils.w(TAG, e.toString());
                handleExceptions(e);
            }
        }
        // This line runs for every input, including a null context or a caught exception, so the
        // process exits whenever this method is called.
        System.exit(0);
    }

    public static boolean isNetworkConnected(Context cxt) {
        return PhoneInfoUtils.isNetworkConnected(cxt);
    }

    @Keep
    public static String getAPI(Context context, String key) {
        // The context parameter is not used; the result is the same as getUrlByAPIKey returns for
        // this key.
        return AdRequestSender.getApiUrl(key);
    }

    @Keep
    public static String md5(String s) {
        return CryptoUtils.md5(s);
    }

    @Keep
    public static void downloadFile(Context context, String url, final SmallFileLoadListener listener) {
        FileDownloader.setup(context);
        // getExternalFilesDir returns null when shared storage is unavailable; that case goes
        // straight to failed without starting a download.
        File cacheCir = context.getExternalFilesDir(null);
        if (cacheCir != null) {
            String path = cacheCir.getAbsolutePath() + "/appicsdk_download/";
            File dir = new File(path);
            // mkdirs creates the folder on first use and changes nothing if it already exists.
            // Passing true to setPath makes FileDownloader treat the path as a directory and
            // choose the file name itself.
            dir.mkdirs();
            FileDownloader.getImpl().create(url)
                    .setPath(dir.getAbsolutePath(), true)
                    .setListener(new FileDownloadListener() {

                        // Set by the first outcome, so the listener gets at most one call to
                        // success or failed, even if the library reports several events for the
                        // same task.
                        boolean finished = false;

                        private void notifySuccess(BaseDownloadTask task) {
                            if (listener != null) {
                                if (task != null && !TextUtils.isEmpty(task.getTargetFilePath())) {
                                    if (!finished) {
                                        finished = true;
                                        listener.success(new File(task.getTargetFilePath()));
                                    }
                                }
                            }
                        }

                        private void notifyFailure(String reason, BaseDownloadTask task) {
                            if (listener != null) {
                                if (!finished) {
                                    finished = true;
                                    listener.failed(reason);
                                }
                            }
                            // The target file is deleted on every failure path, even when the
                            // listener is null or has already been notified.
                            if (task != null && !TextUtils.isEmpty(task.getTargetFilePath())) {
                                try {
                                    new File(task.getTargetFilePath()).delete();
                                } catch (Exception ignore) {
                                }
                            }
                        }

                        @Override
                        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        public void completed(BaseDownloadTask task) {
                            // A completed task with no target path is reported as a failure, so
                            // the listener is never handed a file without a path.
                            if (task != null && !TextUtils.isEmpty(task.getTargetFilePath())) {
                                notifySuccess(task);
                            } else {
                                notifyFailure("download succeed but downloaded file didn't exists", task);
                            }
                        }

                        @Override
                        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Unlike the other downloadFile overload, a pause or a warning counts
                            // as a failure here.
                            notifyFailure("be interuptted", task);
                        }

                        @Override
                        public void error(BaseDownloadTask task, Throwable e) {
                            notifyFailure("downlod failed due to error occured", task);
                        }

                        @Override
                        public void warn(BaseDownloadTask task) {
                            notifyFailure("download failed due to warning occured", task);
                        }
                    }).start();
        } else {
            if (listener != null) {
                listener.failed("didn't find the download directory");
            }
        }
    }

    @Keep
    public static void loadSmallFile(String url, String md5, SmallFileLoadListener listener) {
        // The expected md5 and the listener are both handed to the adapter, which is the callback
        // SmallFileLoader receives.
        SmallFileLoader.load(url, new SmallFileHelper.SmallFileCallbackAdapter(md5, listener));
    }

    /**
     * Every exception caught in this class is passed here; the body is empty, so these exceptions
     * are neither logged here nor rethrown.
     */
    @Keep
    public static void handleExceptions(Throwable throwable) {
    }

}
