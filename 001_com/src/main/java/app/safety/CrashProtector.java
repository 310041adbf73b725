/*
 * Routes Java and native crashes caught by the BelveRa guard either back to the previously
 * installed default handler or into reporting through NordeVio. installJavaGuard saves the
 * existing default handler, then registers callbacks that read the Java switch from NordeVioPrefs
 * on every exception, so setJavaProtectOpen takes effect without reinstalling. An exception on the
 * ignore list is handled as if the switch were on. installNativeGuard registers a signal listener
 * once per instance and turns each signal's log into a reported Throwable. Main-thread crashes
 * also go to reportCrash, and checkContinuousCrashJump uses a stored timestamp to spot a second
 * restart within one minute.
 */
package app.safety;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import anr.AnrLogListener;
import crash.callback.ExceptionCallback;
import com.zy.crash.BelveRa;
import app.belvera.NordeVioPrefs;

public class CrashProtector
{


    // native 信号捕获
    private static final int[] SIGNAL_NUMBERS = {3, 5};
    // 系统处理异常方式
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean nativeInstalled = false;
    // 需要忽略的异常
    private List<String> ignoredExceptionNames = new ArrayList<>();

    public CrashProtector()
    {
        init();
    }

    /**
     * The nested holder class is initialized on the first call, so the shared instance is built
     * lazily and only once, even when first calls come from several threads.
     */
    public static CrashProtector getInstance()
    {
        return SingletonHolder.instance;
    }

    private void init()
    {
        // 忽略系统异常
        addIgnoredExceptions();
    }

    /**
     * 添加 需要忽略的异常
     */
    private void addIgnoredExceptions()
    {

        // Compared against the exact Class.getName() string, in which a nested class is written
        // with '$'; subclasses do not match.
        ignoredExceptionNames.add("android.view.WindowManager$BadTokenException");
    }

    /**
     * 是否为android 7.0 / 7.1 版本
     */
    private boolean isAndroidNougat()
    {

        int sdkInt = Build.VERSION.SDK_INT;

        // SDK 24 or 25; isIgnoredException applies the ignore list only on these two levels.
        return (sdkInt == Build.VERSION_CODES.N) || (sdkInt == Build.VERSION_CODES.N_MR1);
    }

    /**
     * 依次打印异常栈信息
     */
    private void logThrowableDetails(Throwable throwable)
    {
        // A null throwable makes getStackTrace throw NullPointerException, which the empty catch
        // swallows, so detail logging never disturbs the crash path.
        try
        {

            StackTraceElement[] elements = throwable.getStackTrace();

            // A throwable with an empty stack trace logs nothing, since elements[0] would be out
            // of range.
            if (elements.length > 0)
            {

                log("" + Thread.currentThread().getName());
                log("" + throwable.getClass().getName());
                log("" + throwable.getClass().getCanonicalName());
                log("" + throwable.getMessage());
                log("" + elements[0].getMethodName());
                log("" + elements[0].getClassName());
            }
        } catch (Exception e)
        {

        }
    }

    public void setNativeProtectOpen(boolean open)
    {
        log("" + open);
        NordeVioPrefs.getInstance().putBoolean(CrashConstants.KEY_NATIVE_PROTECT_OPEN, open);

    }

    public void setNativeDebugSwitch(boolean on)
    {

        NordeVioPrefs.getInstance().putBoolean(CrashConstants.KEY_NATIVE_CRASH_DEBUG_SWITCH, on);

    }


    /**
     * Delegates to NordeVio.tryCloseCurrentPage; the callbacks below call it only for main-thread
     * exceptions, except onError, which calls it without a thread check.
     */
    public void reportCrash(Thread.UncaughtExceptionHandler previousHandler, Thread thread, Throwable throwable)
    {

        NordeVio.tryCloseCurrentPage(previousHandler, thread, throwable);

    }

    /**
     * 初始化 sdk 上下文
     */
    public void initSdkContext(Context context)
    {

        // 初始化 crash guard: it stays on; the callback's shouldIgnore decides for each exception
        // (switch open, or on the ignore list).
        BelveRa.Companion.setEnabled(context, true);
    }


