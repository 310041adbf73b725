/*
 * Routes reading and download orders to a single-chapter download, a whole-book IxbeBex pack
 * download, or the order page, with most of the routing done on the main thread.
 * dispatchReadOrderJson turns an Action/Data pair into a ReadOrder and hands it to
 * dispatchReadOrder. dispatchReadOrder posts to the UI thread and, based on the action and
 * download type, picks dispatchSingleDownload or dispatchIxbeBexDownload. requestChapFeeFull and
 * requestTtsChapFeeFull request a fee preview through ReadOrderTaskManager and pass the parsed
 * reply into the same charge decision. The singleton holds shared state that these paths read and
 * write: the busy flag, the skipDrm flag and a pending order that resumePendingOrder replays.
 */
package com.dorvadex.ddRead.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;
import com.dorvadex.ddRead.R;
import com.dorvadex.ddRead.listener.ChapFeeListener;
import com.dorvadex.ddRead.tactics.AdTacticsManager;
import com.dorvadex.ddRead.task.ObservableTask;
import com.dorvadex.ddRead.task.TaskCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CurrentBook;
import com.torbedor.iReader.app.DialogTips;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.utils.ThreadUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single instance created by InstanceHolder, so every caller shares its mutable fields. Several
 * entry points throw when called off the main thread.
 */
public final class ReadOrderDispatcher {
    /**
     * Compared case-insensitively against the incoming Action, like the other action constants.
     */
    protected static final String ACTION_CHAP_PACK_DOWNLOAD = "ixbeBexDownload";
    private static final String ACTION_ONLINE_READER;
    private static final String ACTION_QR_DOWNLOAD;
    private static final String ACTION_READ_NOW;
    private static final String ACTION_DOWNLOAD;
    private static final String ACTION_ORDER;
    /**
     * Set true by startIxbeBexTask for every dispatchType except 7, and by dispatchSingleDownload
     * for charged fee types. Inside this class it is cleared only through setDispatchBusy.
     */
    private boolean dispatchBusy;
    /**
     * Set only by downloadSingleChap when an order action runs outside the reader. Together with
     * pendingBookPath and pendingChapterId it records which chapter resumePendingOrder opens once
     * the stored front task succeeds.
     */
    private boolean pendingOrder;
    private String pendingBookPath;
    private int pendingChapterId;
    /**
     * Written by requestChapFeeWithDrm and copied into downloadInfo by the requestChapFeeFull
     * callback. The value persists, so a later plain requestChapFee reuses whatever was set last.
     */
    private boolean skipDrm;

    static {
        ACTION_ORDER = "order";
        ACTION_ONLINE_READER = "onlineReader";
        ACTION_READ_NOW = "readNow";
        ACTION_QR_DOWNLOAD = "QRDownload";
        ACTION_DOWNLOAD = "download";
    }

    /**
     * Private, so getInstance is the only way to obtain the dispatcher.
     */
    private ReadOrderDispatcher() {
    }

    /**
     * Holder idiom: the JVM initialises InstanceHolder on first access, and class initialisation
     * makes exactly one instance without explicit locking.
     */
    public static ReadOrderDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Packs code, message and data under the keys errorCode, errorMessage and data, then calls
     * update with a null task and result false. This happens even for the 90071 notice, so callers
     * must branch on errorCode. With data null, JSONObject.put removes the key instead of storing
     * a null. A null callback makes the call a no-op apart from building the object.
     */
    private void notifyResult(TaskCallback callback, int errorCode, String errorMessage, Object data) {
        JSONObject response = new JSONObject();
        try {
            response.put("errorMessage", errorMessage);
            response.put("errorCode", errorCode);
            response.put("data", data);
        } catch (JSONException e) {
            LOG.e(e);
        }
        if (callback != null) {
            callback.update(null, false, response);
        }
    }

    /**
     * Cancelling the progress dialog hides it and cancels the manager's front task.
     * downloadSingleChap checks for this type to avoid showing a second dialog, and
     * resumePendingOrder extends it to also clear the pending order.
     */
    public static class DialogCancelListener implements APP.ProgressDialogListener {
        @Override
        public void onCancel(Object arg) {
            APP.hideProgressDialog();
            ReadOrderTaskManager.getInstance().cancelFrontTask();
        }
    }

