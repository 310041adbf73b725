/*
 * Queues fee orders by task key, runs the head order on a dedicated background HandlerThread, and
 * reports cancel, failure and success on the main thread to the order's own callback and to
 * registered listeners. Callers enqueue through requestSingleOrder, requestOrders or enqueueOrder,
 * which record the new key as currentKey before starting the next order. Each result handler takes
 * the order out of the map and starts the next one. It delivers callbacks only when
 * isOrderSatisfied accepts the order against currentKey and the playback state. When a payment
 * page cannot be shown yet, the jump is parked in pendingBundle and pendingJumpOrder, and
 * resumePendingJump replays it once playback state matches.
 */
package com.dorvadex.ddRead.clubfee;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dorvadex.ddRead.R;
import com.dorvadex.ddRead.callback.FeeCallback;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.logic.AlbumDownloadManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.media.PlayerController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 订阅请求的排队与回调分发：请求在后台线程执行，
 * 取消/失败/成功的结果在主线程通知回调和监听器。
 */
public class ClubFeeHelper {
    public static final String TAG = "ClubFeeHelper";
    /**
     * Guards only isKeyForBook and isCurrentKey; the listener methods synchronize on the helper
     * instance instead.
     */
    private Object lock;
    /**
     * A HashSet, so adding the same listener twice registers it once, and notification order is
     * unspecified.
     */
    private Set<FeeCallback<FeeResult>> listeners;
    /**
     * Keyed by taskKey in insertion order, but startNextOrder sorts a copy with OrderComparator
     * before choosing the head.
     */
    private Map<String, DownloadTask> pendingOrders;
    /**
     * Every result handler and jump is posted through this handler, so their queue changes run on
     * the main thread.
     */
    private Handler mainHandler;
    /**
     * Runs OrderRequestTask instances on orderThread, away from the main thread.
     */
    private Handler orderHandler;
    private HandlerThread orderThread;
    /**
     * Holds the task most recently posted by startNextOrder.
     */
    private OrderRequestTask currentTask;

    private boolean voicePlaying;   //当前是否正在播放某本书籍
    public Bundle pendingBundle;    //暂存的跳转/登录请求参数
    DownloadTask pendingJumpOrder;    //暂存跳转对应的请求
    private int playingBookId;      //正在播放的书籍ID
    private int playingChapterId;   //正在播放的章节ID
    private boolean playerReady;    //播放器是否准备好

    /**
     * Set through setReaderForeground. When it is false, jumpToOrder parks the jump in
     * pendingBundle instead of leaving it.
     */
    private boolean readerForeground;
    /**
     * 当前请求的 key，或播放时设置的播放标记。
     */
    private volatile String currentKey;