    /**
     * 检查 是否连续崩溃跳转
     */
    public void checkContinuousCrashJump(Intent intent, Activity activity)
    {

        log("开始检查是否是连续异常跳转");

        if (intent != null)
        {
            String action = intent.getAction();

            // getAction may return null; TextUtils.isEmpty covers that before equals is called.
            if (!TextUtils.isEmpty(action))
            {

                if (action.equals(CrashConstants.ACTION_CRASH_TO_RESTART))
                {
                    // 检查时间，判断是否连续异常
                    if (isRecentCrashJump())
                    {
                        log("");
                        NordeVio.handleContinuousCrash(activity);

                    }

                    // The time is recorded after the check, so each restart is measured against
                    // the previous one. Example: restarts at 0 and 40000 ms give 40000 < 60000, so
                    // handleContinuousCrash runs; a third restart at 130000 ms gives 90000, so it
                    // does not.
                    recordCrashJumpTime();
                }
            }
        }
    }

    public void clearPreviousHandler()
    {

        // With the handler cleared, the callbacks' pass-on branch neither reports nor forwards an
        // exception, and the next setDefaultHandler call may store a new handler.
        this.previousHandler = null;
    }

    public Thread.UncaughtExceptionHandler getPreviousHandler()
    {

        return this.previousHandler;
    }

    public long getLastCrashJumpTime()
    {

        // The default of 0 makes the first check after a fresh install count as not recent.
        return NordeVioPrefs.getInstance().getLong(CrashConstants.KEY_LAST_CRASH_JUMP_TIME, 0L);
    }

    // 安装 java 异常安全气垫
    public void installJavaGuard(Context application)
    {

        // Captured before BelveRa is initialized; setDefaultHandler keeps the first value it
        // stores, so a repeated install keeps the original handler rather than whatever handler is
        // the default by then.
        setDefaultHandler(Thread.getDefaultUncaughtExceptionHandler());
        log("配置接口打开 开始 安装java 安全气垫 !");
        log("java 安全气垫 打开");
        BelveRa.Companion.setEnabled(application, true);
        BelveRa.Companion.init(application, new ExceptionCallback() {

            /**
             * 处理异常
             * @param ex            异常
             */
            @Override
            public void onError(@Nullable Throwable ex) {


                // Same as !shouldHandleException(ex): with protection off and no ignore-list
                // match, the exception goes to the handler that was the default before
                // installation.
                if (!isJavaProtectOpen() && !isIgnoredException(ex))
                {

                    if (previousHandler != null)
                    {
                        previousHandler.uncaughtException(Thread.currentThread(), ex);
                    }
                } else
                {

                    // On the protected path this callback reports with a null field map, then
                    // calls reportCrash whatever the thread.
                    reportException("" + ex.getMessage(),"",ex,null);
                    reportCrash(previousHandler,Thread.currentThread(),ex);

                }

            }

            /**
             * 处理异常
             *
             * @param ex            异常
             * @param type          异常类型, 0 表示创建 Activity 时生命周期发生的异常
             */
            @Override
            public void onErrorWithCode(@Nullable Throwable ex, int type) {

                if (!isJavaProtectOpen() && !isIgnoredException(ex))
                {

                    if (previousHandler != null)
                    {
                        previousHandler.uncaughtException(Thread.currentThread(), ex);
                    }
                } else
                {

                    // onError logs no details; here they are logged only on the protected path.
                    logThrowableDetails(ex);
                    // type changes only the report message; a main-thread check then decides
                    // whether reportCrash runs.
                    if (type == 0)
                    {

                        reportException("由已经发生异常，looper重启，由于创建Activity时生命周期发生异常："
                                + ex.getMessage(), "", ex, null);
                    } else
                    {
                        reportException("由已经发生异常，looper重启，由已经catch的异常引发异常 ："
                                + ex.getMessage(), "", ex, null);
                    }

                    // 主线程异常时关闭当前页面
                    if (Thread.currentThread() == Looper.getMainLooper().getThread())
                    {
                        reportCrash(previousHandler, Thread.currentThread(), ex);

                    }

                }

            }

            /**
             * @param ex 异常
             * @return true when the guard should leave the exception alone (ExceptionCallback's
             * meaning): the protection is off and the exception is not on the ignore list
             */
            @Nullable
            @Override
            public Boolean shouldIgnore(@Nullable Throwable ex) {

                // Returns a non-null Boolean that is true exactly when the other callbacks would
                // take their pass-on branch.
                return !shouldHandleException(ex);
            }

            /**
             * 处理要捕获的错误
             * @param thread                异常线程信息
             * @param ex                    异常
             */
            @Override
            public void onUncaughtException(@Nullable Thread thread,
                                            @Nullable Throwable ex) {


                // Logged before the decision, so exceptions that are passed on get logged too.
                logThrowableDetails(ex);

                if (!isJavaProtectOpen() && !isIgnoredException(ex))
                {
                    if (previousHandler != null)
                    {
                        previousHandler.uncaughtException(thread, ex);
                    }
                } else
                {
                    log("是否开关打开 ？" + isJavaProtectOpen());
                    log("是否异常匹配 ？" + isIgnoredException(ex));
                    // An empty, non-null map, whereas onError and onErrorWithCode pass null.
                    HashMap<String, String> filedMap = new HashMap<>();
                    // 主线程异常：上报并关闭当前页面；子线程异常：只上报
                    if (thread == Looper.getMainLooper().getThread())
                    {


                        log("主线程产生异常，需要重新跳转页面 调用 tryCloseCurrentPage");
                        reportException("主线程异常发生" + ex.getMessage(), "", ex, filedMap);
                        reportCrash(previousHandler,thread,ex);

                    } else
                    {

                        // Background-thread exceptions are only reported; neither reportCrash nor
                        // previousHandler is called.
                        log("子程产生异常，什么也不做，程序继续，上报异常，等待解决");
                        String msg = "" + ex.getMessage();
                        reportException(msg, "", ex, filedMap);
                    }
                }
            }

            @Override
            public void onFinished() {

            }

        }, false);


    }