    /**
     * Returns the negation of the free condition in dispatchSingleDownload, with one difference:
     * here price 0 is always free, while there price 0 with feeType 4 still goes to the order
     * page. Example: price 5, action onlineReader, feeType 2, auto-order on for the book gives
     * false, so the chapter downloads without the order page. Throws off the main thread, or when
     * the order or its chargingInfo is null. Requires a non-null action.
     */
    private boolean isChargeRequired(ReadOrder readOrder) {
        if (!isMainThread()) throw new RuntimeException("dispatchSingleDownload method should call in MainThread");
        if (readOrder == null || readOrder.chargingInfo == null)
            throw new RuntimeException("no readOrder info!");
        return readOrder.chargingInfo.price != 0 &&
                !readOrder.action.equalsIgnoreCase(ACTION_ORDER) && readOrder.chargingInfo.feeType != -1 &&
                (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD) || readOrder.chargingInfo.feeType != 2 ||
                        !FeeManager.isAutoOrder(readOrder.downloadInfo.bookId));
    }

    /**
     * Loaded only when getInstance first reads INSTANCE.
     */
    private static class InstanceHolder {
        private static final ReadOrderDispatcher INSTANCE = new ReadOrderDispatcher();
    }

    /**
     * Builds the pack task, attaches whichever callbacks are non-null, then starts it according to
     * dispatchType. Type 2 runs it as the front task, type 1 in the background, and type 3 through
     * startTask with a loading dialog. Types 4 to 7 call execute directly. Any other value starts
     * nothing here, but the busy flag and message 607 below still apply.
     */
    private void startIxbeBexTask(BookCatalog bookCatalog, IxbeBexFeeInfo ixbeBexFeeInfo, int dispatchType, TaskCallback taskCallback, IxbeBexTask.IxbeBexCallback attachCallback) {
        IxbeBexTask task = new IxbeBexTask(bookCatalog, ixbeBexFeeInfo, dispatchType);
        if (taskCallback != null) {
            task.setCallback(taskCallback);
        }
        if (attachCallback != null) {
            task.setIxbeBexCallback(attachCallback);
        }
        if (dispatchType == 2) {
            ReadOrderTaskManager.getInstance().startFrontTask(task);
        } else if (dispatchType == 1) {
            ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(task);
        } else if (dispatchType == 3) {
            // The cancel listener lets the user abort. The inner callback only hides the dialog
            // and shows a toast on failure, so the caller's taskCallback is reached only through
            // setCallback above.
            APP.showProgressDialog(DialogTips.LOADING, new DialogCancelListener());
            ReadOrderTaskManager.getInstance().startTask(task, new TaskCallback() {
                @Override
                public void update(ObservableTask paramObservableTask,
                                   boolean result, Object jsonObjectData) {
                    APP.hideProgressDialog();
                    if (!result) {
                        APP.showToast(APP.getResources().getString(R.string.pack_accept_fail));
                    }
                }
            });
        } else if (dispatchType == 5 || dispatchType == 4 || dispatchType == 6 || dispatchType == 7) {
            task.execute();
        }
        // Type 7 is the only type that leaves the dispatcher not busy.
        if (dispatchType != 7) {
            ReadOrderDispatcher.getInstance().setDispatchBusy(true);
        }
        // The book id comes from the catalog, otherwise from the fee info, otherwise 0.
        APP.sendMessage(607, bookCatalog != null ? bookCatalog.bookId : ixbeBexFeeInfo != null ? ixbeBexFeeInfo.bookId : 0, 0);
    }

    // When a pay URL is given the pack info is fetched first, otherwise the pack task starts directly.
    private void dispatchIxbeBexDownload(final BookCatalog bookCatalog, final int dispatchType, String bookNetPath,
                                          final IxbeBexFeeInfo outterIxbeBexFeeInfo, final TaskCallback taskCallback, final IxbeBexTask.IxbeBexCallback attachTaskCallBack) {
        // Off the main thread this records a custom crash and then throws, so the caller fails
        // immediately.
        if (!isMainThread()) {
            RuntimeException e = new RuntimeException("dispatchIxbeBexDownload method should call in MainThread");
            CrashHandler.throwCustomCrash(e);
            throw e;
        }
        // Nothing is dispatched when dispatchType is zero or negative, or when there is no fee
        // info.
        if (dispatchType > 0 && outterIxbeBexFeeInfo != null) {
            // When openExistingBook reports true, dispatch stops here unless the catalog is marked
            // cloud-synced. In that case the download continues anyway.
            if (SerializedEpubHelper.openExistingBook(dispatchType, 1, outterIxbeBexFeeInfo.bookName, outterIxbeBexFeeInfo.bookId, null)
                    && (bookCatalog == null || !bookCatalog.isCloudSync)) {
                return;
            }
            if (!StringUtil.isEmpty(bookNetPath)) {
                // Captured before the fetch because the fetched info replaces
                // outterIxbeBexFeeInfo. Example: onlyEndIndex 30 forces endIndex to 30 whatever
                // the server returned, while 0 keeps the server value.
                final int onlyEndIndex = outterIxbeBexFeeInfo.onlyEndIndex;
                IxbeBexFetchTask fetchTask = new IxbeBexFetchTask(bookNetPath, dispatchType, outterIxbeBexFeeInfo);
                APP.showProgressDialog(DialogTips.LOADING_PACK, new DialogCancelListener());
                ReadOrderTaskManager.getInstance().startTask(fetchTask, new TaskCallback() {
                    @Override
                    public void update(ObservableTask paramObservableTask, boolean result, Object resultData) {
                        APP.hideProgressDialog();
                        if (result) {
                            IxbeBexFeeInfo ixbeBexInfo = (IxbeBexFeeInfo) resultData;
                            LOG.I("GAGA", "onlyEndIndex=" + onlyEndIndex);
                            if (onlyEndIndex != 0) {
                                ixbeBexInfo.endIndex = onlyEndIndex;
                                LOG.I("GAGA", "ixbeBexInfo.endIndex=" + ixbeBexInfo.endIndex);
                            }
                            // Type 1 does not start a task after the fetch; it only posts message
                            // 920018 with the fetched info.
                            if (dispatchType == 1) {
                                APP.sendMessage(920018, ixbeBexInfo);
                                return;
                            }
                            startIxbeBexTask(bookCatalog, ixbeBexInfo, dispatchType, taskCallback, attachTaskCallBack);
                        } else {
                            APP.showToast(APP.getResources().getString(R.string.pack_accept_fail));
                        }
                    }
                });
            } else {
                // With no pay URL, the caller's fee info is used as it is.
                startIxbeBexTask(bookCatalog, outterIxbeBexFeeInfo, dispatchType, taskCallback, attachTaskCallBack);
            }
        }
    }

    /**
     * Posts the routing to the UI thread, so callers need not be on it. A null order is ignored
     * inside the runnable. Any action/type pair that matches no branch, such as QRDownload with
     * type 2, does nothing.
     */
    private void dispatchReadOrder(final ReadOrder readOrder) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readOrder == null) {
                    return;
                }
                String action = readOrder.action;
                // normal reading
                if (action.equalsIgnoreCase(ACTION_ONLINE_READER) ||
                        (action.equalsIgnoreCase(ACTION_DOWNLOAD) && readOrder.downloadInfo.type == 2) ||
                        action.equalsIgnoreCase(ACTION_ORDER)) {
                    dispatchSingleDownload(readOrder, null, false);
                    // book pack download
                } else if (action.equalsIgnoreCase(ACTION_CHAP_PACK_DOWNLOAD)) {
                    // showOrderPage sets start_from 1 when the fee page is launched from
                    // Activity_BookBrowser_TXT. A fee page in that state gives dispatch type 2
                    // (front task), and anything else gives 3 (dialog-backed task).
                    int dispatchType = (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityFee && ((ActivityFee) APP.getCurrActivity()).getStartFrom() == 1)
                            ? 2 : 3;
                    dispatchIxbeBexDownload(readOrder.bookCatalog, dispatchType, readOrder.mIxbeBexInfo.payURL, readOrder.mIxbeBexInfo, null, null);
                    // cache download
                } else if (action.equalsIgnoreCase(ACTION_READ_NOW) ||
                        ((action.equalsIgnoreCase(ACTION_DOWNLOAD) || action.equalsIgnoreCase(ACTION_QR_DOWNLOAD))
                                && readOrder.downloadInfo.type == 5)) {
                    // if already downloaded,do read now
                    if (action.equalsIgnoreCase(ACTION_READ_NOW)) {
                        // readNow opens the book directly only if both the pack file exists on
                        // disk and SerializedEpubHelper reports a local book. Otherwise it falls
                        // through to the download below.
                        String ixbeBexPartName = PATH.getRealSerializedepubBookName(readOrder.downloadInfo.bookName);
                        String bookFilePath = PATH.getSerializedEpubBookDir(readOrder.bookCatalog.bookId) + ixbeBexPartName;
                        if (FILE.isExist(bookFilePath) && SerializedEpubHelper.hasLocalBook(readOrder.downloadInfo.bookId)) {
                            SerializedEpubHelper.openBook(bookFilePath, 1, true);
                            return;
                        }
                    }
                    // not downloaded
                    IxbeBexFeeInfo ixbeBexFeeInfo = new IxbeBexFeeInfo();
                    ixbeBexFeeInfo.bookId = readOrder.bookCatalog.bookId;
                    ixbeBexFeeInfo.bookName = readOrder.downloadInfo.bookName;
                    ixbeBexFeeInfo.downloadURL = readOrder.downloadInfo.downloadUrl;
                    ixbeBexFeeInfo.bookName2 = readOrder.downloadInfo.bookName2;
                    ixbeBexFeeInfo.startIndex = 1;
                    ixbeBexFeeInfo.endIndex = -1;
                    // Later checks override earlier ones. Example: a download of type 5 inside
                    // SelectBookActivity first becomes 4, then 5 with that activity's callback.
                    // The activity checks apply only when an activity exists and is not finishing.
                    int dispatchDownloadType = 3;
                    if ((action.equalsIgnoreCase(ACTION_DOWNLOAD) || action.equalsIgnoreCase(ACTION_QR_DOWNLOAD))
                            && readOrder.downloadInfo.type == 5) {
                        dispatchDownloadType = 4;
                    }
                    TaskCallback taskCallback = null;
                    Activity currentActivity = APP.getCurrActivity();
                    if (currentActivity != null && !currentActivity.isFinishing()) {
                        if (currentActivity instanceof ActivityFee && ((ActivityFee) currentActivity).getStartFrom() == 1) {
                            dispatchDownloadType = 2;
                        }
                        if (currentActivity instanceof SelectBookActivity) {
                            dispatchDownloadType = 5;
                            taskCallback = ((SelectBookActivity) currentActivity).getTaskCallback();
                        }
                    }
                    dispatchIxbeBexDownload(readOrder.bookCatalog, dispatchDownloadType, null, ixbeBexFeeInfo, taskCallback, null);
                }
            }
        });
    }

    private void dispatchSingleDownload(final ReadOrder readOrder, TaskCallback taskCallback, boolean isBackGround) {
        // Reports and throws off the main thread. A null order or missing chargingInfo is reported
        // and dropped without any download.
        if (!isMainThread()) {
            PluginRely.reportCustomErr("开书：dispatchSingleDownload method should call in MainThread", "keyEvent");
            throw new RuntimeException("dispatchSingleDownload method should call in MainThread");
        }
        if (readOrder == null || readOrder.chargingInfo == null) {
            if (readOrder == null) {
                PluginRely.reportCustomErr("开书：readOrder == null", "keyEvent");
            } else {
                PluginRely.reportCustomErr("开书：readOrder.chargingInfo == null", "keyEvent");
            }
            return;
        }
        LOG.I("GZGZ_FEE", "readOrder.chargingInfo.price=" + readOrder.chargingInfo.price);
        LOG.I("GZGZ_FEE", "readOrder.action=" + readOrder.action);
        LOG.I("GZGZ_FEE", "readOrder.chargingInfo.feeType=" + readOrder.chargingInfo.feeType);
        LOG.I("GZGZ_FEE", "FeeManager.isAutoOrder(readOrder.downloadInfo.bookId)=" + FeeManager.isAutoOrder(readOrder.downloadInfo.bookId));
        // Download without the order page when any of these hold: price is 0 and feeType is not 4;
        // the action is order; feeType is -1; or a non-download action with feeType 2 and
        // auto-order on. Example: price 0, feeType 0 downloads quietly. Price 0, feeType 4 goes to
        // the order page.
        if (readOrder.chargingInfo.price == 0 && readOrder.chargingInfo.feeType != 4 ||
                readOrder.action.equalsIgnoreCase(ACTION_ORDER) ||
                readOrder.chargingInfo.feeType == -1 ||
                (!readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD) &&
                        readOrder.chargingInfo.feeType == 2 && FeeManager.isAutoOrder(readOrder.downloadInfo.bookId))) {
            // Only charged fee types (not 0 or -1) mark the dispatcher busy and post 607 with the
            // book id.
            if (!(readOrder.chargingInfo.feeType == 0 || readOrder.chargingInfo.feeType == -1)) {
                ReadOrderDispatcher.getInstance().setDispatchBusy(true);
                APP.sendMessage(607, readOrder.downloadInfo != null ? readOrder.downloadInfo.bookId : 0, 0);
            }
            LOG.I("GZGZ_FEE", "下载单章downSingleChap");
            downloadSingleChap(readOrder, taskCallback, isBackGround);
        } else {
            // A background request that needs payment shows nothing and starts no task.
            if (!isBackGround) {
                showOrderPage(readOrder);
                APP.hideProgressDialog();
            }
        }
        // Runs on both branches, after the download or order page has been started.
        ReadOrderTaskManager.getInstance().setThreadCount(readOrder.chargingInfo.nextCacheMaxNum);
    }

    private void downloadSingleChap(ReadOrder readOrder, TaskCallback taskCallback, boolean isBackGround) {
        // Requires catalog and downloadInfo. Without them, or without an SD card or free space, no
        // task is created.
        if (readOrder != null && readOrder.bookCatalog != null && readOrder.downloadInfo != null) {
            if (!SDCARD.hasSdcard()) {
                APP.showToast(APP.getAppContext().getResources()
                        .getString(R.string.tip_sdcard_error));
                PluginRely.reportCustomErr("开书：downSingleChap !SDCARD.hasSdcard()", "keyEvent");
            } else if (!SDCARD.hasFreeSpace()) {
                APP.showToast(APP.getAppContext().getResources().getString(R.string.storage_not_min_freeSpcae));
                PluginRely.reportCustomErr("开书：downSingleChap !SDCARD.hasFreeSpace()", "keyEvent");
            } else {
                SingleDownloadTask singleDownloadTask = new SingleDownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
                // Background requests are the only branch here, apart from the reader case below,
                // that attaches the caller's callback.
                if (isBackGround) {
                    singleDownloadTask.setCallback(taskCallback);
                    ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(singleDownloadTask);
                } else if (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD)
                        && APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityFee
                        && ((ActivityFee) APP.getCurrActivity()).getStartFrom() == 1) {
                    APP.sendEmptyMessage(601);
                    if (readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit == 10) {
                        PluginRely.mRefreshBookDetail = true;
                    }
                    ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(singleDownloadTask);
                    APP.showToast(APP.getString(R.string.buy_sucess));
                } else {
                    // Skips the loading dialog when the current ActivityBase already shows one
                    // owned by a DialogCancelListener, so two dialogs do not stack.
                    boolean showDialog = true;
                    if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
                        ActivityBase base = (ActivityBase) APP.getCurrActivity();
                        if (base.isDialogProgressShown()
                                && base.getDialogProgressListener() != null
                                && base.getDialogProgressListener() instanceof DialogCancelListener) {
                            showDialog = false;
                        }
                    }
                    if (showDialog) APP.showProgressDialog(DialogTips.LOADING, new DialogCancelListener());
                    Bundle extBooks = null;
                    if (readOrder.ext != null) extBooks = readOrder.ext.makeOpenBundle();

                    // Example: bookId 100 and relBookId 200 adds KEY_REL_BOOK_ID 200 to the open
                    // bundle. A relBookId of 0 or 100 adds nothing.
                    if (readOrder.bookCatalog != null && readOrder.bookCatalog.relBookId > 0
                            && readOrder.bookCatalog.relBookId != readOrder.bookCatalog.bookId) {
                        if (extBooks == null) extBooks = new Bundle();
                        extBooks.putInt(Activity_BookBrowser_TXT.KEY_REL_BOOK_ID, readOrder.bookCatalog.relBookId);
                    }
                    // Inside the reader, the task starts right away with the caller's callback and
                    // the chapter is opened with flag false without waiting for the result.
                    if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                        ReadOrderTaskManager.getInstance().startTask(singleDownloadTask, taskCallback);
                        SerializedEpubHelper.openBookChapter(singleDownloadTask.getBookPath(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false, extBooks);
                    } else {
                        //要订购单章
                        if (readOrder.action.equalsIgnoreCase(ACTION_ORDER)) {
                            if (readOrder.chargingInfo.price > 0) {
                                LOG.I("GZGZ_FEE", "downSingleChap付费啦");
                                FeeManager.getInstance().setHasPaid(true);
                            }
                            ReadOrderTaskManager.getInstance().setFrontTask(singleDownloadTask);
                            pendingOrder = true;
                            pendingChapterId = readOrder.downloadInfo.chapterId;
                            pendingBookPath = singleDownloadTask.getBookPath();
                            APP.sendEmptyMessage(601);
                            if (readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit == 10) {
                                PluginRely.mRefreshBookDetail = true;
                            }
                        } else {
                            // -1 is passed as the first argument here. When the book is opened
                            // this way, nothing else happens.
                            if (SerializedEpubHelper.openExistingBook(-1, readOrder.downloadInfo.chapterId, readOrder.downloadInfo.bookName, readOrder.downloadInfo.bookId, extBooks))
                                return;
                            // A download action whose book file and chapter file both exist skips
                            // to the final openBookChapter call, with no task registered.
                            if (!readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD)
                                    || !(FILE.isExist(singleDownloadTask.getBookPath())
                                    && FILE.isExist(PATH.getSerializedEpubChapPathName(readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId)))) {
                                // The chapter opens with flag true and no task only for
                                // onlineReader when the book file exists and a local book is
                                // recorded. Every other case registers the task as front task,
                                // without starting it here, and opens with flag false.
                                if (!FILE.isExist(singleDownloadTask.getBookPath())
                                        || !readOrder.action.equalsIgnoreCase(ACTION_ONLINE_READER)
                                        || !SerializedEpubHelper.hasLocalBook(readOrder.downloadInfo.bookId)) {
                                    if (readOrder.action.equalsIgnoreCase(ACTION_ONLINE_READER)) {
                                        singleDownloadTask.setOnlineRead(true);
                                    }
                                    ReadOrderTaskManager.getInstance().setFrontTask(singleDownloadTask);
                                    SerializedEpubHelper.openBookChapter(singleDownloadTask.getBookPath(),
                                            readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false, extBooks);
                                    return;
                                }
                                SerializedEpubHelper.openBookChapter(singleDownloadTask.getBookPath(), readOrder.downloadInfo.bookId,
                                        readOrder.downloadInfo.chapterId, true, extBooks);
                                return;
                            }
                            SerializedEpubHelper.openBookChapter(singleDownloadTask.getBookPath(), readOrder.downloadInfo.bookId,
                                    readOrder.downloadInfo.chapterId, false, extBooks);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a loading dialog, requests the order URL with appended parameters and, on success,
     * launches ActivityFee with request code 4096. feeUrl carries the URL without those
     * parameters, and feeInfo carries the raw response string. A failed request only hides the
     * dialog.
     */
    private void showOrderPage(final ReadOrder readOrder) {
        APP.showProgressDialog(APP.getString(R.string.loading_order), new DialogCancelListener());
        UrlRequestTask task = new UrlRequestTask(URL.appendURLParam(readOrder.chargingInfo.orderUrl));
        ReadOrderTaskManager.getInstance().startTask(task, new TaskCallback() {
            @Override
            public void update(ObservableTask paramObservableTask, boolean result, Object jsonObjectData) {
                if (result) {
                    APP.hideProgressDialog();
                    if (APP.getCurrActivity() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("feeKey", "-1");
                        bundle.putString("feeUrl", readOrder.chargingInfo.orderUrl);
                        bundle.putString("feeInfo", (String) jsonObjectData);
                        Intent intent = new Intent(APP.getCurrActivity(), ActivityFee.class);
                        // From the reader, start_from is 1 and FullScreen is false. This is the
                        // state that dispatchReadOrder and downloadSingleChap test for through
                        // getStartFrom() == 1.
                        if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                            intent.putExtra("start_from", 1);
                            intent.putExtra("FullScreen", false);
                        } else {
                            intent.putExtra("start_from", 2);
                        }
                        intent.putExtras(bundle);
                        APP.getCurrActivity().startActivityForResult(intent, 4096);
                        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.slide_in_bottom_500, 0);
                    } else {
                        PluginRely.reportCustomErr("支付：showOrderPage,APP.getCurrActivity() == null", "keyEvent");
                    }
                } else {
                    APP.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Looks for a running task under two keys derived from payUrl and attaches the callback to
     * each one found. Returns true if either key matched. Assumes any task registered under these
     * keys is an IxbeBexTask.
     */
    public boolean attachCallback(String payUrl, IxbeBexTask.IxbeBexCallback ixbeBexCallback) {
        String md5 = SerializedEpubHelper.getTaskKey(payUrl);
        boolean attachResult = false;
        DispatchTask task = ReadOrderTaskManager.getInstance().getTask(md5);
        if (task != null) {
            ((IxbeBexTask) task).setIxbeBexCallback(ixbeBexCallback);
            attachResult = true;
        }
        String name = SerializedEpubHelper.getTaskName(payUrl);
        task = ReadOrderTaskManager.getInstance().getTask(name);
        if (task != null) {
            ((IxbeBexTask) task).setIxbeBexCallback(ixbeBexCallback);
            attachResult = true;
        }
        return attachResult;
    }

    /**
     * Same as requestChapFeeFull with localTacticsStatus false. skipDrm keeps its last value.
     */
    public void requestChapFee(final int fee_id, final int cp, final TaskCallback taskCallback, final boolean isBackground) {
        requestChapFeeFull(fee_id, cp, taskCallback, isBackground, false);
    }

    public void requestChapFeeFull(final int fee_id, final int cp, final TaskCallback taskCallback,
                                   final boolean isBackground, boolean localTacticsStatus) {
        if (!isMainThread()) {
            PluginRely.reportCustomErr("支付：chapFee method should call in MainThread", "keyEvent");
            RuntimeException e = new RuntimeException("chapFee method should call in MainThread");
            CrashHandler.throwCustomCrash(e);
            throw e;
        }
        StringBuilder url = new StringBuilder();
        // Example: fee_id 123, cp 5, auto-order off and status false give the base preview URL
        // with 123&cp=5&rt=3 plus appended parameters, then
        // &save_assets=0&abAdTacticsIncrId=<id>&localTacticsStatus=0. The tactics parameters are
        // added after appendURLParam has run.
        url.append(URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + fee_id + "&cp=" + cp + "&rt=3"));
        if (FeeManager.isAutoOrder(fee_id)) {
            url.append("&save_assets=1");
        } else {
            url.append("&save_assets=0");
        }
        if (localTacticsStatus && PluginRely.isDebuggable()) {
            LOG.I("GZGZ_FEE", "章节锁已达到客户端条件,请检查Api.InnerOrder&bi请求是否返回Lockinfo的具体数据信息，如果没，请找java端(有可能是老帐号之前已解锁过)");
        }
        url.append("&abAdTacticsIncrId=");
        url.append(AdTacticsManager.getInstance().getTacticsIncrId());
        url.append("&localTacticsStatus=");
        url.append(localTacticsStatus ? 1 : 0);
        if (!TextUtils.isEmpty(AdTacticsManager.getInstance().getStartChapterId())) {
            url.append("&startChapterId=");
            url.append(AdTacticsManager.getInstance().getStartChapterId());
        }
        UrlRequestTask task = new UrlRequestTask(url.toString());
        // Kept for the failure messages and error reports, which quote the exact request URL.
        final String param1 = url.toString();
        task.setCallback(new TaskCallback() {
            @Override
            public void update(ObservableTask paramObservableTask, boolean result, Object data) {
                // Every failure path posts 90072 with fee_id and cp, including background
                // requests. Only foreground requests also hide the dialog, show a toast and post
                // 920005 with the URL and reply.
                if (result) {
                    try {
                        JSONObject object = new JSONObject((String) data);
                        String action = object.optString("Result");
                        String jsonData = object.optString("Data");
                        if (!StringUtil.isEmpty(action) && !StringUtil.isEmpty(jsonData)) {
                            ReadOrder readOrder = JSON.parseObject(jsonData, ReadOrder.class);
                            if (readOrder == null || readOrder.downloadInfo == null || readOrder.downloadInfo.bookId <= 0) {
                                if (!isBackground) {
                                    APP.hideProgressDialog();
                                    APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                                    APP.sendMessage(920005, "feetask 1: feeUrl=" + param1 + " ; data=" + data);
                                }
                                APP.sendMessage(90072, fee_id, cp);
                            } else {
                                // The Result field becomes the action used for routing. Anything
                                // thrown inside dispatchSingleDownload, including its main-thread
                                // check, lands in the catch below and is handled as a fee failure.
                                readOrder.action = action;
                                readOrder.downloadInfo.skipDrm = skipDrm;
                                APP.sendMessage(90071, readOrder);
                                dispatchSingleDownload(readOrder, taskCallback, isBackground);
                            }
                        } else {
                            if (!isBackground) {
                                APP.hideProgressDialog();
                                APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                                APP.sendMessage(920005, "feetask 2: feeUrl=" + param1 + " ; data=" + data);
                            }
                            APP.sendMessage(90072, fee_id, cp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        APP.hideProgressDialog();
                        if (!isBackground) {
                            APP.hideProgressDialog();
                            APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                            APP.sendMessage(920005, "feetask 3: feeUrl=" + param1 + " ; data=" + data + " ; Exception=" + e.getMessage());
                        }

                        HashMap<String, String> map = new HashMap<>();
                        map.put("req_url", param1);
                        map.put("req_exception", e.getMessage() + Log.getStackTraceString(e));
                        PluginRely.reportCustomErr("支付：文字书计费接口报错", "http", map);
                        APP.sendMessage(90072, fee_id, cp);
                    }
                } else {
                    if (!isBackground) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                        APP.sendMessage(920005, "feetask 4: feeUrl=" + param1 + " ; data=" + (data == null ? "" : data));
                    }
                    APP.sendMessage(90072, fee_id, cp);
                }
            }
        });
        // Background requests run alongside other tasks. Foreground requests go through
        // startFrontTask, which DialogCancelListener can cancel.
        if (isBackground) ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(task);
        else ReadOrderTaskManager.getInstance().startFrontTask(task);
    }

    /**
     * Stores drmSkip before the request so the callback copies it into downloadInfo. It stays
     * stored for later requests.
     */
    public void requestChapFeeWithDrm(final int fee_id, final int cp, final TaskCallback taskCallback, final boolean isBackground, boolean localTacticsStatus, boolean drmSkip) {
        skipDrm = drmSkip;
        if (PluginRely.isDebuggable()) LOG.I("DRM_Download", "下载章节id：" + cp + "引擎返回是否包含：" + drmSkip);
        requestChapFeeFull(fee_id, cp, taskCallback, isBackground, localTacticsStatus);
    }

    /**
     * Posts to the UI thread with no catalog. Because it passes a net path, a fee-info fetch can
     * run before the pack task starts.
     */
    public void dispatchIxbeBexByBookId(final int dispatchType, final String bookNetPath, final IxbeBexFeeInfo ixbeBexFeeInfo, final TaskCallback taskCallback,
                                         final IxbeBexTask.IxbeBexCallback attachTaskCallBack) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchIxbeBexDownload(null, dispatchType, bookNetPath, ixbeBexFeeInfo, taskCallback, attachTaskCallBack);
            }
        });
    }

    /**
     * Passes no net path, so after the existing-book check the pack task always starts directly,
     * without callbacks.
     */
    public void dispatchIxbeBex(final BookCatalog bookCatalog, final int dispatchType,
                                 final IxbeBexFeeInfo ixbeBexFeeInfo) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchIxbeBexDownload(bookCatalog, dispatchType, null, ixbeBexFeeInfo, null, null);
            }
        });
    }

    /**
     * Same as dispatchIxbeBex, but with the callbacks attached to the task.
     */
    public void dispatchIxbeBexWithCallback(final BookCatalog bookCatalog, final int dispatchType, final IxbeBexFeeInfo ixbeBexFeeInfo, final TaskCallback taskCallback, final IxbeBexTask.IxbeBexCallback attachTaskCallBack) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchIxbeBexDownload(bookCatalog, dispatchType, null, ixbeBexFeeInfo, taskCallback, attachTaskCallBack);
            }
        });
    }

    /**
     * Empty Action or Data returns silently. Parse errors, including a missing Charging or
     * DownloadInfo object, are reported in the catch and never reach dispatch.
     */
    public final void dispatchReadOrderJson(final JSONObject object) {
        if (object == null) {
            return;
        }

        try {
            String action = object.optString("Action");
            String data = object.optString("Data");

            if (StringUtil.isEmpty(action)
                    || StringUtil.isEmpty(data))
                return;

            ReadOrder readOrder;

            // Data is read twice: as the fee info itself, and through its bookCatalog string field
            // as the catalog.
            if (action.equalsIgnoreCase(ACTION_CHAP_PACK_DOWNLOAD)) {
                JSONObject dataObj = new JSONObject(data);
                String catalogJson = dataObj.optString("bookCatalog");
                IxbeBexFeeInfo ixbeBexFeeInfo = JSON.parseObject(data, IxbeBexFeeInfo.class);
                BookCatalog bookCatalog = JSON.parseObject(catalogJson, BookCatalog.class);
                readOrder = new ReadOrder();
                readOrder.mIxbeBexInfo = ixbeBexFeeInfo;
                readOrder.bookCatalog = bookCatalog;
            } else if (action.equalsIgnoreCase(ACTION_QR_DOWNLOAD)) {
                JSONObject dataObj = new JSONObject(data);
                int bookId = dataObj.optInt("BookId", 0);
                String bookName = dataObj.optString("FileName", "");
                int type = dataObj.optInt("Type", 0);
                String downloadUrl = dataObj.optString("DownloadURL", "");
                DownloadInfo info = new DownloadInfo();
                info.bookId = bookId;
                info.bookName = bookName;
                info.type = type;
                info.downloadUrl = downloadUrl;
                info.chapterId = 0;
                String catalogJson = dataObj.optString("bookCatalog");
                BookCatalog catalog = JSON.parseObject(catalogJson, BookCatalog.class);
                readOrder = new ReadOrder();
                readOrder.downloadInfo = info;
                readOrder.bookCatalog = catalog;
            } else {
                JSONObject obj = new JSONObject(data);
                JSONObject chargingObj = obj.getJSONObject("Charging");
                // A bought item with FeeUnit 10, arriving while a fee page opened over the reader
                // is showing, only posts 601 and stops without building an order.
                if (chargingObj.optInt("isBuy", 0) == 1 && APP.getCurrActivity() != null
                        && APP.getCurrActivity() instanceof ActivityFee) {
                    JSONObject downloadInfoObj = obj.getJSONObject("DownloadInfo");
                    int feeUnit = 0;
                    if (downloadInfoObj != null) feeUnit = downloadInfoObj.optInt("FeeUnit", 0);
                    ActivityFee activityFee = (ActivityFee) APP.getCurrActivity();
                    if (feeUnit == 10
                            && activityFee.getStartFrom() == 1) {
                        APP.sendEmptyMessage(601);
                        return;
                    }
                }
                readOrder = JSON.parseObject(data, ReadOrder.class);
                // 自动订阅 IsWarn
                if (chargingObj.has("IsWarn")) {
                    boolean isAutoOrder = chargingObj.getBoolean("IsWarn");
                    FeeManager.getInstance().setAutoOrder(readOrder.downloadInfo.bookId, isAutoOrder);
                    FeeManager.getInstance().saveAutoOrderState(readOrder.downloadInfo.bookId, isAutoOrder);
                }
            }
            if (readOrder == null) {
                PluginRely.reportCustomErr("开书：dispatchReadOrder readOrder为空", "keyEvent");
                return;
            }

            // The incoming Action always overrides any action parsed from Data.
            readOrder.action = action;
            if (readOrder.bookCatalog != null) {
                // Example: the current book id is 200 and the catalog has bookId 100 with
                // relBookId 200. CurrentBook.bookId becomes 100. No change happens when the ids
                // match or the current book differs.
                if (readOrder.bookCatalog.relBookId != readOrder.bookCatalog.bookId) {
                    if (CurrentBook.hasBookId() && readOrder.bookCatalog.relBookId == CurrentBook.bookId) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("SERIALIZEDEPUB", "修复为真实的 bookid: == " + readOrder.bookCatalog.bookId);
                        }
                        CurrentBook.bookId = readOrder.bookCatalog.bookId;
                    }
                }
            }
            dispatchReadOrder(readOrder);
        } catch (Exception e) {
            PluginRely.reportCustomErr("开书：dispatchReadOrder catch" + e.getMessage(), "keyEvent");
            CrashHandler.throwCustomCrash(e);
            e.printStackTrace();
        }
    }

    protected boolean isMainThread() {
        return ThreadUtil.isMainThread();
    }

    public boolean isDispatchBusy() {
        return dispatchBusy;
    }

    public final boolean isPendingOrder() {
        return pendingOrder;
    }

    /**
     * Does nothing unless downloadSingleChap stored an order. Runs the stored front task; on
     * success opens the stored path at the stored chapter, otherwise shows a toast. The pending
     * fields are cleared on success, on failure and on cancel.
     */
    public final void resumePendingOrder() {
        if (pendingOrder) {
            APP.showProgressDialog(DialogTips.LOADING, new DialogCancelListener() {
                @Override
                public void onCancel(Object arg) {
                    super.onCancel(arg);
                    clearPendingOrder();
                }
            }, null);
            ReadOrderTaskManager.getInstance().runFrontTask(new TaskCallback() {

                @Override
                public void update(ObservableTask paramObservableTask,
                                   boolean result, Object jsonObjectData) {
                    APP.hideProgressDialog();
                    if (result) {
                        SerializedEpubHelper.openBook(pendingBookPath, pendingChapterId, false);
                    } else {
                        APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                    }
                    clearPendingOrder();
                }
            });
        }
    }

    /**
     * Resets the pending fields; it does not touch the stored front task.
     */
    public final void clearPendingOrder() {
        pendingOrder = false;
        pendingBookPath = null;
        pendingChapterId = 0;
    }

    /**
     * The only way to change the busy flag, including clearing it.
     */
    public void setDispatchBusy(boolean dispatchBusy) {
        this.dispatchBusy = dispatchBusy;
    }

    /**
     * Same as requestTtsChapFeeFull with no background callback.
     */
    public void requestTtsChapFee(int chapterId, int cp, boolean bgRequest, TaskCallback callback, ChapFeeListener failListener) {
        requestTtsChapFeeFull(chapterId, cp, bgRequest, callback, failListener, null);
    }

    /**
     * Uses the same preview URL as requestChapFeeFull, but without tactics parameters, with
     * chapterId as the fee id. Results go through notifyResult, not app messages. Failures use
     * errorCode 1 for background and 90072 for foreground, both with the same fixed message.
     */
    public void requestTtsChapFeeFull(final int chapterId, final int cp, final boolean bgRequest, final TaskCallback callback, final ChapFeeListener failListener, TaskCallback bgCallback) {
        if (!isMainThread()) {
            PluginRely.reportCustomErr("支付：ttsChapFee method should call in MainThread", "keyEvent");
            RuntimeException e = new RuntimeException("chapFee method should call in MainThread");
            CrashHandler.throwCustomCrash(e);
            throw e;
        }
        String tmpFeeUrl = URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + chapterId + "&cp=" + cp + "&rt=3");
        if (FeeManager.isAutoOrder(chapterId)) {
            tmpFeeUrl += "&save_assets=1";
        } else {
            tmpFeeUrl += "&save_assets=0";
        }
        UrlRequestTask task = new UrlRequestTask(tmpFeeUrl);
        final String feeUrl = tmpFeeUrl;
        task.setCallback(new TaskCallback() {
            @Override
            public void update(ObservableTask paramObservableTask, boolean result, Object data) {
                if (result) {
                    try {
                        JSONObject object = new JSONObject((String) data);
                        String action = object.optString("Result");
                        String jsonData = object.optString("Data");
                        if (!StringUtil.isEmpty(action) && !StringUtil.isEmpty(jsonData)) {
                            ReadOrder readOrder = JSON.parseObject(jsonData, ReadOrder.class);
                            if (readOrder == null || readOrder.downloadInfo == null || readOrder.downloadInfo.bookId <= 0) {
                                notifyResult(callback, bgRequest ? 1 : 90072,
                                        "章节下载失败，请稍后重试", null);
                            } else {
                                readOrder.action = action;
                                // Uses isChargeRequired, so this path neither marks the dispatcher
                                // busy nor posts 607. Price 0 is free here even for feeType 4.
                                if (!isChargeRequired(readOrder)) {
                                    // A background free chapter downloads with bgCallback only;
                                    // callback gets no notice.
                                    if (bgRequest) {
                                        SingleDownloadTask task = new SingleDownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
                                        if (bgCallback != null) {
                                            task.setCallback(bgCallback);
                                        }
                                        ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(task);
                                    } else {
                                        // In the foreground, callback first receives the 90071
                                        // notice with the order, then receives updates again as
                                        // the front task's callback.
                                        notifyResult(callback, 90071, "", readOrder);
                                        SingleDownloadTask task = new SingleDownloadTask(readOrder.bookCatalog, readOrder.downloadInfo);
                                        task.setCallback(callback);
                                        ReadOrderTaskManager.getInstance().startFrontTask(task);
                                    }
                                } else {
                                    // In the foreground, the order page opens and failListener is
                                    // told a fee is needed. In the background, the caller gets
                                    // code 1 with the order and nothing is shown.
                                    if (!bgRequest) {
                                        showOrderPage(readOrder);
                                        if (failListener != null) failListener.onNeedFee();
                                    } else notifyResult(callback, 1, "CHAP NEED FEE BUT IN CACHE!", readOrder);
                                }
                            }
                        } else {
                            notifyResult(callback, bgRequest ? 1 : 90072,
                                    "章节下载失败，请稍后重试", null);
                        }
                    } catch (Exception e) {
                        // isChargeRequired throws off the main thread or without chargingInfo.
                        // That exception ends up here and is reported as a normal failure.
                        LOG.e(e);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("req_url", feeUrl);
                        map.put("req_exception", e.getMessage() + Log.getStackTraceString(e));
                        PluginRely.reportCustomErr("支付：TTS计费接口报错", "http", map);
                        notifyResult(callback, bgRequest ? 1 : 90072,
                                "章节下载失败，请稍后重试", null);
                    }
                } else {
                    notifyResult(callback, bgRequest ? 1 : 90072,
                            "章节下载失败，请稍后重试", null);
                }
            }
        });
        // Background and foreground requests are started the same way as in requestChapFeeFull.
        if (bgRequest) ReadOrderTaskManager.getInstance().addAndStartBackgroundTask(task);
        else ReadOrderTaskManager.getInstance().startFrontTask(task);
    }
}
