/*
 * Shows ad activation popups one at a time. enqueuePopup buffers each popup by id and arms a
 * delayed main-thread message; the handler moves that buffer into PopupQueue and starts a drain
 * loop on a worker thread. The loop drops expired or unresolvable entries and sleeps until the
 * required gap since the last show has passed. It then waits for a focused activity that the popup
 * allows, sets suspended and posts showDialog to the main thread. The dialog's onDismiss clears
 * suspended so the loop continues, and the flags showing, suspended and dismissRequested are
 * shared by the worker loop, the handler callback and the dialog callbacks.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.action.RemoteInstallProxy;
import com.miui.zeus.mimo.sdk.activate.ActivatePopupInfo;
import com.miui.zeus.mimo.sdk.activate.ActivatePopupStyleType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.http.URLParser;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mimo.string.cipher.StringCipher;

public final class TaskScheduler {
    private static final String LOG_TAG = StringCipher.decrypt(new byte[]{}, "");
    private static final int MSG_CHECK_QUEUE = 1001;
    /**
     * Used both as the delay before a queued popup is flushed and as the sleep step of every
     * polling wait in the drain loop.
     */
    private static final long POLL_INTERVAL_MS = 300L;
    /**
     * True while a drain loop runs, so a second processQueue call only fires its callbacks and
     * returns.
     */
    private boolean showing;
    /**
     * Set just before a dialog is posted and cleared in onDismiss; while it is true the loop
     * sleeps in 300 ms steps instead of picking the next popup.
     */
    private boolean suspended;
    /**
     * Set when a flush brings new popups; it ends the focus wait and makes the loop skip the
     * current entry without removing it, so the next pick sees the new list.
     */
    private boolean dismissRequested;
    private RemoteInstallProxy remoteInstallProxy;
    private ActivatePopup currentDialog;
    /**
     * Keyed by package name, so a later ad for the same package replaces the earlier one.
     */
    private final Map<String, BaseAdInfo> adInfoByPackage = new HashMap<>();
    /**
     * Keyed by popup id, so re-enqueuing the same id before a flush keeps only the latest info.
     */
    private final Map<Long, ActivatePopupInfo> pendingPopups = new HashMap<>();
    private final PopupHandler handler = new PopupHandler(Looper.getMainLooper(), this);

    public interface QueueCallback {
        void onStarted();

        void onFinished();
    }

    /**
     * The nested holder class is only initialised on its first access, so the scheduler and its
     * proxy are created on the first getInstance call.
     */
    public static class SingletonHolder {
        private static final TaskScheduler INSTANCE = new TaskScheduler();

        private SingletonHolder() {}

        public static TaskScheduler getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Holds the scheduler weakly and ignores every message except the queue check, which it
     * forwards to flushPendingPopups.
     */
    public static class PopupHandler extends Handler {
        private WeakReference<TaskScheduler> managerRef;

        public PopupHandler(@NonNull Looper looper, TaskScheduler manager) {
            super(looper);
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (managerRef == null) return;
            TaskScheduler manager = managerRef.get();
            if (manager == null) return;
            if (msg.what == MSG_CHECK_QUEUE) {
                manager.flushPendingPopups();
            }
        }
    }

    public static TaskScheduler getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The proxy receives whatever app context SdkEnvironment holds at the first getInstance call.
     */
    private TaskScheduler() {
        remoteInstallProxy = new RemoteInstallProxy(SdkEnvironment.getAppContext());
    }

    /**
     * 缓存广告信息
     */
    public void cacheAdInfo(BaseAdInfo adInfo) {
        // Ads without a package name are not cached, since the package name is the key.
        if (adInfo == null) return;
        String packageId = adInfo.getPackageName();
        if (TextUtils.isEmpty(packageId)) return;
        adInfoByPackage.put(packageId, adInfo);
    }

    /**
     * 移除并返回广告信息
     */
    public BaseAdInfo removeAdInfo(String packageId) {
        // Returns null when nothing is cached for that package.
        return adInfoByPackage.remove(packageId);
    }

    /**
     * 将需要展示弹框的广告加入待处理队列
     */
    public void enqueuePopup(BaseAdInfo adInfo, long currentTime) {
        // Only ads flagged for popup activation are queued.
        if (adInfo == null || !adInfo.isPopupActivate()) return;
        ActivatePopupInfo popupInfo = ActivatePopupInfo.from(adInfo, currentTime);
        pendingPopups.put(popupInfo.getId(), popupInfo);
        // Cancelling the pending check before re-arming it debounces bursts: enqueues at 0 ms and
        // 200 ms produce a single flush at about 500 ms.
        handler.removeMessages(MSG_CHECK_QUEUE);
        handler.sendEmptyMessageDelayed(MSG_CHECK_QUEUE, POLL_INTERVAL_MS);
    }

    /**
     * 将待处理队列刷新到本地队列并执行弹框展示
     */
    private void flushPendingPopups() {
        // onStarted runs on the executor before the showing check, so the buffer is moved into
        // PopupQueue even when a loop is already draining.
        processQueue(new QueueCallback() {
            @Override
            public void onStarted() {
                List<ActivatePopupInfo> list = new ArrayList<>();
                for (Map.Entry<Long, ActivatePopupInfo> entry : pendingPopups.entrySet()) {
                    ActivatePopupInfo item = entry.getValue();
                    if (item == null) continue;
                    list.add(item);
                }
                pendingPopups.clear();
                // An empty flush leaves dismissRequested false, so a running loop's focus wait is
                // not interrupted.
                dismissRequested = !list.isEmpty();
                PopupQueue.savePopupList(list, true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 执行队列
    public void runQueue() {
        // Drains whatever PopupQueue already holds, without first moving the pending buffer.
        processQueue(null);
    }

    /**
     * 处理弹框队列并控制节奏
     */
    public void processQueue(QueueCallback callback) {
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStarted(); // 回调启动
                }
                if (showing) {
                    if (callback != null) {
                        callback.onFinished(); // 回调完成
                    }
                    return;
                }
                showing = true;
                // The loop ends only when PopupQueue reports no popups left, after which showing
                // is cleared.
                while (!PopupQueue.isPopupCountZero()) {
                    if (suspended) {
                        try {
                            Thread.sleep(POLL_INTERVAL_MS);
                        } catch (Exception e) {
                            MimoLogger.e(LOG_TAG, e.getMessage());
                        }
                        continue;
                    }
                    ActivatePopupInfo info = PopupQueue.getNextPopupInfo();
                    // A null entry while the count is non-zero means the stored list is
                    // inconsistent, so the stored data is cleared and the count is checked again.
                    if (info == null) {
                        PopupQueue.clearPrefs();
                        continue;
                    }
                    long now = System.currentTimeMillis();
                    if (!isReadyToShow(info, now)) {
                        PopupQueue.removePopupInfo(info);
                        continue;
                    }

                    // onShow stores the last show time as show time plus the next interval, so
                    // popupMills can be negative. Example: nextInterval 5000 and showInterval
                    // 2000, checked 1000 ms after a show, gives popupMills -4000 and a sleep of
                    // 6000 ms.
                    long expectInterval = info.getShowInterval();
                    long popupMills = now - PopupQueue.getLastShowTime();
                    if (popupMills < expectInterval) {
                        // Readiness is checked at now plus the full interval, a little past the
                        // actual wake time, so an entry that would expire during the sleep is
                        // dropped first.
                        if (!isReadyToShow(info, now + expectInterval)) {
                            PopupQueue.removePopupInfo(info);
                            continue;
                        }
                        try {
                            Thread.sleep(expectInterval - popupMills);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Polls until the tracked activity has window focus and allows this popup, or
                    // until a flush sets dismissRequested.
                    while (!dismissRequested) {
                        Activity activity = ActivityTracker.getInstance().getActivity();
                        if (activity != null && activity.hasWindowFocus() && canShowNow(info)) {
                            break;
                        }
                        try {
                            Thread.sleep(POLL_INTERVAL_MS);
                        } catch (InterruptedException e) {
                            MimoLogger.e(LOG_TAG, e.getMessage());
                        }
                    }

                    // The entry stays in PopupQueue; only the flag is reset, and the next pass
                    // picks again from the refreshed queue.
                    if (dismissRequested) {
                        dismissRequested = false;
                        continue;
                    }
                    // Time has passed during the sleeps, so expiry and URL resolution are checked
                    // again right before showing.
                    if (!isReadyToShow(info, System.currentTimeMillis())) {
                        PopupQueue.removePopupInfo(info);
                        continue;
                    }
                    // Set before posting, so the loop pauses on its next pass until onDismiss
                    // clears it.
                    suspended = true;
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(info, ActivatePopupStyleType.typeOf(info.getStyleType()), System.currentTimeMillis());
                        }
                    });
                }
                showing = false;
                if (callback != null) {
                    callback.onFinished(); // 回调完成
                }
            }
        });
    }

    /**
     * 关闭当前弹框
     */
    private void dismissCurrentDialog() {
        // Nulling the field makes repeated calls do nothing, for example close followed by a
        // dismiss.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * 处理用户点击激活后的操作
     *
     */
    private void processActivation(@NonNull final ActivatePopupInfo info) {
        // A local launch opens the target directly. A remote launch reports a start event, asks
        // the proxy to activate, reports the outcome and falls back to a direct launch if that
        // fails. Any Throwable is only logged.
        try {
            String packageId = info.getPackageId();
            if (!info.isRemoteLaunch()) {
                launchTarget(info.getPackageId(), info.getTargetUrl());
                return;
            }
            long startTime = System.currentTimeMillis();
            AdEventReporter.reportAdEvent(info.getTagId(), info.getAdConfig(), StringCipher.decrypt(new byte[]{}, ""), null, startTime, null);
            boolean success = remoteInstallProxy.activate(info.getRemoteParams(), info.getTargetUrl(), packageId);
            AdEventReporter.reportAdEvent(info.getTagId(), info.getAdConfig(), success ? StringCipher.decrypt(new byte[]{}, "") : StringCipher.decrypt(new byte[]{}, ""), null, System.currentTimeMillis(), null);
            if (!success) {
                launchTarget(info.getPackageId(), info.getTargetUrl());
            }
        } catch (Throwable e) {
            MimoLogger.e(LOG_TAG, StringCipher.decrypt(new byte[]{}, ""), e);
        }
    }

    /**
     * 执行弹框展示
     *
     */
    private void showDialog(@NonNull ActivatePopupInfo info, @NonNull ActivatePopupStyleType styleType, final long showStartTime) {
        AdEventReporter.reportAdEvent(info.getTagId(), info.getAdConfig(), StringCipher.decrypt(new byte[]{}, ""), isActivityMatching(info) ? StringCipher.decrypt(new byte[]{}, "") : StringCipher.decrypt(new byte[]{}, ""), showStartTime, "");
        // Any previous dialog is closed so that at most one is referenced by currentDialog.
        dismissCurrentDialog();

        currentDialog = styleType.create();
        currentDialog.show(info, new ActivatePopup.ActivatePopupListener() {
            @Override
            public void onDismiss() {
                // Clearing suspended lets the worker loop continue; the last show time is written
                // on the executor.
                suspended = false;
                currentDialog = null;
                AdEventReporter.reportAdEvent(info.getTagId(), info.getAdConfig(), StringCipher.decrypt(new byte[]{}, ""), StringCipher.decrypt(new byte[]{}, ""), showStartTime, "");
                ThreadPools.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PopupQueue.setLastShowTime(System.currentTimeMillis());
                    }
                });
            }

            @Override
            public void onActivateClick(View view) {
                AdEventReporter.reportAdEvent(info.getTagId(), info.getAdConfig(), StringCipher.decrypt(new byte[]{}, ""), StringCipher.decrypt(new byte[]{}, ""), showStartTime, "");
                dismissCurrentDialog();
                processActivation(info);
            }

            @Override
            public void onShow() {
                AdEventReporter.reportAdEvent(info.getTagId(), info.getAdConfig(), StringCipher.decrypt(new byte[]{}, ""), styleType == ActivatePopupStyleType.POPUP_A ? StringCipher.decrypt(new byte[]{}, "") : StringCipher.decrypt(new byte[]{}, ""), showStartTime, "");
                ThreadPools.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The entry leaves the queue once it is actually shown, and the next
                        // allowed show is pushed forward by the popup's next interval.
                        PopupQueue.removePopupInfo(info);
                        PopupQueue.setLastShowTime(System.currentTimeMillis() + info.getNextInterval());
                    }
                });
            }

            @Override
            public void onCloseClick(View view) {
                // A close click only dismisses the dialog; activation runs only from
                // onActivateClick.
                dismissCurrentDialog();
            }
        });
    }

    private void launchTarget(String packageId, String targetUrl) {
        MimoLogger.d(LOG_TAG, StringCipher.decrypt(new byte[]{}, ""), packageId);
        new IntentLauncher().openUriInPackage(SdkEnvironment.getAppContext(), targetUrl, packageId);
    }

    /**
     * Not ready when the popup has expired or no component on the device resolves its target URL.
     */
    private boolean isReadyToShow(@NonNull ActivatePopupInfo info, long currentTimeMillis) {
        if (isIntervalElapsed(info, currentTimeMillis)) return false;
        if (!AndroidUtils.canResolve(SdkEnvironment.getAppContext(), info.getTargetUrl())) return false;
        return true;
    }

    private boolean isIntervalElapsed(@NonNull ActivatePopupInfo info, long currentTimeMillis) {
        // Example: created at 1000 with an expire duration of 5000, the popup counts as elapsed
        // from time 6000 onward.
        return currentTimeMillis - info.getCreateTime() >= info.getExpireDuration();
    }

    private boolean canShowNow(@NonNull ActivatePopupInfo info) {
        // A non-zero page scope allows any focused activity; zero requires the foreground activity
        // to be the one named in the info.
        if (info.getPageScope() != 0) return true;
        return isActivityMatching(info);
    }

    private boolean isActivityMatching(@NonNull ActivatePopupInfo info) {
        Activity activity = ActivityTracker.getInstance().getActivity();
        if (activity == null) return false;
        // Compares against the fully qualified class name, so a missing activity name never
        // matches.
        return TextUtils.equals(info.getActivityName(), activity.getClass().getName());
    }
}
