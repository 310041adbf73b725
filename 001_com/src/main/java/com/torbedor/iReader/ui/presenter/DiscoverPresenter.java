/*
 * Drives the discover tab: it parses discover JSON into DiscoverData, pushes it to the fragment on
 * the main thread, opens item links and tracks red-point badges in SPHelper. Cached payloads
 * arrive through isCacheAvailable and network replies through onHttpEvent. Both go through
 * parseDiscoverData, where only network data sets dataLoaded. An account listener, registered in
 * onCreate and removed in onDestroy, clears dataLoaded and shows empty data after an account
 * change.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.DiscoverFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;

import java.util.Map;

import org.json.JSONException;

public class DiscoverPresenter extends FragmentPresenter<DiscoverFragment>
        implements OnHttpEventListener, OnHttpCacheAvailableListener {

    public static final String TAG = "DiscoverPresenter";

    private HttpChannel httpChannel = null;

    /**
     * Cleared when an HTTP event 0 or 5 arrives.
     */
    private boolean requesting;

    private DiscoverData discoverData;

    /**
     * Set once network data has parsed, even with no items, and checked first by checkRefresh.
     * Cleared on account change.
     */
    private boolean dataLoaded;

    /**
     * Captured in onCreate, and openUrl relies on it.
     */
    private Activity activity;

    public DiscoverPresenter(DiscoverFragment fragment) {
        super(fragment);
    }

    private void resetView() {
        // An empty DiscoverData clears what the fragment shows.
        getView().setDiscoverData(new DiscoverData());
    }


    /**
     * isData true marks cached input, which never sets dataLoaded and never toasts errors. The
     * field is replaced even when the result has no items. The method returns true only when at
     * least one item parsed, and the cache listener returns that value.
     */
    private boolean parseDiscoverData(String src, boolean isData) {
        try {
            discoverData = new DiscoverData(src);
            if (!isData) {
                dataLoaded = true;
            }
            int size = discoverData.items.size();
            if (size != 0) {
                // Rechecks attachment inside the task, since the view can detach before the main
                // thread runs it.
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().setDiscoverData(discoverData);
                        }
                    }
                });
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JSONCodeException e) {
            e.printStackTrace();
            if (!isData) {
                APP.showToast(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Returns at once when network data has already parsed or a request is in flight.
     */
    public void checkRefresh() {
        if (dataLoaded) {
            return;
        }
        if (requesting) {
            //正在网络请求中，直接忽略
            return;
        }
    }

    public String redPointKey(LineItemData line) {
        // For example, a line with id 7 gives "discover_red_point_7".
        return "discover_red_point_" + line.id;
    }

    public boolean shouldShowRedPoint(String key, LineItemData.FocusInfo info) {
        // The stored version defaults to 0. With show true and version 3 the point appears; after
        // onItemClick saves 3 it stays hidden until the version changes.
        return info.show && SPHelper.getInstance().getInt(key, 0) != info.version;
    }

    public void openUrl(String url) {
        PageRouter.startPage(activity, URL.appendURLParamNoSign(url), null);
    }

    public void onItemClick(LineItemData item) {
        if (TextUtils.isEmpty(item.url)) {
            return;
        }
        String url = item.url;

        // Tags the link with pca=discovery before routing.
        url = Util.pinUrlParam(url, "pca=discovery");

        openUrl(url);

        // Saving the shown version clears that item's red point.
        if (item.focus.show) {
            SPHelper.getInstance().setInt(redPointKey(item), item.focus.version);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 910030: {
                if (isViewAttached()) {
                    getView().onTabClick();
                    checkRefresh();
                    // Click analytics for the tab-bar entry; the message counts as handled only
                    // when the view is attached.
                    Map<String, String> data = new ArrayMap<String, String>();
                    data.put("page_type", "tab_bar");
                    data.put("cli_res_type", "fn_tab");
                    data.put("cli_res_id", "2");
                    data.put("act_type", "top");
                    BEvent.clickEvent(data, true, null);
                    result = true;
                }
            }
            break;

        }
        return result ? result : super.handleMessage(msg);
    }

    @Override
    public boolean isCacheAvailable(String data) {
        return parseDiscoverData(data, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getView().getActivity();
        Account.getInstance().addCallback(accountListener);
    }


    private IAccountChangeCallback accountListener = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldAccount, String newAccount) {
            // Clearing the flag stops checkRefresh from returning early. The view reset is posted
            // to the main thread.
            dataLoaded = false;
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached()) {
                        resetView();
                    }
                }
            });
            return false;
        }
    };

    @Override
    public void onDestroy() {
        Account.getInstance().removeCallback(accountListener);
        super.onDestroy();
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int eventId, Object obj) {
        switch (eventId) {
            case 0: {
                requesting = false;
            }
            break;
            case 5: {
                requesting = false;
                // A success event is expected to carry the response text as a String.
                parseDiscoverData((String) obj, false);
            }
            break;
            default:
                break;

        }
    }

    @Override
    public void onResume() {
        // Also uploads pending tasks through TaskMgr each time the tab resumes.
        checkRefresh();
        TaskMgr.getInstance().uploadTasks();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        resetView();
        checkRefresh();
    }
}