    // 安装 native 异常安全气垫
    public void installNativeGuard(Application application)
    {

        log("开始安装native安全气垫");
        // Only one registration per instance: the flag is set before initSignals runs, and later
        // calls return here.
        if (nativeInstalled)
        {
            log("开始安装native安全气垫 已经安装 ");
            return;
        }

        log("native 安全气垫 打开");
        nativeInstalled = true;

        // The listener does not consult isNativeProtectOpen; once registered, it reports every
        // signal it receives.
        BelveRa.Companion.initSignals(SIGNAL_NUMBERS, application, new AnrLogListener() {


            // 上报 native 错误 堆栈信息
            @Override
            public void onLogLevel(@NonNull Context context, int signal, @NonNull String log)
            {

                HashMap<String, String> map = new HashMap<>();
                // The log text becomes the message of a new Throwable so the Java reporting path
                // can carry it; its stack trace is the listener's own call stack.
                Throwable throwable = new Throwable("" + log);
                logThrowableDetails(throwable);
                // 通过添加filed 标识 native 异常
                String key = CrashConstants.KEY_SIGNAL_TYPE;
                // 记录 signal 类型和 logcat
                map.put(key, signal + "");
                if (!TextUtils.isEmpty(log))
                    map.put(CrashConstants.KEY_NATIVE_CRASH_LOGCAT, log);

                // Decided by the thread running the listener: on the main thread reportCrash also
                // runs, and on any other thread only a report goes out.
                if (Thread.currentThread() == Looper.getMainLooper().getThread())
                {
                    reportException("主线程中发生 native 异常 signal ： " + signal, "", throwable, map);
                    reportCrash(previousHandler,Thread.currentThread(),throwable);

                } else
                {

                    reportException("子线线程中发生 native 异常 signal ： " + signal, "", throwable, map);
                }

            }

            @Override
            public void onLog(@NonNull Context context, @NonNull String s)
            {


            }
        });

    }


