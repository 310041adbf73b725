/*
 * Acts as the Application object and can swap in a plugin class loader and replacement Resources
 * while the app runs. attachBaseContext records the launch times, resolves the process name once
 * into static fields, then sets up the singleton, MMKV, hotfix loading and the router. onCreate
 * builds the main-thread handler and, only in the main process, starts the startup tasks and
 * preloads a bookstore plugin. Once nowResources or pluginClassLoader is set, getResources,
 * getAssets, getTheme and getClassLoader return them instead of the base context's. Service calls
 * are wrapped by PluginServiceProxy, and activity starts are announced by broadcast first.
 */
package com.torbedor.iReader.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.multidex.MultiDexApplication;

import com.android.internal.util.fixOrientationHook.ActivityOnCreateHookHelper;
import com.android.internal.util.spHook.SpBlockedOpt;
import com.bytedance.apm.agent.v2.instrumentation.AppAgent;
import com.vellelor.iReader.ui.activity.ShowAdActivity;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.dj.api.api.IMgr;
import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;
import com.torbedor.iReader.account.Login.ui.AuthorActivity;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.adThird.AdThirdInit;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.coroutine.CoroutineUtils;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.hotfix.FieldReplacer;
import com.torbedor.iReader.hotfix.HotfixLoader;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ChapterNotesListener;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.service.PluginServiceProxy;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.router.api.Router;
import com.torbedor.router.api.RouterPluginCallBack;