    /**
     * Private, so only the static instance exists.
     */
    private ClubFeeHelper() {
        lock = new Object();
        listeners = new HashSet<>();
        pendingOrders = new LinkedHashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());

        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive and otherwise waits until the looper is prepared.
        orderThread = new HandlerThread("请求订单线程");
        orderThread.start();
        orderHandler = new Handler(orderThread.getLooper());
    }

    // 删除 addUnpaidOrder 添加的类型为 4 的请求
    final void removeStaleOrders(){
        Iterator<DownloadTask> iter = pendingOrders.values().iterator();

        while(iter.hasNext()) {
            DownloadTask order = iter.next();
            if (order.actionType == 4) {
                // Removing through the iterator lets the map be edited during the walk; calling
                // pendingOrders.remove inside the loop would throw
                // ConcurrentModificationException.
                iter.remove();
            }
        }
    }

    //删除同类型的待处理请求（类型 5 时仅限同一本书），类型 5 的请求回调取消
    private void removeOrder(DownloadTask key) {
        if (key == null) return;
        // The key's own entry is dropped first. The loop then removes every remaining order with
        // the same actionType, but for type 5 only those with the same bookId. Example: cancelling
        // a type 5 order for book 12 also clears other type 5 orders for book 12, but keeps type 5
        // orders for book 30 and all type 3 orders.
        pendingOrders.remove(key.taskKey);

        Iterator<DownloadTask> iter = pendingOrders.values().iterator();
        while(iter.hasNext()) {
            DownloadTask order = iter.next();
            if (key.actionType != order.actionType) {
                continue;
            }

            if (key.actionType == 5 ) {
                if(key.bookId != order.bookId) {
                    continue;
                }
            }

            iter.remove();
            if (order.callback != null) {
                FeeResult result = new FeeResult();
                result.bookId = order.bookId;
                result.idList = order.idList;

                // Of the orders removed here, only type 5 ones get onActionCancel; others are
                // dropped without a callback.
                if (order.actionType == 5) {
                    order.callback.onActionCancel(result);
                }
            }

        }
    }
    /**
     * Created eagerly at class initialization, so the order thread starts the first time the class
     * is used.
     */
    private static ClubFeeHelper instance = new ClubFeeHelper();
    public static ClubFeeHelper getInstance() {
        return instance;
    }

    /**
     * Returns null for an empty key or one not queued. Because the order is removed, a second
     * result for the same key gets null, and isOrderSatisfied rejects it.
     */
    final DownloadTask takeOrder(String key) {
        if(StringUtil.isEmpty(key)) return null;

        return pendingOrders.remove(key);
    }

    /**
     * Compares the first '_' segment of key with newBookId as text. For example, "123_45_play"
     * with 123 gives true and with 12 gives false. Any exception, such as a null key, is printed
     * and yields false.
     */
    private boolean isKeyForBook(String key, int newBookId) {
        synchronized(lock) {
            try {
                String[] strings = key.split("_");
                String oldBookId = "" + newBookId;
                return strings[0].equals(oldBookId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    // 当前状态是否满足订阅
    final boolean isOrderSatisfied(DownloadTask key) {
        // A null order, for example one already taken by another result handler, is never
        // satisfied.
        if(key == null) return false;
        //类型 5、下载或批量请求直接满足
        if(key.actionType == 5 || currentKey.contains("_down") || currentKey.contains("batch")) {
            return true;
        }

        //类型 8 需书籍、章节与播放中一致且播放器准备好
        if (key.actionType == 8) {
            // Compares the order's index, not its id list, with playingChapterId.
            return key.bookId == playingBookId && key.index== playingChapterId && playerReady;
        }
        if( key.actionType == 4) {
            return false;
        }
        // Because enqueueOrder replaces currentKey, results for older ordinary orders are ignored
        // once a newer order has been queued.
        if (isCurrentKey(key.taskKey)) {
            return true;
        }
        return false;
    }

    private boolean isCurrentKey(String key) {
        synchronized(lock) {
            // key must be non-null; currentKey may be null, which makes the result false.
            return key.equals(currentKey);
        }
    }

    // 请求与正在播放的章节一致时返回 false（类型 1、7、8 且播放器未准备好时除外）
    final boolean shouldRequestOrder(DownloadTask key) {
        boolean playbackSatisfied = true;
        // Only matters while voicePlaying is set for the same book and index. Example: with book 7
        // index 3 playing and the player ready, a type 1 order for 7/3 gives false, and with the
        // player not ready it gives true. A type 3 order for 7/3 gives false either way.
        if(voicePlaying && key.bookId == playingBookId && key.index == playingChapterId) {
            if (key.actionType == 1 || key.actionType == 8 || key.actionType == 7 ) {
                playbackSatisfied = !playerReady;
            } else {
                playbackSatisfied = false;
            }
        }
        return playbackSatisfied;
    }

    /**
     * Synchronized on the helper like addListener and removeListener, so another thread cannot
     * change the set during iteration.
     */
    private synchronized void notifyListenersCancel(FeeResult result) {
        for(FeeCallback<FeeResult> listener : listeners) {
            listener.onActionCancel(result);
        }
    }

    private synchronized void notifyListenersFailed(FeeResult result) {
        for(FeeCallback<FeeResult> listener : listeners) {
            listener.onActionFailed(result);
        }
    }

    /**
     * Only the first sorted order is considered. itemId 1 marks an order as started, so a started
     * non-batch head blocks the queue until a result handler takes it. A batch head is posted
     * again on every call.
     */
    private void startNextOrder() {
        List<DownloadTask> orderList = new ArrayList<>(pendingOrders.values());
        Collections.sort(orderList, new OrderComparator());
        //只取排序后的第一个请求，未在执行中（或为批量请求）时执行
        if (!orderList.isEmpty()) {
            DownloadTask order = orderList.get(0);
            if (order == null) return;

            if (order.itemId == 1 && !order.isBatch) return;

            LOG.D(TAG, "start:" + order.taskKey);
            // The order is marked before it is posted, so a later call does not post the same
            // non-batch order twice.
            order.itemId = 1;
            currentTask = new OrderRequestTask(order);
            orderHandler.post(currentTask);
        }
    }

    // 新请求为播放类时，删除已有的播放类请求
    private void removeOrdersOfType(int actionType) {
        // Non-play actions leave the queue untouched. For a play action, every queued order that
        // isPlayAction accepts is dropped, so after enqueueOrder adds the new one only one
        // play-type order remains.
        if (DownloadTask.isPlayAction(actionType)) {
            Iterator iterator = pendingOrders.keySet().iterator();
            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                DownloadTask value = pendingOrders.get(key);

                if (DownloadTask.isPlayAction(value.actionType)) {
                    iterator.remove();
                }
            }
        }
    }

    public synchronized void addListener(final FeeCallback<FeeResult> listener) {
        listeners.add(listener);
    }

    // 仅单章订购此方法
    public void requestSingleOrder(int chapterIndex, int bookId, int chapterId, String bookSource, int actionType, int cpId, FeeCallback<FeeResult> callback, boolean isFinished) {
        // Passes isFinished through, unlike requestSingleOrderDefault, which goes through
        // requestOrders and always sends false.
        ArrayList<Integer> idList = new ArrayList<>();
        idList.add(chapterId);
        enqueueOrder(chapterIndex, bookId, idList, bookSource, actionType, false, cpId, callback, isFinished);
    }

    public void requestSingleOrderDefault(int chapterIndex, int bookId, int chapterId, String bookSource, int actionType, int cpId, FeeCallback<FeeResult> callback) {
        ArrayList<Integer> idList = new ArrayList<>();
        idList.add(chapterId);
        requestOrders(chapterIndex, bookId, idList, bookSource, actionType, false, cpId, callback);
    }

    public void requestOrders(int chapterIndex, int bookId, ArrayList<Integer> chapterIds, String bookSource, int actionType, boolean isBatch, int cpId, FeeCallback<FeeResult> callback) {
        enqueueOrder(chapterIndex, bookId, chapterIds, bookSource, actionType, isBatch, cpId, callback, false);
    }

    public void enqueueOrder(int chapterIndex, int bookId, ArrayList<Integer> chapterIds, String bookSource, int actionType, boolean isBatch, int cpId, FeeCallback<FeeResult> callback, boolean isFinished) {
        // Steps run in this order. Play-type orders are cleared, currentKey becomes the new key so
        // that only its results are delivered, and a queued order with the same key is replaced.
        // For type 1 with a positive cpId, a type 4 placeholder is then added, using cpId as the
        // chapter id. Only after that does startNextOrder pick the head.
        DownloadTask key = new DownloadTask(chapterIndex, isBatch, bookId, chapterIds, bookSource, actionType, callback);
        key.isBatch = isBatch;
        key.isFinished = isFinished;

        removeOrdersOfType(actionType);
        currentKey = key.taskKey;
        // Removing before put moves the key to the end of the insertion-ordered map; a plain put
        // on an existing key would keep its old position.
        pendingOrders.remove(currentKey);
        pendingOrders.put(key.taskKey, key);

        if(actionType == 1 && cpId > 0) {
            addUnpaidOrder(chapterIndex, bookId, cpId, bookSource);
        }
        startNextOrder();
    }

    public void postLoginJump(DownloadTask key, Bundle unusedBundle) {
        // Runs FeeJumpTask on the main thread; the bundle is handed on to the login screen if one
        // is started.
        mainHandler.post(new FeeJumpTask(this, key, unusedBundle));
    }

    public boolean isVoicePlayingFor(int bookId) {
        // True only after playback for this book has been reported ready; resetPlayback clears it.
        return voicePlaying && playerReady && bookId == playingBookId;
    }

    public void showBuyDialog(final DownloadTask key, final String orderURL, final String feeInfo) {
        String title = "";
        String msg = "本期内容需要购买才可以查看哦";
        APP.showDialog(title, msg, R.array.alert_drm_fail_btn, new IDefaultFooterListener() {
            @Override
            public void onEvent(int iView, Object obj) {
                // Button 1 cancels the order and button 11 opens ActivityFee with the key as
                // feeKey. Any other button also cancels the order.
                if (iView == 1) {// 取消
                    ClubFeeHelper.this.cancelOrder(key.taskKey);
                    return;
                }

                Boolean isBuy = iView == 11;
                if (isBuy) {
                    Activity activity = APP.getCurrActivity();
                    Intent intent = new Intent(activity, ActivityFee.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("feeKey", key.taskKey);
                    bundle.putString("feeInfo", feeInfo);
                    bundle.putString("feeUrl", orderURL);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
                }else {
                    ClubFeeHelper.this.cancelOrder(key.taskKey);
                }
            }
        }, null);
    }


    public void jumpToOrder(final DownloadTask key, final String orderURL, final String feeInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unsatisfied orders are dropped without any callback, unless the login screen is
                // showing. Type 4 orders also clear every other type 4 order, and the progress
                // dialog is hidden.
                if (isOrderSatisfied(key) || APP.getCurrActivity() instanceof LoginActivity) {
                } else {
                    takeOrder(key.taskKey);
                    if (key.actionType == 4) {
                        removeStaleOrders();
                    }

                    APP.hideProgressDialog();
                    return;
                }

                com.dorvadex.ddRead.trace.TraceLog.log("jumpOrder");
                // true here means no ready playback of the same chapter. The fee page is then
                // deferred: if it is already showing or the reader is in the background, the jump
                // is parked and the order cancelled; otherwise nothing more is done.
                boolean playbackSatisfied = shouldRequestOrder(key);

                // 暂存请求，待播放状态更新后再跳转
                if (playbackSatisfied && !(APP.getCurrActivity() instanceof LoginActivity)) {
                    if (APP.getCurrActivity() instanceof ActivityFee || !readerForeground) {
                        pendingBundle = new Bundle();
                        pendingBundle.putString("function", "jumpOrder");
                        pendingBundle.putString("key", key.taskKey);
                        pendingBundle.putString("orderURL", orderURL);
                        pendingBundle.putString("feeInfo", feeInfo);
                        // The key string "needPlayerReusme" is also read in resumePendingJump;
                        // changing it in one place breaks the resume check.
                        pendingBundle.putBoolean("needPlayerReusme", key.actionType == 8);
                        pendingBundle.putInt("chapterId", key.getFirstId());
                        pendingJumpOrder = key;
                        // Cancelling removes the order from pendingOrders, which is why
                        // pendingJumpOrder keeps it so resumePendingJump can put it back.
                        ClubFeeHelper.getInstance().cancelOrder(key.taskKey);
                    }
                    return;
                }

                // 提示需要购买
                PluginRely.showToast(R.string.str_voice_need_pay);
                PlayerController.getInstance().changeState(4, true);

                if (key.actionType == 3) {
                    showBuyDialog(key, orderURL, feeInfo);
                }else {
                    Activity activity = APP.getCurrActivity();
                    Intent intent = new Intent(activity, ActivityFee.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("feeKey", key.taskKey);
                    bundle.putString("feeInfo", feeInfo);
                    bundle.putString("feeUrl", orderURL);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
                }
            }
        });



    }

    public synchronized void notifyListenersSuccess(FeeResult result) {
        for(FeeCallback<FeeResult> listener : listeners) {
            listener.onActionSuccess(result);
        }
    }

    // 取消请求并通知回调和监听器
    public void cancelOrder(final String key) {

        LOG.D(TAG, "onCancel:" + key);
        // The cancel callback fires only if the taken order is still satisfied. Listeners are
        // notified after the order's own callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadTask orderKey = takeOrder(key);
                try {
                    // removeOrder also clears same-type orders. Any exception there is swallowed
                    // so that startNextOrder still advances the queue.
                    removeOrder(orderKey);
                } catch (Exception e) {
                    // do nothing
                }
                startNextOrder();

                if (!isOrderSatisfied(orderKey)) {
                    return;
                }
                if(orderKey == null || orderKey.callback == null) {
                    return;
                }

                FeeResult result = new FeeResult();
                try {
                    // isDown is true when the key's third '_' segment is "down". A key with fewer
                    // segments throws, and the exception is printed. bookId, index and idList are
                    // already set by then, and isDown stays false.
                    String strs[] = key.split("_");
                    result.bookId = orderKey.bookId;
                    result.index = orderKey.index;
                    result.idList = orderKey.idList;
                    result.isDown = "down".equals(strs[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                orderKey.callback.onActionCancel(result);
                notifyListenersCancel(result);
            }
        });
    }

    public void failOrder(final String key, final Exception exception) {
        LOG.D(TAG, "onFail:" + key);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the same take-then-advance steps as cancelOrder but does not clear
                // same-type orders; the exception is carried in the result.
                DownloadTask orderKey = takeOrder(key);
                startNextOrder();

                if (!isOrderSatisfied(orderKey)) {
                    return;
                }
                if(orderKey == null || orderKey.callback == null) {
                    return;
                }
                FeeResult result = new FeeResult();
                result.bookId = orderKey.bookId;
                result.idList = orderKey.idList;
                result.index = orderKey.index;
                result.exception = exception;
                FeeCallback<FeeResult> callback = orderKey.callback;
                if (callback != null) {
                    callback.onActionFailed(result);
                    notifyListenersFailed(result);
                }
            }
        });
    }

    public void handleSuccess(String key, String itemId, String orderURL, String feeInfo,
                              boolean needPay, Runnable runnable, int index) {
        // Delegates with isBatch false and resultCode 0, and passes index as the code argument.
        handlePaySuccess(key, itemId, orderURL, feeInfo, needPay, runnable, false, 0, index);
    }

    public synchronized void deliverSuccess(int bookId, String key, String itemId, String orderURL,
                                            String feeInfo, boolean needPay, final Runnable runnable) {
        // Leaves the queue and the order's callback untouched. It builds a paid result for bookId
        // with an empty id list and an index taken from the queued order (0 if absent), then hands
        // it to PluginRely.mClubFeeCallback on the UI thread.
        final FeeResult result = new FeeResult();
        result.bookId = bookId;
        result.idList = new ArrayList<>();

        DownloadTask orderKey = null;
        if (!StringUtil.isEmpty(key) && pendingOrders.containsKey(key)) {
            orderKey = pendingOrders.get(key);
        }
        result.index = orderKey == null ? 0 : orderKey.index;
        result.itemId = itemId;
        result.orderUrl = orderURL;
        result.feeInfo = feeInfo;
        result.isPaid = true;
        result.isBatch = false;
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PluginRely.mClubFeeCallback.onActionSuccess(result);
            }
        });
    }


    public void resetPlayback() {
        // Clears only the flags and keeps the book and chapter ids. shouldRequestOrder,
        // isVoicePlayingFor and the type 8 check then stop matching.
        voicePlaying = false;
        playerReady = false;
    }

    // 更新播放状态，并执行暂存的跳转请求
    public void resumePendingJump(int bookId, int chapterId, int chapterIndex, boolean playerReady) {
        this.voicePlaying = true;
        this.playingBookId = bookId;
        this.playingChapterId = chapterIndex;
        this.playerReady = playerReady;

        // Playback state is stored before this return, so it updates even when nothing is parked.
        Bundle bundle = pendingBundle;
        if(bundle == null) {
            return;
        }

        String function = bundle.getString("function");
        String key = bundle.getString("key");
        boolean needResume = bundle.getBoolean("needPlayerReusme");
        int bundleChapterId = bundle.getInt("chapterId");

        //满足条件才能继续进行：
        //1.请求属于当前播放的书籍；
        //2.需要恢复播放时播放器已准备好；
        //3.章节一致
        if( !isKeyForBook(key, bookId) || (needResume && !playerReady) || chapterId != bundleChapterId) {
            return;
        }
        // Making the key current lets isOrderSatisfied accept it when jumpToOrder or FeeJumpTask
        // runs.
        currentKey =key;

        DownloadTask order = pendingOrders.get(key);
        // cancelOrder removed the parked order, so it is queued again from pendingJumpOrder when
        // the key still matches.
        if(order == null && pendingJumpOrder != null && key.equals(pendingJumpOrder.taskKey)) {
            order = pendingJumpOrder;
            pendingOrders.put(key, order);
        }
        if(order != null) {
            if("jumpOrder".equals(function)) {
                jumpToOrder(order, bundle.getString("orderURL"), bundle.getString("feeInfo"));
            } else if("jumpLogin".equals(function)) {
                postLoginJump(order, null);
            }
        }

        // Cleared even when no order was found, so a parked jump is replayed at most once.
        pendingBundle = null;
    }

    public void handlePaySuccess(final String key, final String itemId, final String orderURL,
                                 final String feeInfo, final boolean needPay, final Runnable runnable, final boolean isBatch, final int resultCode, final int code) {
        LOG.D(TAG, "onSuccess:" + key);
        com.dorvadex.ddRead.trace.TraceLog.log("onFeeSuccess");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadTask orderKey = takeOrder(key);
                startNextOrder();

                // Results for an order already taken, or one that is no longer current, are
                // dropped, but the queue has still advanced.
                if (!isOrderSatisfied(orderKey)) {
                    return;
                }
                if(orderKey == null || orderKey.callback == null) {
                    return;
                }

                FeeResult result = new FeeResult();
                result.bookId = orderKey.bookId;
                result.idList = orderKey.idList;
                result.index = orderKey.index;
                result.itemId = itemId;
                result.orderUrl = orderURL;
                result.feeInfo = feeInfo;
                result.isPaid = needPay;
                result.isBatch = isBatch;
                result.resultCode = resultCode;
                result.code = code;

                orderKey.callback.onActionSuccess(result);
                // Non-voice callbacks also report the paid book to PlayerController. Listeners and
                // then the optional runnable run after that.
                if(!(orderKey.callback instanceof VoiceFeeCallback)) {
                    PlayerController.getInstance().onBookPaid(result.bookId);
                }

                notifyListenersSuccess(result);
                if (runnable != null) {
                    runnable.run();
                }

                // Records the book as paid under its id; commit writes synchronously on the main
                // thread.
                SharedPreferences prefs = IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.bookstore.SP", 0);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(String.valueOf(result.bookId), true);
                edit.commit();
            }
        });
    }

    // 添加历史未订阅请求
    public void addUnpaidOrder(final int chapterIndex, int bookId, int chapterId, final String bookSource) {
        // All existing type 4 orders are dropped first, so each call leaves at most one.
        // chapterIndex selects the album. A placeholder with a null callback is queued only when
        // the album has no valid asset for this chapter, and its results are never delivered
        // because type 4 is never satisfied.
        removeStaleOrders();
        if(chapterId > 0) {
            AlbumAssetBean asset = AlbumDownloadManager.getInstance().getAlbum(chapterIndex).getAsset(bookId, chapterId);
            if(asset == null || !asset.isValid()) {
                ArrayList<Integer> chapterIds = new ArrayList<>();
                chapterIds.add(chapterId);
                DownloadTask key = new DownloadTask(chapterIndex, false, bookId, chapterIds, bookSource, 4, null);
                if(!pendingOrders.containsKey(key.taskKey)) {
                    pendingOrders.put(key.taskKey, key);
                }
            }
        }
    }

    public synchronized void removeListener(FeeCallback<FeeResult> listener) {
        listeners.remove(listener);
    }

    public void clearPendingBundle() {
        this.pendingBundle = null;
    }

    public void setReaderForeground(boolean isForeground) {
        this.readerForeground = isForeground;
    }

    public void setPlayKey(int bookId, int playingChapterId) {
        // Produces keys such as "12_40_play" for book 12 and chapter 40. Ordinary queued orders
        // then fail isCurrentKey until another enqueue.
        currentKey = bookId + "_" + playingChapterId + "_play";
    }
}