    public boolean isRecentCrashJump()
    {

        long current = System.currentTimeMillis();
        long lastCrashJumpTime = getLastCrashJumpTime();
        // current − last < 60000. With the default 0 the difference is large and the result is
        // false. A clock set back below the stored time gives a negative difference, which counts
        // as recent.
        return (current - lastCrashJumpTime) < CrashConstants.TIME_WINDOW_MS;
    }

    public boolean isJavaDebugSwitchOn()
    {

        return NordeVioPrefs.getInstance().getBoolean(CrashConstants.KEY_JAVA_CRASH_DEBUG_SWITCH, false);
    }

    public boolean isIgnoredException(Throwable ex)
    {

        // The conditions run left to right, so a null ex short-circuits. Example: a
        // BadTokenException on SDK 25 gives true; the same exception on SDK 26, or any other
        // class, gives false.
        return ex != null && ex.getClass() != null && !TextUtils.isEmpty(ex.getClass().getName()) &&
                isAndroidNougat() && ignoredExceptionNames.contains(ex.getClass().getName());
    }


    public boolean isNativeDebugSwitchOn()
    {

        return NordeVioPrefs.getInstance().getBoolean(CrashConstants.KEY_NATIVE_CRASH_DEBUG_SWITCH, false);
    }

    /**
     * The callbacks use the negation of this as their pass-on test, and shouldIgnore returns that
     * negation directly.
     */
    public boolean shouldHandleException(Throwable ex)
    {

        // 总开关打开或命中需要忽略的异常时由保护逻辑处理
        return isJavaProtectOpen() || isIgnoredException(ex);
    }

    public boolean isJavaProtectOpen()
    {

        // Defaults to false and is read fresh on every call, so a switch change applies to the
        // next exception; every call also logs the value.
        boolean b = NordeVioPrefs.getInstance().getBoolean(CrashConstants.KEY_JAVA_PROTECT_OPEN, false);
        log("当前 isOpenJavaCrashOpen " + b);
        return b;
    }

    public boolean isNativeProtectOpen()
    {

        // Defaults to true, unlike the Java switch.
        return NordeVioPrefs.getInstance().getBoolean(CrashConstants.KEY_NATIVE_PROTECT_OPEN, true);
    }

    public void log(String message)
    {

        LOG.W(CrashConstants.TAG, "" + message);
    }

    public void recordCrashJumpTime()
    {

        log("记录最近因为异常而跳转安全页面的时间 ：" + System.currentTimeMillis());
        // currentTimeMillis is called twice, so the logged and stored values can differ slightly.
        NordeVioPrefs.getInstance().putLong(CrashConstants.KEY_LAST_CRASH_JUMP_TIME, System.currentTimeMillis());
    }


    public void reportException(String msg, String crashStack, Throwable ex, HashMap<String, String> filedMap)
    {

        NordeVio.reportException(msg, crashStack, ex, filedMap);

    }



    // 设置默认处理逻辑
    public void setDefaultHandler(Thread.UncaughtExceptionHandler handler)
    {

        // Expects a non-null handler: its class name is read before previousHandler is checked.
        log("在火山初始化之前 设置系统默认  UncaughtExceptionHandler  类 ： " +
                handler.getClass().getName());
        // The first value wins; later calls only log.
        if (previousHandler == null)
            previousHandler = handler;
    }


    public void setJavaProtectOpen(boolean open)
    {
        log("" + open);
        NordeVioPrefs.getInstance().putBoolean(CrashConstants.KEY_JAVA_PROTECT_OPEN, open);
    }


    public void setJavaDebugSwitch(boolean on)
    {

        NordeVioPrefs.getInstance().putBoolean(CrashConstants.KEY_JAVA_CRASH_DEBUG_SWITCH, on);
    }


    private static class SingletonHolder
    {

        private static final CrashProtector instance = new CrashProtector();
    }
}