import app.channel.ChannelDao;
import app.plugin.module.EvaPlugin;
import app.safety2.SafetyReporter;
import app.storage.MmkvMigrator;
import app.storage.MmkvSharedPreferences;
import startup.AppStarter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class IreaderApplication extends MultiDexApplication {

    /**
     * Set true in onCreate after the main thread, its handler and the plugin context exist.
     */
    public static boolean isCreated;
    /**
     * Static, so attachBaseContext resolves it only once per process; holds the string "null" when
     * no running process matched this pid.
     */
    public static String processName;
    public static long startTime;
    public static long startElapsedTime;
    /** When the process was launched (wall clock and elapsed realtime); the same as startTime. */
    public static long launchTime;
    public static long launchElapsedTime;
    /** Stages of opening a book from a launch, for the launch-time reports; 0 until reached. */
    public static long chapterLoadedTime;
    public static long bookOpenedTime;
    public static long engineInitTime;
    public static long reportTime;
    public static long resumeTime;
    public static long stopTime;
    public static long pauseTime;
    public static long destroyTime;

    protected static IreaderApplication instance;
    /**
     * True only when processName equals one fixed package name; onCreate runs its startup work
     * only when this is true.
     */
    public static boolean isMainProcess;

    /**
     * The thread onCreate ran on, and null before that; isMainThread and runOnMainThread compare
     * against it.
     */
    private static Thread mainThread;

    public Handler mainHandler;
    public Handler secondHandler;

    /** The context the system gave before any of this class's overrides apply. */
    public Context originAppContext;

    private long createTime;
    private String deviceModel;
    private static final List<String> modelList =
            Arrays.asList("oppo", "meizu", "pbam00", "pbbm30", "pbat00", "pdbm00", "jlh-an00");

    /**
     * Built in onCreate, so getPluginContext returns null if called earlier.
     */
    private DownloadIconDrawable pluginContext = null;

    public AppHelper appHelper = null;

    /**
     * Volatile because it is read from other threads, such as the bookstore coroutine in onCreate;
     * once non-null, getClassLoader and the router callback return it.
     */
    public volatile ClassLoader pluginClassLoader = null;

    private TaskScheduler taskScheduler = new TaskScheduler();

    /**
     * The last Resources that getTheme pushed into the context fields; comparing against it limits
     * the reflective writes to once per change of resources.
     */
    public Resources themeResources = null;

    public volatile Resources cachedResources;

    /**
     * When non-null it overrides what getAssets, getResources and getTheme return; reads and
     * writes go through the synchronized static accessors.
     */
    private static volatile Resources nowResources;

    // MMKV property cache read from multiple threads, use ConcurrentHashMap
    private final ConcurrentHashMap<String, SharedPreferences> prefsCache = new ConcurrentHashMap<>();

    /**
     * Initializes MMKV, loading its native library through ReLinker.
     */
    private void initMmkv() {
        // The native library is loaded through ReLinker rather than the default loader, which
        // gives ReLinker's extract-and-retry handling.
        MMKV.initialize(this, PATH.mmkv_path, new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                ReLinker.loadLibrary(IreaderApplication.this, libName);
            }
        });
        // Runs right after initialize; getSharedPreferences uses the MMKV path only when the root
        // directory is set and the migrator reports success.
        MmkvMigrator.getInstance().verifyMmkv();
    }

    private void disableHiddenApiWarning() {
        try {
            Class<?> cls_Package = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = cls_Package.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls_Class_ActivityThread = Class.forName("android.app.ActivityThread");
            Method method_currentAT =
                    cls_Class_ActivityThread.getDeclaredMethod("currentActivityThread");
            method_currentAT.setAccessible(true);
            Object obj_AT = method_currentAT.invoke(null);
            // Marks the hidden-API warning as already shown on the current ActivityThread, so the
            // platform does not show it for this process; any reflection failure is only printed.
            Field field_mHiddenApiWarningShown =
                    cls_Class_ActivityThread.getDeclaredField("mHiddenApiWarningShown");
            field_mHiddenApiWarningShown.setAccessible(true);
            field_mHiddenApiWarningShown.setBoolean(obj_AT, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getStartTime() {
        return IreaderApplication.startTime;
    }

    public static long getResumeTime() {
        return IreaderApplication.resumeTime;
    }

    private static String getProcessName(Context context) {
        String processName = null;
        int currentProcessId = android.os.Process.myPid();
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for the one whose pid matches this process.
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == currentProcessId) {
                processName = process.processName;
                break;
            }
        }
        if (processName == null) {
            processName = "null";
        }
        return processName;
    }

    /**
     * Returns the first space-separated token of Build.MODEL, so "Pixel 7" gives "Pixel"; an empty
     * model gives "", and any throwable also gives "".
     */
    private String getDeviceModel() {
        try {
            String model = Build.MODEL;
            String[] temp = model.split(" ", -1);
            return temp[0];
        } catch (Throwable tr) {
            return "";
        }
    }

    public static long getPauseTime() {
        return IreaderApplication.pauseTime;
    }

    public static IreaderApplication getInstance() {
        return instance;
    }

    public static synchronized Resources getNowResources() {
        return nowResources;
    }

    public static long getStopTime() {
        return IreaderApplication.stopTime;
    }

    public static long getDestroyTime() {
        return IreaderApplication.destroyTime;
    }

    private void initRouter() {
        // The callback ignores pluginName, so every plugin gets the same pluginClassLoader, which
        // is null until it is set; saved plugin pages are not recorded.
        Router.getInstance().init(this, new RouterPluginCallBack() {
            @Override
            public ClassLoader fetchClassLoaderByName(String pluginName) {
                return getInstance().pluginClassLoader;
            }

            @Override
            public void onSavePluginPage(String pluginName, String className) {

            }
        });
    }

    public static boolean isMainThread(Thread t) {
        return mainThread == t;
    }

    public static synchronized void setNowResources(Resources resources) {
        nowResources = resources;
    }

    public IreaderApplication() {
        super();
        AppAgent.onTrace("<init>", true);
        AppAgent.onTrace("<init>", false);
    }

    @Override
    protected void attachBaseContext(Context context) {
        AppAgent.onTrace("attachBaseContext", true);
        EvaPlugin.INSTANCE.initRouter(this, context);
        // The timestamps are taken first so that the launch time covers as little of the setup
        // below as possible.
        startTime = System.currentTimeMillis();
        startElapsedTime = SystemClock.elapsedRealtime();
        launchTime = startTime;
        launchElapsedTime = startElapsedTime;
        // Captured before super.attachBaseContext, so it keeps the context exactly as the system
        // passed it.
        originAppContext = context;
        super.attachBaseContext(context);
        appHelper = new AppHelper(this);
        APP.attachApplicationTime=System.currentTimeMillis();

        IMgr.Companion.setMgr(ApiMgr.INSTANCE);

        // The guard makes the process lookup run once; isMainProcess is derived from the same
        // lookup.
        if (processName == null) {
            processName = getProcessName(context);
            isMainProcess = "com.dorvadex.ddRead".equals(processName);
        }

        // instance is set before the init calls below, so code they run can reach the application
        // through getInstance.
        instance = this;

        initMmkv();
        HotfixLoader.load(this);
        DownloadIconDrawable.attach(this);
        initRouter();
        AppAgent.onTrace("attachBaseContext", false);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // The intent is wrapped by PluginServiceProxy before binding; stopService and startService
        // do the same so all three agree on the target.
        return super.bindService(PluginServiceProxy.wrap(this, service), conn, flags);
    }

    public Context getPluginContext() {
        return pluginContext;
    }

    public String getAssetsInfo() {
        AssetManager assetManager = this.getAssets();
        try {
            // Reads the AssetManager's mApkAssets through reflection; on any failure the stack
            // trace text is returned instead, so callers always get a string.
            Object apkAssets = Util.getField(assetManager, "mApkAssets");
            Object[] apkAssetsArray = (Object[]) apkAssets;
            return Arrays.toString(apkAssetsArray);
        } catch (Throwable e) {
            return Log.getStackTraceString(e);
        }
    }

    @Override
    public AssetManager getAssets() {
        if (getNowResources() != null) {
            return getNowResources().getAssets();
        }
        return super.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        // The plugin loader takes priority once set, so classes resolved through this context can
        // come from plugins.
        if (pluginClassLoader != null) {
            return pluginClassLoader;
        }
        return super.getClassLoader();
    }

    @Override
    public Resources getResources() {
        if (getNowResources() != null) {
            // When the base context still holds other resources, its mResources is overwritten by
            // reflection, so later lookups through it stay consistent with nowResources.
            if (super.getResources() != getNowResources()) {
                // Force the base context to use the current resources
                FieldReplacer.replace(getBaseContext(),"mResources",
                        getNowResources());
            }
            return getNowResources();
        } else {
            // A missing nowResources is handed to CrashHandler.throwCustomCrash as an exception;
            // if that returns, the base resources are used.
            CrashHandler.throwCustomCrash(new Exception("mNowResources is null"));
        }
        return super.getResources();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        try {
            // The cache and the MMKV cleanup apply only after MMKV has a root directory and the
            // migrator reports success; before initMmkv runs, every call falls through to the
            // platform.
            if (!TextUtils.isEmpty(MMKV.getRootDir())
                    && MmkvMigrator.getInstance().isMmkvSuccess()) {
                // A cached name returns the same instance as before, so the migration cleanup
                // below runs at most once per name in this process.
                if (prefsCache.containsKey(name)) {
                    return prefsCache.get(name);
                } else {
                    SharedPreferences prefs = super.getSharedPreferences(name, mode);
                    // An empty name is not cached or cleaned up and falls through to the plain
                    // platform call at the end.
                    if (!TextUtils.isEmpty(name)) {
                        prefsCache.put(name, prefs);
                        // For a name already moved to MMKV, cleanup gets both stores, then the
                        // MMKV copy is cleared, and the platform instance is still returned.
                        if (MmkvMigrator.getInstance().isMoved(name)) {
                            MmkvSharedPreferences mmkvPrefs = new MmkvSharedPreferences(name);
                            MmkvMigrator.getInstance().cleanup(name, mmkvPrefs, prefs);
                            mmkvPrefs.clear();
                        }
                        return prefs;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return super.getSharedPreferences(name, mode);
    }

    @Override
    public Object getSystemService(String name) {
        // For the layout inflater, its mContext is pointed at this object, so views inflated
        // through it use this class's overridden context methods.
        if ("layout_inflater".equals(name)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            inflater.cloneInContext(this);
            FieldReplacer.replace(inflater, "mContext", this);
            return inflater;
        } else {
            try {
                // Any failure from the platform yields null instead of an exception, so callers
                // must handle null.
                return super.getSystemService(name);
            } catch (Throwable ignore) {
                return null;
            }
        }
    }

    @Override
    public Resources.Theme getTheme() {
        // Synchronized so that two threads cannot interleave the reflective field writes below.
        synchronized (this) {
            Resources res = getResources();
            // When the resources changed, the new ones go into the mResources fields and the
            // mTheme fields are nulled on both the base context and this object, so super.getTheme
            // builds a theme from the new resources instead of returning the old one.
            if (res != null && themeResources != res) {
                themeResources = res;
                DownloadIconDrawable.setField(getBaseContext(), "mResources", res);
                DownloadIconDrawable.setField(getBaseContext(), "mTheme", null);
                DownloadIconDrawable.setField(this, "mResources", res);
                FieldReplacer.replace(this,"mTheme",null);
            }
            return super.getTheme();
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getHandler() {
        return mainHandler;
    }

    /** Runs the runnable on the main thread, later. */
    public void post(Runnable runnable) {
        // Drops the runnable silently when it is null or when onCreate has not yet created
        // mainHandler.
        if (runnable != null && mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static Context getAppContext() {
        return instance;
    }

    public static long getLaunchTime() {
        return launchTime;
    }

    public static long getLaunchStartTime() {
        return launchTime;
    }

    public static long getChapterLoadedTime() {
        return chapterLoadedTime;
    }

    public static long getBookOpenedTime() {
        return bookOpenedTime;
    }

    public static long getEngineInitTime() {
        return engineInitTime;
    }

    public static long getReportTime() {
        return reportTime;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only when both nowResources and cachedResources exist and differ is the cached
        // configuration and display metrics copied into nowResources, so it follows the new
        // configuration.
        if (getNowResources() != null) {
            if (cachedResources != null) {
                if (getNowResources() != cachedResources) {
                    getNowResources().updateConfiguration(cachedResources.getConfiguration(),
                            cachedResources.getDisplayMetrics());
                }
            }
        }
    }

    @Override
    public void onCreate() {
        AppAgent.onTrace("onCreate", true);
        super.onCreate();
        EvaPlugin.INSTANCE.init2(this);

        APP.mCalledOnCreate = true;
        try {
            // The library is loaded only on Android P and later; a failure initialises
            // CrashHandler first so the custom crash report can be sent, and startup then
            // continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ReLinker.loadLibrary(this, "msaoaidsec");
            }
        } catch (Throwable e) {
            CrashHandler.getInstance().init(this, false);
            CrashHandler.throwCustomCrash("DJ_CRASH_load OAID", e);
            e.printStackTrace();
        }
        pluginContext = new DownloadIconDrawable(this);
        // mainThread and mainHandler are set here, so runOnMainThread and post work only after
        // onCreate; Handler() binds to the looper of this thread, the main one.
        mainThread = Thread.currentThread();
        mainHandler = new Handler();
        isCreated = true;
        AdThirdInit.init(this);
        DownloadIconDrawable.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            disableHiddenApiWarning();
        }
        // SDK 29 and later, which is the same as Build.VERSION_CODES.P plus one.
        if (Build.VERSION.SDK_INT > 28) {
            APP.initWebViewThread(processName);
        }
        // Set up whenever the process name equals the package name; this check is separate from
        // isMainProcess, which compares against a fixed name.
        if (getPackageName().equals(processName)) {
            FloatWindowHelper.Builder builder =
                    new FloatWindowHelper.Builder();
            builder.setFilterAct(Activity_BookBrowser_TXT.class,
                            ActivityCartoon.class,
                            AuthorActivity.class,
                            ShowAdActivity.class,
                            WelcomeActivity.class,
                            LoginActivity.class,
                            ActivityReFee.class,
                            ActivityFee.class)
                    .setFilterFragment("TTSPlayerFragment", "NewPlayerFragment", "VideoChannelFragment")
                    .setIsSupportDrag(true)
                    .create();
            FloatWindowHelper.getInstance().setConfigBuilder(builder);
        }
        // Startup tasks, hooks and the plugin preload run only in the main process; other
        // processes skip all of them.
        if (isMainProcess) {
            taskScheduler.start();
            AppStarter.init(this);
            PluginRely.setAppEnterTime(System.currentTimeMillis());
            // Channel loading and chapter-notes setup run on a background executor, so they may
            // finish after onCreate returns.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ChannelDao.getInstance().loadChannel();
                    ChapterNotesListener.getInstance().init();
                }
            });
            ActivityOnCreateHookHelper.work();
            SpBlockedOpt.builder(this).build().work();
            LOG.E("Coroutine_onCreate","load bookstore ready");
            // Installs, loads the diff and preloads the dex of the bookstore plugin in that order,
            // then creates one BookStoreFragment through pluginClassLoader; any exception,
            // including a null loader, is only logged.
            CoroutineUtils.INSTANCE.launch(()->{
                PluginManager.installAssetPlugin("pluginwebdiff_djbookstore");
                PluginManager.loadDiffPlugin("pluginwebdiff_djbookstore");
                PluginManager.preLoadDexFile("pluginwebdiff_djbookstore");
                try {
                    Class cls_pullUpLogic = IreaderApplication.getInstance().pluginClassLoader.loadClass("com.torbedor.bookstore.ui.fragment.BookStoreFragment");
                    cls_pullUpLogic.newInstance();
                } catch (Exception e) {
                    LOG.e(e);
                }
                return null;
            });
        }
        SafetyReporter.loadEnvInfoMethod();
        APP.initFusionAttribution();
        AppAgent.onTrace("onCreate", false);
    }

    public final void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Off the main thread the runnable is queued on mainHandler; on it, it runs at once and is
        // timed.
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(runnable);
        } else {
            long start = SystemClock.elapsedRealtime();
            runnable.run();
            long dur = SystemClock.elapsedRealtime() - start;
            // Runs longer than 300 ms on the main thread are printed with the runnable and the
            // duration.
            if (dur > 300L) {
                System.out.println("PerfLOG longRun:" + runnable + " -> " + dur);
            }
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Before each start, a broadcast with action "startActivity" carries a copy of the
        // intent's extras plus whether the intent names an explicit component.
        Intent event = new Intent();
        event.putExtras(intent);
        event.putExtra("hasComponent", intent.getComponent() != null);
        event.setAction("startActivity");
        ActionManager.sendBroadcast(event);
        super.startActivity(intent, options);
    }

    @Override
    public ComponentName startService(Intent service) {
        // A null intent returns null without calling the platform.
        if (service == null) {
            return null;
        }
        ComponentName result = null;
        try {
            result = super.startService(PluginServiceProxy.wrap(this, service));
        } catch (Exception e) {
            // If the wrapped start throws, the exception is swallowed and the intent's own
            // component is returned, which is null for an implicit intent.
            result = service.getComponent();
        }
        return result;
    }

    @Override
    public boolean stopService(Intent service) {
        return super.stopService(PluginServiceProxy.wrap(this, service));
    }

    @Override
    public void startActivity(Intent intent) {
        Intent event = new Intent();
        event.putExtras(intent);
        event.putExtra("hasComponent", intent.getComponent() != null);
        event.setAction("startActivity");
        ActionManager.sendBroadcast(event);
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            // When the message mentions FLAG_ACTIVITY_NEW_TASK, the start is retried once with
            // that flag added, and a second failure is only printed.
            if (e.getMessage().contains("FLAG_ACTIVITY_NEW_TASK")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    super.startActivity(intent);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            // Whether or not the retry succeeded, the first exception goes to
            // AdUtil.throwActivityNotFoundException; if that throws, the first exception is
            // rethrown, and if it returns, the failure is swallowed.
            try {
                AdUtil.throwActivityNotFoundException(e);
            } catch (Throwable ignore) {
                throw e;
            }
        }
    }

}
