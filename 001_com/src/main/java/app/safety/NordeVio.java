/*
 * Keeps the app running after an uncaught exception by closing or redirecting the page that
 * crashed. tryCloseCurrentPage compares the top of ActivityStack with PluginRely's current
 * activity. Matching or partly missing pages go through gotoSafetyPage, which jumps to the
 * bookshelf, shows a crash dialog on the bookshelf itself, or hands the exception back to the
 * prior handler; a differing top activity is finished. The crash dialog's show time is saved in
 * SPHelperTemp so handleContinuousCrash can limit how often its dialog appears, and every report
 * reaches CrashReporter through the UI thread.
 */
package app.safety;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import monitor.ActivityStack;
import com.torbedor.iReader.crashcollect.CrashReporter;

import java.util.HashMap;

/**
 * 崩溃保护
 */
public class NordeVio {

    /**
     * Receives the details restartApp reports before relaunching; restartApp passes fixed strings
     * and 0.
     */
    public interface ErrorReporter {
        void report(String str, String str2, int i);
    }

    /**
     * Opens the system application details screen for this package; a null context does nothing,
     * and any failure to start the screen is swallowed.
     */
    public static void gotoAppSettings(Context app) {
        if (app != null) {
            try {
                logCrash("gotoClearCachePage 应用发生连续异常，提示用户清理缓存");
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", app.getPackageName(), null));
                app.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Off the bookshelf, the exception is not passed on: the app jumps to the main page with the
     * crashing class name stored under currentCrashActivity. On the bookshelf, a live bookshelf
     * gets the crash dialog unless CrashProtector ignores the exception, and a bookshelf that is
     * not alive rethrows to the handler.
     */
    private static void gotoSafetyPage(Thread.UncaughtExceptionHandler handler, Thread t, Throwable e, Activity topActivity) {
        if (!(topActivity instanceof ActivityBookShelf)) {
            logCrash("gotoSafetyPage 当前不是主页面，尝试跳转主页面即 书架页 ");
            Bundle bd = new Bundle();
            if (!(topActivity.getClass() == null || TextUtils.isEmpty(topActivity.getClass().getName()))) {
                bd.putString("currentCrashActivity", topActivity.getClass().getName());
            }
            PluginRely.jumpToMainPage(topActivity, bd, 1, "crash_to_restart");
        } else if (topActivity != null) {
            logCrash("gotoSafetyPage 当前是主页面，主页面发生异常了！ ");
            if (ActivityBookShelf.isBookShelfAlive) {
                logCrash("gotoSafetyPage 书架已经创建 提示书架异常弹窗 ");
                boolean ignored = CrashProtector.getInstance().isIgnoredException(e);
                if (!ignored) {
                    showBookshelfCrashDialog(topActivity);
                }
            } else {
                logCrash("gotoSafetyPage 书架页面创建失败，无法处理，将异常抛出");
                rethrowException(handler, t, e);
            }
        } else {
            logCrash("兜底逻辑 啥也没有，将异常抛出");
            rethrowException(handler, t, e);
        }
    }

    public static void logCrash(String logs) {
        LOG.D("NordeVio", "【安全保护】" + logs);
    }

    /**
     * getLastCrashDialogTime reads this stored value to limit the continuous-crash dialog.
     */
    public static void recordCrashDialogTime() {
        long now = System.currentTimeMillis();
        logCrash("记录最近因为连续异常提示弹窗 ：" + now);
        SPHelperTemp.getInstance().setLong("last_crash_dialog_show_time", System.currentTimeMillis());
    }

    /**
     * Reports an exception the guard handled; the tag is CrashConstants.TAG when none is given.
     */
    public static void reportException(String msg, String tag, Throwable throwable, HashMap<String, String> appendData) {
        logCrash("上报异常：" + msg);
        reportOnUiThread(msg, TextUtils.isEmpty(tag) ? CrashConstants.TAG : tag, throwable, appendData);
    }

    /**
     * Posts CrashReporter.report through PluginRely.runOnUiThread, so reporting runs on the UI
     * thread whichever thread calls this.
     */
    public static void reportOnUiThread(final String msg, final String tag, final Throwable throwable, final HashMap<String, String> appendData) {
        PluginRely.runOnUiThread(new Runnable() {
            public void run() {
                CrashReporter.report(msg, tag, throwable, appendData);
            }
        });
    }

    /**
     * Reports first, then launches the package's launch intent as a fresh task with action
     * crash_to_restart (the same tag gotoSafetyPage passes when jumping to the main page) and
     * kills the process; nothing after this call runs.
     */
    public static void restartApp(Application app, ErrorReporter reporter) {
        if (reporter != null) {
            reporter.report("[未知]", "[未知]", 0);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("crash_to_restart");
        app.startActivity(intent);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * Type 0 shows one button that exits the process, type 1 offers a dismiss button and one that
     * opens app settings, and any other type shows nothing. The last flag is passed to
     * setCancelable, so it decides whether the dialog as a whole can be cancelled.
     */
    private static void showSafetyDialog(final Activity topActivity, final int type, String msgTip, String positiveBtn, String negativeBtn, final boolean canceledOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
        if (type == 0) {
            builder.setTitle("系统安全提示").setMessage(msgTip).setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        System.exit(0);
                    } catch (Exception e) {
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }).setCancelable(canceledOnTouchOutside).show();
        } else if (type == 1) {
            builder.setTitle("系统安全提示").setMessage(msgTip).setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }).setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        gotoAppSettings(topActivity);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }).setCancelable(canceledOnTouchOutside).show();
        }
    }

    /**
     * Always reports the CrashAlert-400 alert. The dialog shows when no time was ever recorded
     * (stored value 0), or when Util.getTempStr gives non-empty, different strings for the last
     * dialog time and now. Equal strings suppress it, so it appears at most once per getTempStr
     * value.
     */
    public static void handleContinuousCrash(final Activity topActivity) {
        reportOnUiThread("用户1min内连续发生异常！", "CrashAlert-400", new Throwable("应用发生连续崩溃！"), null);
        long lastTime = getLastCrashDialogTime();
        long timeNow = System.currentTimeMillis();
        if (lastTime == 0) {
            showSafetyDialog(topActivity, 1, "袋鼠点点系统检测，应用在使用期间连续发生异常，为了不影响您的使用体验，请到系统设置页清理缓存后继续使用。", "继续使用", "清理缓存", true);
            recordCrashDialogTime();
            return;
        }
        String lastCrashStr = Util.getTempStr(lastTime);
        String newCrashStr = Util.getTempStr(timeNow);
        if (!TextUtils.isEmpty(lastCrashStr) && !TextUtils.isEmpty(newCrashStr) && !lastCrashStr.equals(newCrashStr)) {
            showSafetyDialog(topActivity, 1, "袋鼠点点系统检测，应用在使用期间连续发生异常，为了不影响您的使用体验，请到系统设置页清理缓存后继续使用。", "继续使用", "清理缓存", true);
            recordCrashDialogTime();
        }
    }

    /**
     * Returns 0 when no crash dialog time has been recorded.
     */
    public static long getLastCrashDialogTime() {
        return SPHelperTemp.getInstance().getLong("last_crash_dialog_show_time", 0);
    }


    /**
     * Reports the CrashAlert-404 alert and shows the non-cancellable exit dialog; type 0 ignores
     * the empty negative label.
     */
    public static void showBookshelfCrashDialog(Activity topAc) {
        reportOnUiThread("书架页面异常！", "CrashAlert-404", new Throwable("书架崩溃了，严重崩溃！"), null);
        showSafetyDialog(topAc, 0, "袋鼠点点系统检测，应用在使用期间发生系统性异常，为了不影响您的使用体验，请稍后到官网下载最新版本。", "提交反馈", "", false);
    }

    /**
     * With no prior handler, the exception is dropped here.
     */
    private static void rethrowException(Thread.UncaughtExceptionHandler handler, Thread t, Throwable e) {
        if (handler != null) {
            handler.uncaughtException(t, e);
        }
    }

    /**
     * Compares two views of the foreground page by class name. If either activity or name is
     * missing, the current activity, when present, goes to gotoSafetyPage; otherwise the exception
     * goes back to handler. Equal names also go to gotoSafetyPage. Differing names finish the
     * stack's top activity, and a failure there is reported as CP-103 rather than rethrown.
     */
    public static void tryCloseCurrentPage(Thread.UncaughtExceptionHandler handler, Thread t, Throwable e) {
        Activity topActivityFormStack = ActivityStack.getInstance().getTopActivity();
        Activity activity = PluginRely.getCurrActivity();
        // Class names are logged only in debuggable builds.
        if (PluginRely.isDebuggable()) {
            if (topActivityFormStack != null) {
                logCrash("当前 异常页面 ActivityStack.getInstance() 中 ： " + topActivityFormStack.getClass().getName());
            }
            if (activity != null) {
                logCrash("当前 异常页面 PluginRely.getCurrActivity() 中 ： " + activity.getClass().getName());
            }
        }
        if (topActivityFormStack == null || activity == null || topActivityFormStack.getClass() == null || activity.getClass() == null || TextUtils.isEmpty(topActivityFormStack.getClass().getName()) || TextUtils.isEmpty(activity.getClass().getName())) {
            if (activity != null) {
                logCrash("tryCloseCurrentPage 当前为内部页面，尝试跳转到主页面2 ");
                gotoSafetyPage(handler, t, e, activity);
                return;
            }
            logCrash("tryCloseCurrentPage 找不到内部页面，无法处理，抛出异常！ ");
            rethrowException(handler, t, e);
        } else if (topActivityFormStack.getClass().getName().equals(activity.getClass().getName())) {
            logCrash("tryCloseCurrentPage 当前为内部页面，尝试跳转到主页面1 ");
            gotoSafetyPage(handler, t, e, activity);
        } else {
            logCrash("tryCloseCurrentPage 当前为第三方页面 尝试关闭 页面类 ： " + topActivityFormStack.getClass().getName());
            try {
                topActivityFormStack.finish();
            } catch (Exception ex) {
                reportOnUiThread("关闭第三方页面异常" + ex.getMessage(), "CP-103", ex, null);
            }
        }
    }
}
