/*
 * Queues fee requests for audio chapters, runs them one at a time on a background handler thread,
 * and sends their results back on the main thread to per-task and global listeners. Callers add
 * work through the enqueueTask methods or addDownloadTask. startNextTask sorts the pending map
 * with FeeTaskComparator and posts the head as a FeeQueryTask. The onFeeSuccess, onFail and
 * onCancel handlers remove the finished task, start the next one, and notify only if isTaskActive
 * still accepts the task. When payment or login is needed but the player is not showing the
 * chapter, the jump is saved in pendingBundle and pendingTask, and restoreFromBundle replays it
 * later.
 */
package audio.fee;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.media.VoicePlayer;

import app.voice.TtsKeys;
import callback.ActionCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Eagerly created singleton. Its constructor starts the worker thread, so that thread exists as
 * soon as the class is initialized.
 */
public class ClubFeeHelper {
    public static final String TAG = "ClubFeeHelper";
    private static ClubFeeHelper instance = new ClubFeeHelper();
    /**
     * Book and owner last passed to restoreFromBundle; isTaskActive and isFreeToPlay compare tasks
     * against them.
     */
    private int currentBookId;
    private int currentOwnerId;
    /**
     * Key of the task whose result callers still want, set by enqueueTaskFull, setPlayKey or
     * restoreFromBundle. It is volatile so the main-thread result handlers see the latest write.
     */
    private volatile String currentKey;
    /**
     * True from restoreFromBundle until reset; while false, isFreeToPlay returns true for every
     * task and isPlayingChapter returns false.
     */
    private boolean isActive;
    /**
     * Pending tasks keyed by FeeTask.key, so a new task with an existing key replaces the old one.
     * Insertion order is kept, but startNextTask re-sorts a copy before choosing.
     */
    private Map<String, FeeTask> pendingTasks;
    /**
     * Guards the currentKey comparisons in isSameBook and isCurrentKey.
     */
    private Object lock;
    /**
     * Whether the player screen is open for currentBookId, as last passed to restoreFromBundle.
     */
    private boolean inPlayer;
    /**
     * Last FeeQueryTask posted to the worker thread.
     */
    private FeeQueryTask currentTask;
    private Handler workerHandler;
    private Handler mainHandler;
    private Set<ActionCallback<AudioDownloadInfo>> listeners;
    /**
     * Deferred order or login jump saved by jumpToOrder or LoginJumpTask. restoreFromBundle
     * consumes and clears it once book, chapter and player state match.
     */
    public Bundle pendingBundle;
    /**
     * Task behind pendingBundle. The deferring code cancels it, which removes it from
     * pendingTasks, so restoreFromBundle puts it back from here.
     */
    FeeTask pendingTask;
    private HandlerThread workerThread;
    /**
     * Set through setSkipJump. When true, jumpToOrder drops a deferrable jump unless the fee
     * screen is already showing.
     */
    private boolean keepPlayerOpen;

