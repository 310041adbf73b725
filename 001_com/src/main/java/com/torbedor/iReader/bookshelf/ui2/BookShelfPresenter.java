/*
 * Drives the bookshelf fragment and feeds its header with two kinds of data: sign data from
 * ShelfSignFetcher and recommended books from RecommendBookFetcher. Collaborators are created in
 * onCreate. Item clicks go to ShelfItemOperator and edit-button clicks go to the view. Sign data
 * is requested on a worker thread and reposted to the main handler before it reaches the view,
 * while recommendations come back through onLoading and onLoaded. A broadcast receiver, registered
 * in onCreate and removed in onDestroy, re-requests both when a network-change action arrives with
 * a connection present, and account switches do the same. onResume re-enables the sync and
 * progress notices that onPause turns off, refreshes the shelf and sends a one-time exposure
 * event.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfItemOperator;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import app.bookshelf.listener.LoadingCallback;
import app.bookshelf.model.ShelfRecommendBean;
import app.signin.ShelfSignFetcher;
import app.signin.SignInfo;
import globaldialog.GlobalDialogManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookShelfPresenter extends FragmentPresenter<BookShelfFragment>
        implements View.OnClickListener, IAccountChangeCallback, LoadingCallback {
    /**
     * Set on the first reportExpose call, so the exposure event goes out at most once per
     * presenter instance.
     */
    private boolean exposeReported = false;
    private ShelfItemOperator bookManager;
    /**
     * Created in onCreate; a null getSignData result makes refreshData request sign data again.
     */
    private ShelfSignFetcher recommendClient;
    /**
     * Created in onCreate with this presenter as its LoadingCallback, so results come back through
     * onLoading and onLoaded.
     */
    private RecommendBookFetcher recommendFetcher;
    /**
     * 网络情况监听器
     */
    private BroadcastReceiver netChangeReceiver;

    public BookShelfPresenter(BookShelfFragment contentView) {
        super(contentView);
    }

    /**
     * Treats any last recorded net type other than -1 as connected.
     */
    private boolean isNetworkAvailable() {
        return DeviceInfor.getLastNetType(APP.getAppContext()) != -1;
    }

    /**
     * Re-requests sign data only when none is held, always asks the recommend fetcher (which
     * itself returns early while loading or while its cache is valid), and checks account state
     * even when the view is detached.
     */
    private void refreshData() {
        if (isViewAttached()) {
            if (recommendClient.getSignData() == null) {
                fetchRecommendData();
            }
            loadRecommendView();
        }
        BaseAccountHandler.checkAccountState();
    }

    private void registerNetReceiver(Context context) {
        netChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Refreshes only when the change leaves the device connected; a change to no
                // network is ignored.
                if ("com.torbedor.iReader.net.change".equals(intent.getAction())) {
                    if (isNetworkAvailable()) {
                        refreshData();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.net.change");
        context.registerReceiver(netChangeReceiver, filter);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so the exception is caught and
     * printed instead of crashing teardown.
     */
    private void unregisterNetReceiver(Context context) {
        if (netChangeReceiver != null) {
            try {
                context.unregisterReceiver(netChangeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * RecommendBookFetcher.clearCache also empties the stored copy and immediately starts a new
     * fetch.
     */
    public void resetRecommend() {
        if (recommendFetcher != null) {
            recommendFetcher.clearCache();
        }
    }

    /**
     * Scans every book in the database; if any has mBookSrc 2, it sends one expose event whose
     * cli_res_id lists their ids comma-separated, e.g. ids 7 and 9 give "7,9".
     */
    public void reportExpose() {
        if(exposeReported) return;
        exposeReported = true;
        ArrayList<BookItem> bookList = DBAdapter.getInstance().queryALLBook();
        if (bookList != null && bookList.size() != 0) {
            int svipBookID = 0;
            boolean hasSVip = false;
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < bookList.size(); i++) {
                BookItem bookItem = bookList.get(i);
                if (bookItem.mBookSrc == 2) {
                    // A comma is prefixed only after the first match, so the list has no leading
                    // separator.
                    if (hasSVip) {
                        buf.append(",");
                    }
                    hasSVip = true;
                    buf.append(bookItem.mBookID);
                    svipBookID = bookItem.mBookID;
                }
            }
            if (hasSVip) {
                EventMapData mapData = new EventMapData();
                mapData.page_type = "bookshelf";
                mapData.page_name = "书架页";
                mapData.cli_res_type = "expose";
                mapData.cli_res_id = buf.toString();
                SimpleArrayMap sMap = new ArrayMap();
                sMap.put("book_type", "1");
                // The limit-free check uses only the id of the last matching book in query order.
                sMap.put("activity_type", ShelfManager.getInstance().isLimitFree(String.valueOf(svipBookID)) ? "限免" : "");
                mapData.ext = sMap;
                Util.showEvent(mapData);
            }
        }
    }

    public void onBookItemClick(BookShelfBook bookItem) {
        bookManager.handleItem(bookItem);
    }

    /**
     * Builds a click_Item record with a fixed position value; any JSON or tracking exception is
     * dropped, so tracking cannot interrupt the caller.
     */
    public void trackButtonClick(String button, String action) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "button");
            jsonObject.put("position", "更多");
            jsonObject.put("button", button);
            jsonObject.put("action", action);
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {
        }

    }

    public void loadRecommendView() {
        if (recommendFetcher != null) {
            recommendFetcher.fetchRecommend();
        }
    }

    /**
     * The request runs on a worker thread, and its callback result is posted to the main handler
     * because the view is updated only on the UI thread.
     */
    public void fetchRecommendData() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (recommendClient != null) {
                    recommendClient.requestSignData(data -> showRecommendData(data), false);
                }
            }

            private void showRecommendData(SignInfo data) {
                IreaderApplication.getInstance().getMainHandler().post(() -> showData(data));
            }

            private void showData(SignInfo data) {
                // mView is checked because the posted result may arrive after the view is gone.
                if (mView != null) {
                    mView.showSignInfo(data);
                }
            }
        });
    }

    @Override
    public void onLoaded(ShelfRecommendBean data) {
        // Passes the recommendation bean, whether cached, fetched or the built-in default, on to
        // the view.
        getView().setShelfStateListener(data);

    }

    @Override
    public boolean onBeforeAccountChange(String fromId, String toId) {
        return false;
    }

    /**
     * Refreshes sign and recommendation data after every switch. It then returns true when both
     * ids are the same non-empty id or when isKenAvailable is false, and false otherwise.
     */
    @Override
    public boolean onAfterAccountChange(String fromId, String toId) {
        SignManager.getInstance().refresh();
        fetchRecommendData();
        loadRecommendView();
        if (!TextUtils.isEmpty(fromId) && fromId.equals(toId)) {
            return true;
        }
        if (!Account.getInstance().isKenAvailable() ) {
            return true;
        }

        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_select) {
            mView.startSelectMode();
        } else if (viewId == R.id.delete_view || viewId == R.id.Id_edit_move_folder) {
            // The delete and move-to-folder views must carry an Integer tag, which is passed to
            // onEditItemClick.
            mView.onEditItemClick((Integer) v.getTag());
        }
        // Reports the click to the analytics helper after handling it, for every view id,
        // including ones matched by neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Same record as trackButtonClick but with the caller's label as position and no button or
     * action; failures are dropped.
     */
    public void onClickEvent(String label) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "button");
            jsonObject.put("position", label);
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Collaborators are built before registerNetReceiver and fetchRecommendData because both
        // rely on recommendClient. The receiver is registered on the view's context, which
        // onDestroy uses again to unregister.
        super.onCreate(savedInstanceState);
        Account.getInstance().addCallback(this);
        bookManager = new ShelfItemOperator();
        recommendClient = new ShelfSignFetcher();
        recommendFetcher = new RecommendBookFetcher(this);
        registerNetReceiver(mView.getContext());
        fetchRecommendData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with mView's context, matching the registration made in onCreate.
        unregisterNetReceiver(mView.getContext());
        Account.getInstance().removeCallback(this);
    }

    @Override
    public void onLoading() {
        // Hides the shelf layout while the recommend fetcher has no data in memory; onLoaded later
        // hands the data to the view.
        if (isViewAttached()) {
            getView().hideShelfLayout();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Sync messages and progress notices are paused here and resumed in onResume.
        BookshelfSyncManager.getInstance().disableSyncMessage();
        ShelfRecordManager.getInstance().disableProgressNotify();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order on resume: check pending global dialogs, resume sync and progress notices, redraw
        // the shelf, then report exposure, which does nothing after its first run.
        GlobalDialogManager.getInstance().checkShow();
        BookshelfSyncManager.getInstance().enableSyncMessage();
        ShelfRecordManager.getInstance().enableProgressNotify();
        getView().refreshShelf();
        reportExpose();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for recommendations once the view exists; the fetcher returns early if a request is
        // already running.
        loadRecommendView();
    }

}
