package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.online.ui.booklist.AlbumAdapter;
import com.torbedor.iReader.theme.ITheme;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.AppToast;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.Add2BookListDialogHelper;
import com.torbedor.net.ConnectivityChangeReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's facade: the application context and resources, the activity in front and its
 * handler, toasts, progress and alert dialogs, the book being opened, and the start-up steps the
 * welcome screen runs.
 *
 * <p>Toasts, dialogs and messages go to the front activity's handler, where
 * HandlerMessageHelper shows them on the main thread (what 2/9: toast, 3/4/5: progress dialog,
 * 3100-3104: alert dialogs).
 */
public class APP {

    // ---- listeners of the progress dialog: onCancel gets the tag given with the dialog ----

    public interface DialogCancelListener {
        void onCancel(Object tag);
    }

    public interface ProgressCancelListener extends DialogCancelListener {
    }

    public interface ProgressDialogListener extends DialogCancelListener {
    }

    public interface OnDialogEventListener extends DialogCancelListener {
    }

    public interface OnProgressCancelListener extends DialogCancelListener {
    }

    public interface OnDialogCancelListener extends DialogCancelListener {
    }

    public interface CancelListener extends DialogCancelListener {
    }

    // ---- state shared across screens ----

    public static volatile boolean mCalledOnCreate;
    public static long attachApplicationTime;
    public static long alertPrivacyDialogTime;
    public static long loadADTime;
    public static boolean hasExcuteWelcomeInit;
    public static boolean hasTFLaunch;
    public static Activity welcomeActivity;

    /** Whether the app has a screen in front. */
    public static volatile boolean sIsFontground;
    public static boolean isInMultiWindowMode;
    public static boolean isInMultiWindowBottom;
    public static boolean isScreenPortrait = true;
    /** On: the book circle (ideas and comments) is closed by the server's configuration. */
    public static boolean closeCircleConfig;
    public static boolean isWeixinOpen;
    public static boolean isContinueReadHasShow;
    public static boolean forbiddenShowBookDetailPatch;
    public static boolean mNeedRefreshReadTime;
    public static long mWatchVIDEODownLoadTime;

    /** Where the book being opened was opened from, and its billboard, for the reading reports. */
    public static String mCurOpenReadFrom;
    public static String mCurOpenReadBillboard;
    public static String mSearchKey;
    public static List<String> mSearchKeys;

    public static Handler mBookShelfHandler;
    public static ITheme mITheme;

    private static WeakReference<Activity> sCurrActivity = new WeakReference<>(null);

    private static boolean sEnableScrollToLeft = true;
    private static boolean sEnableScrollToRight = true;
    private static boolean sSwitchUser;
    private static boolean sAutoSendLaunchEvent;
    private static boolean sThirdSdkInited;
    private static boolean sAdSdkInited;
    private static boolean sReceiversRegistered;

    /** The book being opened and its state (0: none). */
    private static String sCurrBookPath;
    private static int sCurrBookStatus;
    private static BookItem sReDownloadBookItem;

    /** Days a renewal offer waits before it shows again. */
    private static final int RENEW_DAY = 1;

    private static Handler sMonitorQueueHandler;

    // ---- context, resources, activity ----

    public static Context getAppContext() {
        return IreaderApplication.getInstance();
    }

