/*
 * Drives the favorites-shelf fragment: sign data, book banners, today's reading time,
 * network-change reloads, shelf sync notices and analytics events. onCreate builds the sign
 * fetcher and item operator, registers a network receiver and an account callback, and starts the
 * first loads; onDestroy undoes the receiver and the callback. Background results from the sign
 * fetcher, the banner loader and the read-time request come back through callbacks. The sign and
 * banner results are posted to the application's main handler before the view is touched. Banner
 * state lives in bannerData, with bannerVisible choosing whether getBanner advances to the next
 * banner or repeats the current one.
 */
package app.bookshelf.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.bookshelf.bean.ShelfBannerData;
import com.torbedor.iReader.bookshelf.manager.ShelfItemOperator;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.ui.BaseFAVFragment;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.SerialFAVFragment;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.cloud3.ui.CloudGuidePresenter;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import app.bookshelf.ShelfBannerLoader;
import dialog.GlobalDialogManager;
import app.privilege.PrivilegeCallback;
import app.push.UrlBuilder;
import app.signin.ShelfSignFetcher;
import app.signin.SignDataListener;
import app.signin.SignInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShelfBannerPresenter extends FragmentPresenter<BaseFAVFragment> implements View.OnClickListener, IAccountChangeCallback {

    private final String                            bannerKey        = "shelf_banner_key";
    /**
     * Created in onCreate; before that it is null, which getCurrentData and loadBanner check for.
     */
    private ShelfSignFetcher               dataLoader;
    private ShelfItemOperator                      shelfManager;
    /**
     * When true, the next getBanner call clears it and advances to the next banner; a successful
     * banner load resets it to false.
     */
    private boolean                                bannerVisible;
    private BroadcastReceiver                      netChangeReceiver;
    private PrivilegeCallback<ArrayList<IMultiData>> bannerCallback;
    /**
     * Makes reportBookExpose fire at most once per presenter instance.
     */
    private boolean exposeReported = false;
    /**
     * Created lazily on the first requestBanner call that gets past the cache check, then reused
     * with bannerListener.
     */
    private ShelfBannerLoader bannerLoader;
    private boolean guideShown;

    public ShelfBannerPresenter(BaseFAVFragment view) {
        super(view);
    }

    /**
     * Holds the loaded banner list and the cursor that currentBanner and nextBanner read.
     */
    ShelfBannerData bannerData = new ShelfBannerData();
    /**
     * Receives banner load results. On success it stores the list and clears the visibility flag,
     * so getBanner next returns the current banner. On either outcome it posts a view refresh to
     * the main handler, which runs only if the view is still attached.
     */
    private PrivilegeCallback bannerListener          = new PrivilegeCallback<ArrayList<IMultiData>>() {
        @Override
        public void onSuccess(ArrayList<IMultiData> data) {
            bannerData.setBanners(data);
            setBannerVisible(false);
            IreaderApplication.getInstance().getHandler().post(() -> refreshViewAfterLoad());
        }


        @Override
        public void onFailed(int errCode, String errMsg) {
            IreaderApplication.getInstance().getHandler().post(() -> refreshBannerView());

        }

        private void refreshBannerView() {
            if (isViewAttached()) {
                mView.onDataRefreshed();
            }
        }

        private void refreshViewAfterLoad() {
            if (isViewAttached()) {
                mView.onDataRefreshed();
            }
        }

    };

    /**
     * A last network type of -1 counts as no network; any other value counts as connected.
     */
    private boolean isNetworkAvailable() {
        return DeviceInfor.getLastNetType(APP.getAppContext()) != -1;
    }

    /**
     * Sign data is reloaded only when none has been loaded yet, while the read time is fetched
     * again on every call made with the view attached. The account state check runs even when the
     * view is detached.
     */
    private void refreshData() {
        // called when the network becomes available again
        if (isViewAttached() && dataLoader.getSignData() == null) {
            loadBanner();
        }
        if (isViewAttached()) {
            reportReadTime();
        }
        BaseAccountHandler.checkAccountState();
    }


    /**
     * Listens for the app's network-change action and calls refreshData only when a network is
     * present, so losing the connection does nothing. The receiver is kept in a field so
     * unregisterNetReceiver can remove it.
     */
    private void registerNetReceiver(Context context) {
        netChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.torbedor.iReader.net.change".equals(action) && isNetworkAvailable()) {
                    refreshData();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torbedor.iReader.net.change");
        //注册广播接收器
        context.registerReceiver(netChangeReceiver, intentFilter);
    }

    /**
     * Fetches today's reading time and stores it in SignManager. The serial favorites fragment
     * skips it. The date is formatted as yyyy-MM-dd from the fixed timestamp.
     */
    private void reportReadTime() {
        if (mView instanceof SerialFAVFragment) {
            return;
        }

        Map<String, String> inParams = new HashMap<String, String>();
        inParams.put("usr", Account.getInstance().getUserName());
        inParams.put("date",
                Util.getTimeFormatStr(new Date(DATE.getFixedTimeStamp()), "yyyy-MM-dd"));

        try {
            String url = PluginRely.appendURLParam(URL.URL_READ_TIME_INFO);
            // inParams goes to signWithUrl before the query is built from it, so the appended
            // query is built from the map as it stands after that call.
            BaseAccountHandler.signWithUrl(url,inParams);

            String signature = UrlBuilder.buildQuery(inParams, "usr");
            url +=  "&" + signature;
            LOG.D("readTimeHelper", "getReadTimeInfo:" + PluginRely.appendURLParam(url));
            PluginRely.getUrlString(false, PluginRely.appendURLParam(url),
                    new PluginRely.IPluginHttpListener() {
                        @Override
                        public void onHttpEvent(int event, Object Obj, Object... objects) {
                            // Only event 5 is handled; other events are ignored.
                            if (event == 5) {
                                try {
                                    JSONObject object = new JSONObject((String) Obj);
                                    LOG.D("readTimeHelper", "接口返回内容：" + object);
                                    // A code of 0 means the body holds reading.day, which is
                                    // stored as today's read time and logged as seconds. If
                                    // "reading" is absent, optJSONObject returns null and the
                                    // resulting exception is caught and logged below.
                                    if (object.optInt("code") == 0) {
                                        object = object.optJSONObject("body");
                                        if (object != null) {
                                            int time = object.optJSONObject("reading").optInt("day");
                                            SignManager.getInstance().setTodayReadTime(time);
                                            LOG.D("readTimeHelper", ": 当天阅读时长：（秒）" + time);
                                        }
                                    }
                                } catch (Exception e) {
                                    LOG.e(e);
                                }
                            }
                        }
                    }, null);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Does nothing if no receiver was registered. An unregister failure, such as a receiver that
     * is no longer registered, is printed rather than thrown.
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
     * Null before onCreate or before any sign data has arrived.
     */
    public SignInfo getCurrentData() {
        return dataLoader != null ? dataLoader.getSignData() : null;
    }

    /**
     * shelfManager is created in onCreate, so this must not be called earlier.
     */
    public void updateItem(BookShelfBook item) {
        this.shelfManager.updateItem(item);
    }

    public boolean isBannerVisible() {
        return bannerVisible;
    }

    public void setBannerVisible(boolean bannerVisible) {
        this.bannerVisible = bannerVisible;
    }


    /**
     * Sends a click_Item event with item_type "button" and the given position; a failure to build
     * or send it is swallowed.
     */
    public void onClickEvent(String position) {
        try {
            JSONObject record = new JSONObject();
            record.put("item_type", "button");
            record.put("position", position);
            MineRely.sensorsTrack("click_Item", record);
        } catch (Exception e) {

        }
    }


    public void resetAccountState() {

    }

    public boolean isEditMode() {
        return false;
    }

    /**
     * Sends the cldButton event with tg set to "0".
     */
    public void reportCldButtonClick() {
        ArrayMap<String, String> map = new ArrayMap();
        map.put("tg", "0");
        BEvent.event("cldButton", map);
    }


    /**
     * The flag is set before the query, so an empty shelf still counts as reported. Only books
     * whose mBookSrc is 2 are included, their IDs joined by commas; for example, matching IDs 11
     * and 42 give "11,42". bookId ends as the last match, so activity_type reflects only that
     * book's limit-free state.
     */
    public void reportBookExpose() {
        if (exposeReported) {
            return;
        }
        exposeReported = true;
        ArrayList<BookItem> books = DBAdapter.getInstance().queryALLBook();

        if(books==null || books.size()==0 ){
            return;
        }

        StringBuilder ids = new StringBuilder();
        int bookId = 0;
        boolean hasContent = false;
        for (int i = 0; i < books.size(); i++) {
            BookItem book = books.get(i);
            if (book.mBookSrc == 2) {
                ids.append(hasContent ? "," : "").append(book.mBookID);
                hasContent = true;
                bookId = book.mBookID;
            }
        }

        if (hasContent) {
            EventMapData mapData = new EventMapData();
            mapData.page_type = "bookshelf";
            mapData.page_name = "书架页";
            mapData.cli_res_type = "expose";
            mapData.cli_res_id = ids.toString();

            SimpleArrayMap<String, String> traceExt = new ArrayMap<>();
            traceExt.put("book_type", "1");
            traceExt.put("activity_type", ShelfManager.getInstance().isLimitFree(String.valueOf(bookId)) ? "限免" : "");
            mapData.ext = traceExt;

            Util.showEvent(mapData);
        }
    }

    /**
     * Returns null when no banners are loaded. This is not a pure read: with the visibility flag
     * set it clears the flag and moves the cursor forward.
     */
    public ShelfBanner getBanner(){
        if(bannerData.banners.size()==0){
            return null;
        }
        if (isBannerVisible()) {
            setBannerVisible(false);
            return bannerData.nextBanner();
        } else {
            return bannerData.currentBanner();
        }
    }

    /**
     * Requests sign data on a TaskExecutor thread. The listener posts the result to the main
     * handler, and onSignChanged runs if mView is non-null. If dataLoader is still null, nothing
     * is requested.
     */
    public void loadBanner() {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (dataLoader != null) {
                        dataLoader.requestSignData(new SignDataListener() {
                            @Override
                            public void onSignDataLoaded(SignInfo sign) {
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mView != null) {
                                            mView.onSignChanged(sign);
                                        }
                                    }
                                });
                            }
                        }, false);
                    }
                }
            });
    }


    /**
     * Routes clicks by view ID. The tracking call at the end runs for every click, including IDs
     * that match no branch.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.welfare_tv) {
            // The sign data passed on may be null if it has not loaded yet.
            mView.onSignPending(dataLoader.getSignData());
        } else if (viewId == R.id.btn_select) {
            mView.toggleSelectAll();
        } else if (viewId == R.id.delete_view || viewId == R.id.Id_edit_move_folder) {
            // The edit-bar views must carry an Integer tag, or the cast throws.
            mView.onEditBarClick((Integer) view.getTag());
        }else if (viewId == R.id.Id_shelf_top_time_btn_bg || viewId == R.id.Id_shelf_top_time_btn) {
            mView.goToTabIndexTwo();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The operator and the fetcher are created before the receiver is registered and the first
     * load runs, because refreshData and loadBanner read dataLoader. mView must already have a
     * context here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Account.getInstance().addCallback(this);
        shelfManager=new ShelfItemOperator();
        dataLoader=new ShelfSignFetcher();
        registerNetReceiver(mView.getContext());
        loadBanner();

        resetAccountState();
        refreshAccountState();
        reportReadTime();
    }

    /**
     * Unregisters with the view's context and removes the account callback added in onCreate, so
     * neither outlives the presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetReceiver(mView.getContext());
        Account.getInstance().removeCallback(this);
    }


    /**
     * Sync messages and progress notices are turned off while the shelf is hidden; onResume turns
     * them back on.
     */
    @Override
    public void onPause() {
        super.onPause();
        BookshelfSyncManager.getInstance().disableSyncMessage();
        ShelfRecordManager.getInstance().disableProgressNotify();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress notices come back at once, but sync messages come back only when
        // KEY_CLOUD_SYNC_GUIDE is set; otherwise they stay off after a pause.
        GlobalDialogManager.getInstance().onShelfResume();

        ShelfRecordManager.getInstance().enableProgressNotify();
        mView.onSyncStateChanged(true);
        if (SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false)) {
            // The content height picks the delay before sync messages resume: more than ten
            // book-view heights gives 800 ms, any other non-zero height 500 ms, and zero gives
            // none. With a view height of 300 and content of 3500, 3500 > 3000 gives 800 ms.
            int itemCount = getView().getContentHeight();
            int delay = 0;
            if (itemCount > BookImageView.viewHeight * 10) {
                delay = 800;
            } else if (itemCount != 0) {
                delay = 500;
            }
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookshelfSyncManager.getInstance().enableSyncMessage();
                }
            }, delay);
        }

        reportBookExpose();
        // getBanner can advance the banner cursor here as a side effect; refreshAccountState runs
        // only when no banners are loaded.
        if (isViewAttached() && getBanner()==null) {
            refreshAccountState();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public boolean onBeforeAccountChange(String preName, String nextName) {
        return false;
    }

    /**
     * Every account change resets SignManager and reloads the sign data and the read time. A
     * repeat of the same non-empty name returns true before the account state is refreshed. After
     * the refresh, a failed login returns true; otherwise CloudGuidePresenter is flagged and false
     * is returned.
     */
    @Override
    public boolean onAfterAccountChange(String preName, String nextName) {

        SignManager.getInstance().onAccountChanged();
        loadBanner();
        reportReadTime();
        if (!TextUtils.isEmpty(preName) && preName.equals(nextName)) {
            return true;
        }
        resetAccountState();
        refreshAccountState();
        if (!Account.getInstance().isLoginSuccessful()) {
            return true;
        }
        CloudGuidePresenter.accountChanged = true;
        return false;
    }


    public void refreshAccountState(){

    }

    /**
     * Public entry to the read-time fetch.
     */
    public void refreshReadTime() {
        reportReadTime();
    }

    /**
     * Public entry to the sign-data load in loadBanner.
     */
    public void requestSignInfo() {
        loadBanner();
    }

    /**
     * Loads the book banners through ShelfBannerLoader; without force, banners already loaded are
     * kept. The result reaches bannerListener.
     */
    public void requestBanner(boolean force) {
        if (!force && !bannerData.banners.isEmpty()) {
            return;
        }
        if (bannerLoader == null) {
            bannerLoader = new ShelfBannerLoader(bannerListener);
        }
        bannerLoader.loadBanners();
    }

    /**
     * The title bar's entrance is the sign entrance: its url opens the sign page. Null before sign
     * data is loaded.
     */
    public SignInfo getEntranceData() {
        return getCurrentData();
    }

    /**
     * Marks the shelf for a reload, for example after the reading preference changed; the next
     * refreshShelfData reloads it.
     */
    public void reloadSyncConfig() {
        BookshelfSyncManager.getInstance().markShelfDirty();
    }

    /**
     * Reloads the local shelf when it is marked dirty.
     */
    public void refreshShelfData() {
        BookshelfSyncManager.getInstance().loadShelfData(true);
    }

    public void setGuideShown(boolean shown) {
        guideShown = shown;
    }
}