    /**
     * Creates the worker HandlerThread for fee queries and a handler on the main looper, which the
     * result handlers post to.
     */
    private ClubFeeHelper() {
        this.lock = new Object();
        this.listeners = new HashSet<>();
        this.pendingTasks = new LinkedHashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.workerThread = new HandlerThread("\u8bf7\u6c42\u8ba2\u5355\u7ebf\u7a0b");
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());
    }

    /**
     * Calls every registered global listener. It is synchronized on the helper, like addListener
     * and removeListener, so the set is not changed during the loop.
     */
    private synchronized void notifyCancel(final AudioDownloadInfo audioDownloadInfo) {
        Iterator<ActionCallback<AudioDownloadInfo>> iterator = this.listeners.iterator();
        while ((iterator.hasNext())) {
            iterator.next().onActionCancel(audioDownloadInfo);
        }
    }

    /**
     * Same pattern as notifyCancel, for failures.
     */
    private synchronized void notifyFail(final AudioDownloadInfo audioDownloadInfo) {
        Iterator<ActionCallback<AudioDownloadInfo>> iterator = this.listeners.iterator();
        while ((iterator.hasNext())) {
            iterator.next().onActionFailed(audioDownloadInfo);
        }
    }

    /**
     * Only when the new task is a play type (PLAY, PLAY_SECOND, PLAY_SEVENTH or PLAY_EIGHTH) are
     * all pending play-type tasks dropped, and their listeners are not notified. Other types leave
     * the map unchanged.
     */
    private void removeTasksByType(int feeType) {
        if (FeeTask.isPlayingType(feeType)) {
            Iterator<String> iterator = this.pendingTasks.keySet().iterator();
            while ((iterator.hasNext())) {
                String key = iterator.next();
                if (FeeTask.isPlayingType((this.pendingTasks.get(key)).feeType)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Only the first task after sorting is considered. It is posted if it has not started yet
     * (state 1 marks started) or if it is a batch, so a batch head can be posted again. If the
     * head is a running single task, nothing starts until its result removes it. Example: pending
     * PLAY (1) and CACHE (4) tasks sort PLAY first, so the cache check waits.
     */
    private void startNextTask() {
        if (!this.pendingTasks.isEmpty()) {
            // Sorting a copy leaves the map's insertion order untouched.
            List<FeeTask> list = new ArrayList<>(this.pendingTasks.values());
            Collections.sort(list, new FeeTaskComparator());
            Iterator<FeeTask> iterator = list.iterator();
            if (iterator.hasNext()) {
                FeeTask next = iterator.next();
                if (next == null) {
                    return;
                }
                if (next.state != 1 || next.batch) {
                    LOG.D(TAG, "start:" + next.key);
                    next.state = 1;
                    FeeQueryTask task = new FeeQueryTask(next);
                    this.currentTask = task;
                    this.workerHandler.post(task);

                }
            }
        }
    }

    /**
     * Drops every pending CACHE task. It is used before queuing a new cache check and when a cache
     * task is abandoned.
     */
    final void removeCacheTasks() {
        Iterator<FeeTask> iterator = this.pendingTasks.values().iterator();
        while ((iterator.hasNext())) {
            if ((iterator.next()).feeType == FeeTask.TYPE_CACHE) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes the task and every pending task of the same fee type, except that DOWN tasks of
     * other books are kept. Only removed DOWN tasks that have a listener are told of the cancel;
     * the other removed tasks are dropped silently. Example: cancelling a DOWN task for book 12
     * removes the other DOWN tasks of book 12 and keeps those of book 7.
     */
    private void cancelSameTasks(FeeTask curTask) {
        if (curTask == null) {
            return;
        }
        pendingTasks.remove(curTask.key);
        Iterator<FeeTask> feeTasksIterator = pendingTasks.values().iterator();
        while (feeTasksIterator.hasNext()) {
            FeeTask nextTask = feeTasksIterator.next();
            if ((curTask.feeType == nextTask.feeType)
                    && (!((curTask.feeType == FeeTask.TYPE_DOWN) && (curTask.bookId != nextTask.bookId)))) {
                feeTasksIterator.remove();
                if (nextTask.listener != null) {
                    AudioDownloadInfo audioDownloadInfo = new AudioDownloadInfo();
                    audioDownloadInfo.bookId = nextTask.bookId;
                    audioDownloadInfo.chapterIds = nextTask.chapterIds;
                    if (nextTask.feeType == FeeTask.TYPE_DOWN) {
                        nextTask.listener.onActionCancel(audioDownloadInfo);
                    }
                }
            }
        }
    }

    /**
     * Returns null for an empty key or for a key that is no longer pending. isTaskActive rejects
     * null, so a result for such a key reaches no listener.
     */
    final FeeTask takeTask(String key) {
        return StringUtil.isEmpty(key) ? null : pendingTasks.remove(key);
    }

    public static ClubFeeHelper getInstance() {
        return instance;
    }

    /**
     * Compares the book part of a key with bookId. For example, "12_34_play" and 12 give "12"
     * equals "12", so the result is true. Any exception, such as one from a null key, yields
     * false.
     */
    private boolean isSameBook(String key, int bookId) {
        boolean ret = false;
        synchronized (lock) {
            try {
                String[] strings = key.split("_");
                String prefix = bookId + "";
                ret = strings[0].equals(prefix);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }
    }

    private boolean isCurrentKey(String key) {
        synchronized (lock) {
            return key.equals(currentKey);
        }
    }

    /**
     * Decides whether a finished task's result should still reach listeners. A null task is never
     * active. Any DOWN task is active, and so is any task while currentKey contains "_down" or
     * "batch". Otherwise a PLAY_EIGHTH task is active only for the current book and owner with the
     * player open, and a CACHE task never is. Every other type is active only when its key equals
     * currentKey. Example: after setPlayKey(12, 34), a PLAY task keyed "12_34_play" is active and
     * one for chapter 35 is not.
     */
    final boolean isTaskActive(FeeTask task) {

        boolean isActive = false;
        if (task == null) {
            return false;
        }

        if (task.feeType == FeeTask.TYPE_DOWN || currentKey.contains("_down") ||
                currentKey.contains("batch")) {
            return true;
        }

        if (task.feeType == FeeTask.TYPE_PLAY_EIGHTH) {
            if (task.bookId == currentBookId
                    && task.ownerId == currentOwnerId
                    && inPlayer) {
                isActive = true;
            }
        } else {
            if (task.feeType == FeeTask.TYPE_CACHE) {
                isActive = false;
            } else {
                isActive = isCurrentKey(task.key);
            }
        }

        return isActive;
    }

    // False only when the task is a play task of the book currently shown and the player is not open.
    final boolean isFreeToPlay(FeeTask task) {
        // Returns false when the helper is active, the task is for the current book and owner, and
        // either the task is not PLAY, PLAY_EIGHTH or PLAY_SEVENTH or the player is open;
        // otherwise it returns true. Example: a PLAY task for the current book with inPlayer false
        // returns true, so callers defer its jump.
        boolean isFreeToPlay = true;
        if (isActive && task.bookId == currentBookId && task.ownerId == currentOwnerId) {
            if ((task.feeType != FeeTask.TYPE_PLAY
                    && task.feeType != FeeTask.TYPE_PLAY_EIGHTH
                    && task.feeType != FeeTask.TYPE_PLAY_SEVENTH) || inPlayer) {
                isFreeToPlay = false;
            }
        }
        return isFreeToPlay;
    }

    /**
     * Public, so other code can broadcast a success to the global listeners; onFeeSuccess calls it
     * after the task's own listener.
     */
    public synchronized void notifySuccess(final AudioDownloadInfo audioDownloadInfo) {
        Iterator<ActionCallback<AudioDownloadInfo>> iterator = this.listeners.iterator();
        while ((iterator.hasNext())) {
            iterator.next().onActionSuccess(audioDownloadInfo);
        }
    }

    /**
     * Posted to the main thread. The task is taken and same-type tasks are cleared before the next
     * task starts. Exceptions from cancelSameTasks are caught so the queue still advances.
     */
    public void onCancel(final String str) {
        LOG.D(TAG, "onCancel:" + str);
        this.mainHandler.post(new Runnable() {
            public void run() {

                FeeTask task = ClubFeeHelper.this.takeTask(str);
                try {
                    ClubFeeHelper.this.cancelSameTasks(task);
                } catch (Exception e) {
                }
                ClubFeeHelper.this.startNextTask();

                // The cancel is reported only for a task isTaskActive still accepts; same-type
                // tasks were already cleared either way.
                if (!ClubFeeHelper.this.isTaskActive(task)) {
                    return;
                }

                if (task != null && task.listener != null) {
                    AudioDownloadInfo audioDownloadInfo = new AudioDownloadInfo();
                    try {
                        // The third key segment marks a download: "12_34_down" gives "down", so
                        // isDownload is true. A key with fewer segments throws here, which keeps
                        // the fields set above and leaves isDownload unset.
                        String[] strings = str.split("_");
                        audioDownloadInfo.bookId = task.bookId;
                        // retryCount carries the task's ownerId, as in the other result handlers.
                        audioDownloadInfo.retryCount = task.ownerId;
                        audioDownloadInfo.chapterIds = task.chapterIds;
                        audioDownloadInfo.isDownload = FeeTask.DOWN_SUFFIX.equals(strings[2]);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    task.listener.onActionCancel(audioDownloadInfo);
                    ClubFeeHelper.this.notifyCancel(audioDownloadInfo);
                }
            }
        });
    }

    /**
     * Same flow as onFeeSuccess, except that it reports exc as the error and clears no same-type
     * tasks.
     */
    public void onFail(final String str, final Exception exc) {
        LOG.D(TAG, "onFail:" + str);
        this.mainHandler.post(new Runnable() {
            public void run() {

                FeeTask task = ClubFeeHelper.this.takeTask(str);
                ClubFeeHelper.this.startNextTask();
                if (!ClubFeeHelper.this.isTaskActive(task)) {
                    return;
                }

                if (task != null && task.listener != null) {
                    AudioDownloadInfo audioDownloadInfo = new AudioDownloadInfo();
                    audioDownloadInfo.bookId = task.bookId;
                    audioDownloadInfo.chapterIds = task.chapterIds;
                    audioDownloadInfo.retryCount = task.ownerId;
                    audioDownloadInfo.error = exc;
                    if (task.listener != null) {
                        task.listener.onActionFailed(audioDownloadInfo);
                        ClubFeeHelper.this.notifyFail(audioDownloadInfo);
                    }
                }
            }
        });
    }

    /**
     * Reports a success straight to PluginRely.mClubFeeCallback on the main thread, without
     * removing any pending task or consulting isTaskActive. The chapter list is empty. retryCount
     * takes the owner of the pending task with this key, or 0 if there is none.
     */
    public synchronized void deliverFreeSuccess(int bookId, String key, String url, String token, String type,
                                                boolean download, Runnable runnable) {
        final AudioDownloadInfo audioDownloadInfo = new AudioDownloadInfo();
        audioDownloadInfo.bookId = bookId;
        audioDownloadInfo.chapterIds = new ArrayList<>();
        FeeTask task = null;
        if (!StringUtil.isEmpty(key) && pendingTasks.containsKey(key)) {
            task = pendingTasks.get(key);
        }
        audioDownloadInfo.retryCount = task == null ? 0 : task.ownerId;

        audioDownloadInfo.mediaUrl = url;
        audioDownloadInfo.token = token;
        audioDownloadInfo.isBuy = true;
        audioDownloadInfo.type = type;
        audioDownloadInfo.isCacheAsset = false;

        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                PluginRely.mClubFeeCallback.onActionSuccess(audioDownloadInfo);
            }
        });
    }

    /**
     * After reset, isFreeToPlay returns true for any task and isPlayingChapter returns false until
     * restoreFromBundle runs again.
     */
    public void reset() {
        this.isActive = false;
        this.inPlayer = false;
    }

    /**
     * Records i as the current book, i3 as the current owner and z as the player-open flag. A
     * saved jump is replayed only if its key starts with book i and i2 equals its saved chapterId;
     * when the bundle asks for the player, z must also be true. Otherwise pendingBundle is kept
     * for a later call.
     */
    public void restoreFromBundle(int i, int i2, int i3, boolean z) {
        this.isActive = true;
        this.currentBookId = i;
        this.currentOwnerId = i3;
        this.inPlayer = z;
        if (this.pendingBundle != null) {
            String string = this.pendingBundle.getString("function");
            String string2 = this.pendingBundle.getString("key");
            boolean z2 = this.pendingBundle.getBoolean("needPlayerReusme");
            int i4 = this.pendingBundle.getInt("chapterId");
            if (isSameBook(string2, i) && (!z2 || (z2 && z)) && i2 == i4) {
                this.currentKey = string2;
                FeeTask feeTask = this.pendingTasks.get(this.currentKey);
                // The deferring path cancelled the task, which removed it from pendingTasks, so it
                // is restored from pendingTask when the keys match. Without this step the replay
                // would find no task.
                if (feeTask == null && this.pendingTask != null && this.currentKey.equals(this.pendingTask.key)) {
                    feeTask = this.pendingTask;
                    this.pendingTasks.put(this.currentKey, feeTask);
                }
                if (feeTask != null) {
                    if ("jumpOrder".equals(string)) {
                        jumpToOrder(feeTask, this.pendingBundle.getString("orderURL"),
                                this.pendingBundle.getString("feeInfo"));
                    } else if ("jumpLogin".equals(string)) {
                        jumpToLogin(feeTask, null);
                    }
                }
                // Cleared even when no task was found, so a bundle is replayed at most once.
                this.pendingBundle = null;
            }
        }
    }

    public void onSuccess(String str, String str2, String str3, String str4, boolean z, Runnable runnable,
                          int quality) {
        onFeeSuccess(str, str2, str3, str4, z, runnable, false, 0, quality);
    }

    /**
     * Posted to the main thread. It takes the task, starts the next one, and reports only if
     * isTaskActive accepts the task. The task's listener hears first; then, for listeners that are
     * not ClubFeeListenerBase, the player reloads the book; then the global listeners hear; then
     * runnable runs. Finally bookId is stored as true in shared preferences with a synchronous
     * commit.
     */
    public void onFeeSuccess(final String feeKey, final String url, final String token, final String type,
                             final boolean isBuy, final Runnable runnable, final boolean isCacheAssets,
                             final int downloadStatus, final int quality) {
        LOG.D(TAG, "onSuccess:" + feeKey);
        TtsKeys.toLongValue("onFeeSuccess");
        this.mainHandler.post(new Runnable() {
            public void run() {
                FeeTask task = ClubFeeHelper.this.takeTask(feeKey);
                ClubFeeHelper.this.startNextTask();
                if (!ClubFeeHelper.this.isTaskActive(task)) {
                    return;
                }

                if (task != null && task.listener != null) {
                    AudioDownloadInfo audioDownloadInfo = new AudioDownloadInfo();
                    audioDownloadInfo.bookId = task.bookId;
                    audioDownloadInfo.chapterIds = task.chapterIds;
                    audioDownloadInfo.retryCount = task.ownerId;
                    audioDownloadInfo.mediaUrl = url;
                    audioDownloadInfo.token = token;
                    audioDownloadInfo.isBuy = isBuy;
                    audioDownloadInfo.type = type;
                    audioDownloadInfo.isCacheAsset = isCacheAssets;
                    audioDownloadInfo.status = downloadStatus;
                    audioDownloadInfo.quality = quality;
                    task.listener.onActionSuccess(audioDownloadInfo);
                    if (!(task.listener instanceof ClubFeeListenerBase)) {
                        VoicePlayer.getInstance().reloadChapter(audioDownloadInfo.bookId);
                    }

                    notifySuccess(audioDownloadInfo);

                    if (runnable != null) {
                        runnable.run();
                    }

                    SharedPreferences.Editor edit = IreaderApplication.getInstance().getSharedPreferences
                            ("com.torbedor.iReader.bookstore.SP", 0).edit();
                    edit.putBoolean(String.valueOf(audioDownloadInfo.bookId), true);
                    edit.commit();
                }
            }
        });
    }

    /**
     * Queues a CACHE task for one chapter when the owner's file manager has no valid asset for it.
     * Every pending cache task is cleared first, so a chapterId of 0 or below only clears them.
     * The task is not started here; startNextTask picks it when it sorts first.
     */
    public void addDownloadTask(final int ownerId, final int bookId, final int chapterId, final String feeInfo) {
        removeCacheTasks();
        if (chapterId > 0) {
            AlbumAssetBean asset = VoiceDownloadManager.getInstance().getFileManager(ownerId)
                    .getAsset(bookId, chapterId);
            if (asset == null || !asset.isValid()) {
                ArrayList<Integer> arrayList = new ArrayList<>();
                arrayList.add(Integer.valueOf(chapterId));
                FeeTask feeTask = new FeeTask(ownerId, false, bookId, arrayList, feeInfo, FeeTask.TYPE_CACHE, null);
                if (!pendingTasks.containsKey(feeTask.key)) {
                    pendingTasks.put(feeTask.key, feeTask);
                }
            }
        }
    }

    public synchronized void removeListener(ActionCallback<AudioDownloadInfo> listener) {
        listeners.remove(listener);
    }

    public void clearBundle() {
        pendingBundle = null;
    }

    public void setSkipJump(boolean skipJump) {
        keepPlayerOpen = skipJump;
    }

    /**
     * Builds the key a single-chapter play task gets: 12 and 34 give "12_34_play". isTaskActive
     * then accepts results for that chapter's play tasks, except PLAY_EIGHTH, which it checks by
     * book, owner and player state.
     */
    public void setPlayKey(int bookId, int chapterId) {
        currentKey = bookId + "_" + chapterId + "_" + FeeTask.PLAY_SUFFIX;
    }

    public synchronized void addListener(ActionCallback<AudioDownloadInfo> listener) {
        listeners.add(listener);
    }

    /**
     * Single-chapter, non-batch form of enqueueTaskList.
     */
    public void enqueueTask(int ownerId, int bookId, int chapterId, String feeInfo, int feeType,
                            int type, ActionCallback<AudioDownloadInfo> listener) {
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        arrayList.add(chapterId);
        enqueueTaskList(ownerId, bookId, arrayList, feeInfo, feeType, false, type, listener);
    }

    /**
     * Same as enqueueTask, but lets the caller set forceFee.
     */
    public void enqueueTaskWithFlag(int ownerId, int bookId, int chapterId, String feeInfo, int feeType,
                                    int type, ActionCallback<AudioDownloadInfo> listener, boolean forceFee) {
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        arrayList.add(chapterId);
        enqueueTaskFull(ownerId, bookId, arrayList, feeInfo, feeType, false, type, listener, forceFee);
    }

    public void enqueueTaskList(int ownerId, int bookId, ArrayList<Integer> chapterIds, String feeInfo, int feeType,
                                boolean batch, int type, ActionCallback<AudioDownloadInfo> listener) {
        enqueueTaskFull(ownerId, bookId, chapterIds, feeInfo, feeType, batch, type, listener, false);
    }

    /**
     * Builds the task, drops older play-type tasks if this one is a play type, makes its key
     * current, and starts the queue head. Making this key current also decides which other pending
     * results isTaskActive will still report.
     */
    public void enqueueTaskFull(int ownerId, int bookId, ArrayList<Integer> chapterIds, String feeInfo, int feeType,
                                boolean batch, int type, ActionCallback<AudioDownloadInfo> listener, boolean forceFee) {

        FeeTask feeTask = new FeeTask(ownerId, batch, bookId, chapterIds, feeInfo, feeType, listener);
        removeTasksByType(feeType);
        feeTask.batch = batch;
        feeTask.forceFee = forceFee;

        this.currentKey = feeTask.key;

        // Removing before putting moves a reused key to the end of the map's order and drops the
        // old task without notifying it.
        this.pendingTasks.remove(currentKey);
        this.pendingTasks.put(feeTask.key, feeTask);

        // For play tasks, a positive value also queues a cache check for that chapter.
        if (feeType == FeeTask.TYPE_PLAY) {
            if (type > 0) {
                addDownloadTask(ownerId, bookId, type, feeInfo);
            }
        }
        startNextTask();
    }

    /**
     * True only while the helper is active and the player is open on this book.
     */
    public boolean isPlayingChapter(int bookId) {
        return isActive && inPlayer && bookId == currentBookId;
    }

    /**
     * Event 1 cancels the task. Event 11 opens the fee screen with the task key, fee info and URL.
     * Any other value also cancels the task.
     */
    public void showOrderDialog(final FeeTask task, final String feeUrl, final String feeInfo) {
        APP.showDialog("", "本期内容需要购买才可以查看哦",
                R.array.alert_drm_fail_btn, new IDefaultFooterListener() {
                    public void onEvent(int i, Object obj) {
                        if (i == 1) {
                            ClubFeeHelper.this.onCancel(task.key);
                        } else {
                            if (!Boolean.valueOf(i == 11 ? true : false).booleanValue()) {
                                ClubFeeHelper.this.onCancel(task.key);
                                return;
                            }
                            Activity currActivity = APP.getCurrActivity();
                            Intent intent = new Intent(currActivity, ActivityFee.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("feeKey", task.key);
                            bundle.putString("feeInfo", feeInfo);
                            bundle.putString("feeUrl", feeUrl);
                            intent.putExtras(bundle);
                            currActivity.startActivity(intent);
                            Util.overridePendingTransition(currActivity, R.anim.slide_in_bottom_500, 0);
                        }
                    }
                }, null);
    }

    /**
     * Runs LoginJumpTask on the main thread.
     */
    public void jumpToLogin(FeeTask feeTask, Bundle bundle) {
        mainHandler.post(new LoginJumpTask(this, feeTask, bundle));
    }

    /**
     * Posted to the main thread, with three outcomes. An inactive task is dropped quietly unless
     * the login screen is showing. A free-to-play task is deferred through pendingBundle and
     * cancelled for now, or ignored when keepPlayerOpen is set and the fee screen is not showing.
     * Otherwise playback pauses and the order is shown: a dialog for OPEN tasks and the fee screen
     * for other types.
     */
    public void jumpToOrder(FeeTask task, String orderUrl, String feeInfo) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (!isTaskActive(task) && !(APP.getCurrActivity() instanceof LoginActivity)) {
                    // Abandoning a cache task clears all cache tasks, not just this one; the
                    // progress dialog is hidden either way.
                    takeTask(task.key);
                    if (task.feeType == FeeTask.TYPE_CACHE) {
                        removeCacheTasks();
                    }
                    APP.hideProgressDialog();
                    return;
                }
                TtsKeys.toLongValue("jumpOrder");
                if (isFreeToPlay(task) && !(APP.getCurrActivity() instanceof LoginActivity)) {
                    if (!(APP.getCurrActivity() instanceof ActivityFee) && keepPlayerOpen) {
                        return;
                    }
                    // Defer the order page until the player is restored for this chapter.
                    pendingBundle = new Bundle();
                    pendingBundle.putString("function", "jumpOrder");
                    pendingBundle.putString("key", task.key);
                    pendingBundle.putString("orderURL", orderUrl);
                    pendingBundle.putString("feeInfo", feeInfo);
                    // Only PLAY_EIGHTH jumps require the player to be open when replayed.
                    pendingBundle.putBoolean("needPlayerReusme", task.feeType ==
                            FeeTask.TYPE_PLAY_EIGHTH);
                    pendingBundle.putInt("chapterId",
                            task.getFirstChapterId());
                    pendingTask = task;
                    // Cancelling now advances the queue and reports the cancel if the task is
                    // still active; the saved bundle keeps the jump for restoreFromBundle.
                    ClubFeeHelper.getInstance().onCancel(task.key);
                    return;
                }
                PluginRely.showToast(R.string.str_voice_need_pay);
                VoicePlayer.getInstance().showGuideAndPause(4, true);
                FeeTask feeTask = task;
                if (feeTask.feeType == FeeTask.TYPE_OPEN) {
                    ClubFeeHelper.this.showOrderDialog(feeTask, orderUrl, feeInfo);
                } else {
                    Activity currActivity = APP.getCurrActivity();
                    Intent intent = new Intent(currActivity, ActivityFee.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("feeKey", feeTask.key);
                    bundle.putString("feeInfo", feeInfo);
                    bundle.putString("feeUrl", orderUrl);
                    intent.putExtras(bundle);
                    currActivity.startActivity(intent);
                    Util.overridePendingTransition(currActivity, R.anim.slide_in_bottom_500, 0);
                }
            }
        });
    }
}