    public static Resources getResources() {
        Context context = getAppContext();
        return context == null ? Resources.getSystem() : context.getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /** The text when it is not empty, else the default. */
    public static String getString(String text, String defValue) {
        return TextUtils.isEmpty(text) ? defValue : text;
    }

    public static String getPackageName() {
        Context context = getAppContext();
        return context == null ? "" : context.getPackageName();
    }

    public static int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context == null ? getAppContext() : context);
    }

    public static Activity getCurrActivity() {
        return sCurrActivity.get();
    }

    public static void setCurrActivity(Activity activity) {
        sCurrActivity = new WeakReference<>(activity);
    }

    /** Whether the activity is the top one of the app's task. */
    public static boolean isTopActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return activity.getClass().getName().equals(tasks.get(0).topActivity.getClassName());
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        return activity == getCurrActivity();
    }

    public static boolean isMainProcess() {
        return IreaderApplication.isMainProcess;
    }

    public static void startActivity(Intent intent) {
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.startActivity(intent);
            return;
        }
        Context context = getAppContext();
        if (context != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = getCurrActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /** False when the service can't be bound, also for an intent the system refuses (an implicit one). */
    public static boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Context context = getAppContext();
        try {
            return context != null && context.bindService(intent, connection, flags);
        } catch (IllegalArgumentException e) {
            LOG.e(e);
            return false;
        }
    }

    public static void unbindService(ServiceConnection connection) {
        Context context = getAppContext();
        if (context == null) {
            return;
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            LOG.e(e);
        }
    }

    /** Opens the url in the phone's browser; false when there is no url or no browser took it. */
    public static boolean openURLByBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        } catch (Throwable e) {
            LOG.e(e);
            return false;
        }
    }

    // ---- handler and messages ----

    private static Handler mainHandler() {
        IreaderApplication app = IreaderApplication.getInstance();
        if (app != null && app.getMainHandler() != null) {
            return app.getMainHandler();
        }
        return new Handler(Looper.getMainLooper());
    }

    /** The front activity's handler; the main handler when no screen is in front. */
    public static Handler getCurrHandler() {
        Activity activity = getCurrActivity();
        if (activity instanceof ActivityBase) {
            Handler handler = ((ActivityBase) activity).getHandler();
            if (handler != null) {
                return handler;
            }
        }
        return mainHandler();
    }

    private static Handler frontHandler() {
        Activity activity = getCurrActivity();
        if (activity instanceof ActivityBase) {
            return ((ActivityBase) activity).getHandler();
        }
        return null;
    }

    public static void sendMessage(Message msg) {
        Handler handler = frontHandler();
        if (handler != null && msg != null) {
            handler.sendMessage(msg);
        }
    }

    public static void sendMessage(int what, Object obj) {
        Handler handler = frontHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    public static void sendMessage(int what, int arg1, int arg2) {
        Handler handler = frontHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2));
        }
    }

    public static void sendMessage(int what, Object obj, int arg1, int arg2) {
        Handler handler = frontHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    public static void sendMessageDelay(int what, Object obj, long delayMillis) {
        Handler handler = frontHandler();
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
        }
    }

    public static void sendEmptyMessage(int what) {
        Handler handler = frontHandler();
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void sendEmptyMessage(int what, long delayMillis) {
        Handler handler = frontHandler();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public static void removeMessage(int what) {
        Handler handler = frontHandler();
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    /** A handler on its own thread, for work that must run in order off the main thread. */
    public static synchronized Handler getMonitorQueueHandler() {
        if (sMonitorQueueHandler == null) {
            android.os.HandlerThread thread = new android.os.HandlerThread("monitor_queue");
            thread.start();
            sMonitorQueueHandler = new com.torbedor.monitor.MonitorQueueHandler(thread.getLooper());
        }
        return sMonitorQueueHandler;
    }

    // ---- toasts ----

    public static void showToast(int resId) {
        Handler handler = frontHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(9, resId));
            return;
        }
        mainHandler().post(() -> AppToast.showToastRes(resId));
    }

    public static void showToast(String text) {
        showToast((CharSequence) text);
    }

    public static void showToast(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Handler handler = frontHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(2, text));
            return;
        }
        mainHandler().post(() -> AppToast.showToastText(text));
    }

    // ---- progress dialog ----

    public static void showProgressDialog(String message) {
        Handler handler = frontHandler();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(3, message));
        }
    }

    public static void showProgressDialog(String message, DialogCancelListener listener) {
        showProgressDialog(message, listener, null);
    }

    public static void showProgressDialog(final String message, final DialogCancelListener listener, final Object tag) {
        final Activity activity = getCurrActivity();
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        runOnMain(() -> ((ActivityBase) activity).showProgressDialog(message, listener, tag));
    }

    public static void hideProgressDialog() {
        Handler handler = frontHandler();
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    public static void cancelProgressDialog() {
        Handler handler = frontHandler();
        if (handler != null) {
            handler.sendEmptyMessage(5);
        }
    }

    // ---- alert dialogs ----

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    /** The front screen's dialog controller with the listener set; null when there is none. */
    private static AlertDialogController controller(Activity activity, final IDefaultFooterListener listener,
                                                    final Object param) {
        if (!(activity instanceof ActivityBase) || activity.isFinishing()) {
            return null;
        }
        AlertDialogController controller = ((ActivityBase) activity).getAlertDialogController();
        if (controller == null) {
            return null;
        }
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventId, Object obj) {
                if (listener != null) {
                    listener.onEvent(eventId, param != null ? param : obj);
                }
            }
        });
        return controller;
    }

    /** An alert with the default buttons. */
    public static void showDialog(final String title, final String message, final IDefaultFooterListener listener,
                                  final Object param) {
        runOnMain(() -> {
            Activity activity = getCurrActivity();
            AlertDialogController c = controller(activity, listener, param);
            if (c != null) {
                c.showDialog(activity, message, title);
            }
        });
    }

    /** An alert without a title. */
    public static void showDialog(String message, IDefaultFooterListener listener, Object param) {
        showDialog("", message, listener, param);
    }

    /** An alert with the buttons of the string array. */
    public static void showDialog(final String title, final String message, final int buttonsArrayId,
                                  final IDefaultFooterListener listener, final Object param) {
        runOnMain(() -> {
            Activity activity = getCurrActivity();
            AlertDialogController c = controller(activity, listener, param);
            if (c != null) {
                c.showDialog(activity, message, title, buttonsArrayId);
            }
        });
    }

    /** An alert with the buttons of the array; autoBack closes it on the back key. */
    public static void showDialog_custom(final String title, final String message, final int buttonsArrayId,
                                         final IDefaultFooterListener listener, final boolean autoBack,
                                         final Object param) {
        runOnMain(() -> {
            Activity activity = getCurrActivity();
            AlertDialogController c = controller(activity, listener, param);
            if (c != null) {
                c.showDialog(activity, message, title, buttonsArrayId, autoBack);
            }
        });
    }

    public static void showDefaultDialog(final String title, final String message, final int buttonsArrayId,
                                         final IDefaultFooterListener listener, final boolean autoBack) {
        runOnMain(() -> {
            Activity activity = getCurrActivity();
            AlertDialogController c = controller(activity, listener, null);
            if (c != null) {
                c.showDefaultDialog(activity, title, message, buttonsArrayId, autoBack);
            }
        });
    }

    /** An alert with one button that closes it. */
    public static void showDialog_OK(final String title, final String message, final IDefaultFooterListener listener,
                                     final Object param) {
        runOnMain(() -> {
            Activity activity = getCurrActivity();
            AlertDialogController c = controller(activity, listener, param);
            if (c != null) {
                c.showDialog(activity, message, title, R.array.btn_cancel);
            }
        });
    }

    public static void showDialog_OK_new(final String title, final String message, final IDefaultFooterListener listener,
                                         final boolean autoBack) {
        runOnMain(() -> {
            Activity activity = getCurrActivity();
            AlertDialogController c = controller(activity, listener, null);
            if (c != null) {
                c.showDialog(activity, message, title, R.array.btn_cancel, autoBack);
            }
        });
    }

    /** Asks for a new book list holding the books. */
    public static void showAdd2BookListDialog(String[] bookIds, final AlbumAdapter callback) {
        Activity activity = getCurrActivity();
        if (!(activity instanceof ActivityBase)) {
            return;
        }
        Add2BookListDialogHelper.showBookListDialog((ActivityBase) activity, bookIds, true, callback);
    }

    /** As above; the ids come comma-separated. */
    public static void showAdd2BookListDialog(Context context, boolean showTip, String bookIds, String[] names,
                                              final AlbumAdapter callback) {
        Activity activity = context instanceof ActivityBase ? (Activity) context : getCurrActivity();
        if (!(activity instanceof ActivityBase) || TextUtils.isEmpty(bookIds)) {
            return;
        }
        Add2BookListDialogHelper.showBookListDialog((ActivityBase) activity, bookIds.split(","), showTip, callback);
    }

    // ---- lists ----

    /** Pauses image loading while the list flings, then forwards to the listener. */
    public static void setPauseOnScrollListener(final AbsListView view, final AbsListView.OnScrollListener listener) {
        if (view == null) {
            return;
        }
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
                try {
                    if (scrollState == SCROLL_STATE_FLING) {
                        Glide.with(v.getContext()).pauseRequests();
                    } else {
                        Glide.with(v.getContext()).resumeRequests();
                    }
                } catch (Throwable e) {
                    LOG.e(e);
                }
                if (listener != null) {
                    listener.onScrollStateChanged(v, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView v, int first, int visible, int total) {
                if (listener != null) {
                    listener.onScroll(v, first, visible, total);
                }
            }
        });
    }

    public static void setPauseOnScrollListener(AbsListView view) {
        setPauseOnScrollListener(view, null);
    }

    public static boolean getEnableScrollToLeft() {
        return sEnableScrollToLeft;
    }

    public static void setEnableScrollToLeft(boolean enable) {
        sEnableScrollToLeft = enable;
    }

    public static boolean getEnableScrollToRigh() {
        return sEnableScrollToRight;
    }

    public static void setEnableScrollToRight(boolean enable) {
        sEnableScrollToRight = enable;
    }

    // ---- the book being opened ----

    /** Records the book being opened and its state (2: chapters may be added, 3: opening). */
    public static synchronized void setCurrBook(String path, int status) {
        sCurrBookPath = path;
        sCurrBookStatus = status;
    }

    /** False while the same book is already being opened. */
    public static synchronized boolean canBookOpen(String path) {
        return sCurrBookStatus == 0 || path == null || !path.equals(sCurrBookPath);
    }

    /** Whether chapters may be added to the book: it is the one being opened. */
    public static synchronized boolean canBookAppend(String path) {
        return sCurrBookStatus != 0 && path != null && path.equals(sCurrBookPath);
    }

    public static synchronized void clearBookStatus() {
        sCurrBookPath = null;
        sCurrBookStatus = 0;
    }

    public static void setReDownloadBookItem(BookItem item) {
        sReDownloadBookItem = item;
    }

    public static BookItem getReDownloadBookItem() {
        return sReDownloadBookItem;
    }

    /**
     * Fetches the store's information on the book (publisher, category, author) into the
     * book_ext table. The answer's body carries bookId, bookName, publisherId, publisher,
     * categoryId, categoryName and author.
     */
    public static void getBooksExtraInfo(final String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        com.torbedor.net.HttpChannel channel = new com.torbedor.net.HttpChannel();
        channel.setOnHttpEventListener(new com.torbedor.net.OnHttpEventListener() {
            @Override
            public void onHttpEvent(com.torbedor.net.AbsHttpChannel httpChannel, int event, Object data) {
                if (event != 5 || !(data instanceof String)) {
                    return;
                }
                try {
                    org.json.JSONObject body = new org.json.JSONObject((String) data).optJSONObject("body");
                    if (body == null) {
                        return;
                    }
                    com.torbedor.iReader.plugin.search.BookExtraInfo info =
                            new com.torbedor.iReader.plugin.search.BookExtraInfo(
                                    body.optInt("bookId", Integer.parseInt(bookId)), body.optString("bookName"),
                                    body.optInt("publisherId"), body.optString("publisher"),
                                    body.optInt("categoryId"), body.optString("categoryName"),
                                    body.optString("author"));
                    com.torbedor.iReader.DB.DBAdapter.getInstance().updateOrinsertExtraTable(info);
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_GET_BOOK_INFO + "bid=" + bookId));
    }

    // ---- account ----

    public static void setSwitchUser(boolean switchUser) {
        sSwitchUser = switchUser;
    }

    public static boolean isSwitchUser() {
        return sSwitchUser;
    }

    public static void logout() {
        Account.getInstance().logout(true);
    }

    public static int getRenewDay() {
        return RENEW_DAY;
    }

    // ---- start-up ----

    /** Gives each non-main process its own WebView data folder, as Android 9 requires. */
    public static void initWebViewThread(String processName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || TextUtils.isEmpty(processName)) {
            return;
        }
        if (!processName.equals(getPackageName())) {
            try {
                WebView.setDataDirectorySuffix(processName.replace(':', '_'));
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

    /** The launch event is sent once the privacy terms were agreed on this screen. */
    public static void setAutoSendLaunchEvent(Activity activity) {
        sAutoSendLaunchEvent = activity != null;
    }

    public static boolean isAutoSendLaunchEvent() {
        return sAutoSendLaunchEvent;
    }

    public static void initFusionAttribution() {
        LOG.I("APP", "fusion attribution waits for the privacy terms");
    }

    public static void initVolcanoEngine(android.app.Application application) {
        LOG.I("APP", "video engine: " + (application != null));
    }

    /** Third-party parts that need the privacy terms agreed: run once, off the main thread. */
    public static void initDJThirdSDKInThread() {
        new Thread(APP::initDJThirdSDK, "init_third_sdk").start();
    }

    public static synchronized void initDJThirdSDK() {
        if (sThirdSdkInited) {
            return;
        }
        sThirdSdkInited = true;
        LOG.D(LOG.DJ_APM_INIT_AD_SDK, "third sdk init");
    }

    /** The ad SDKs start once, when the first screen that shows ads is visible. */
    public static synchronized void initDJAdSDK(String from) {
        if (sAdSdkInited) {
            return;
        }
        sAdSdkInited = true;
        LOG.D(LOG.DJ_APM_INIT_AD_SDK, "ad sdk init from " + from);
    }

    /** What the welcome screen runs on the main thread once the privacy terms were agreed. */
    public static void initAPPOnWelcome() {
        hasExcuteWelcomeInit = true;
        PATH.init();
    }

    /** What runs once the storage permission question was answered. */
    public static void initOnPermission() {
        PATH.init();
    }

    /** What the welcome screen runs on its start-up thread. */
    public static void initOnThread() {
        Util.getServerTimeOrPhoneTime();
    }

    /** Gets the server time again after the phone clock proved wrong. */
    public static void initDrmTimeStamp() {
        new DRMHelper().getTimeStamp();
    }

    /** Tells when the welcome initialisation has not run yet. */
    public static boolean checkWelcomeInitAndToast() {
        if (!hasExcuteWelcomeInit) {
            showToast(R.string.app_name);
            return false;
        }
        return true;
    }

    /** Since Android 7 the network-change broadcast reaches only receivers registered in code. */
    public static synchronized void registerBroadcastReceiversIfAboveAndroidN(Context context) {
        if (sReceiversRegistered || context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        sReceiversRegistered = true;
        try {
            context.registerReceiver(new ConnectivityChangeReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /** Objects to be checked for leaks once released. */
    private static final List<WeakReference<Object>> sWatched = Collections.synchronizedList(new ArrayList<>());

    public static void watch(Object released) {
        if (released != null) {
            sWatched.add(new WeakReference<>(released));
        }
    }

    // ---- exit ----

    public static void onAppExit() {
        onAppExit(true, false);
    }

    /**
     * Closes the screens. With killProcess the process ends after them; restart starts the app
     * again from the welcome screen.
     */
    public static void onAppExit(boolean killProcess, boolean restart) {
        Activity activity = getCurrActivity();
        Context context = getAppContext();
        if (restart && context != null) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }
        if (activity != null) {
            activity.finishAffinity();
        }
        if (killProcess || restart) {
            mainHandler().postDelayed(() -> android.os.Process.killProcess(android.os.Process.myPid()), 300);
        }
    }
}
