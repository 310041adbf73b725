/*
 * Loads, deletes and opens reading-history entries. The constructor creates a private
 * HandlerThread, and database reads and deletes are posted to it. Their results are posted back to
 * the main looper for the FetchListener. The listener field is shared by the two threads and
 * release sets it to null. Opening a book works differently: it sends an HTTP request for book
 * info and passes the first button command of a successful reply to PluginRely. Call release when
 * the owner is finished, because it stops the worker thread.
 */
package com.torbedor.iReader.read.history.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.readhistory.ReadHistoryDbAdapter;

/** 历史浏览获取模块 */
public class ReadHistoryFetcher {
    private static final String TAG = "rh_ReadHistoryFetcher";

    /**
     * Both callbacks run on the main looper and are posted from the worker thread through
     * notifyLoaded and notifyDeleted.
     */
    public interface FetchListener {
        void onLoaded(String tabName, List<ReadHistoryModel> hashMap);

        void onDeleted(Set<ReadHistoryModel> deleted);
    }

    private FetchListener listener;

    private Handler mainHandler;
    private HandlerThread workThread;
    private Handler workHandler;


    /**
     * The worker thread starts at once, so each instance holds a live thread until release is
     * called.
     */
    public ReadHistoryFetcher(FetchListener listener) {
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
        workThread = new HandlerThread("ReadHistoryWorkThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    private void notifyLoaded(String tabName, List<ReadHistoryModel> modelList) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the posted task runs, not when it was posted, so a
                // result arriving after release is dropped.
                if (listener != null) {
                    listener.onLoaded(tabName, modelList);
                }
            }
        });
    }


    private void notifyDeleted(Set<ReadHistoryModel> deleteModels) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDeleted(deleteModels);
                }
            }
        });
    }

    /**
     * Runs on the worker thread and reports only the models whose row deletion returned true, in
     * the input set's iteration order. An empty input still produces an onDeleted call with an
     * empty set.
     */
    public void delete(Set<ReadHistoryModel> models) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<ReadHistoryModel> deleted = new LinkedHashSet<>();
                for (ReadHistoryModel model : models) {
                    if (ReadHistoryDbAdapter.getInstance().deleteByUniqueId(model.makeUniqueId())) {
                        deleted.add(model);
                    }
                }
                notifyDeleted(deleted);
            }
        });
    }

    /**
     * Runs on the caller's thread. When Device.getNetType() returns -1, it shows the network error
     * toast and sends no request.
     */
    public void fetchBookInfo(ReadHistoryModel model) {
        // 请求书信息，打开书籍
        if (Device.getNetType() == -1) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }
        // Example: bookId "123" gives URL_BOOK_INFO followed by "bid=123", which is then passed
        // through URL.appendURLParam.
        String url = URL.URL_BOOK_INFO + "bid=" + model.bookId;
        url = URL.appendURLParam(url);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object Param) {
                // Event 5 carries the response text in Param, which is then parsed. Event 0 shows
                // the network error toast, and every other event is ignored.
                switch (event) {
                    case 5: {
                        try {
                            executeButtonCommand((String) Param);
                        } catch (Exception e) {
                            APP.showToast(APP.getString(R.string.book_open_error));
                        }
                    }
                    break;
                    case 0: {
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                    }
                    break;
                    default: {
                        break;
                    }
                }
            }

        });
        httpChannel.getUrlString(url);
    }

    private void executeButtonCommand(String param) throws JSONException {
        JSONObject jsonRoot = new JSONObject(param);
        // A missing code yields -1 and is handled like any other non-zero code, so only code 0
        // reaches the command path.
        int code = jsonRoot.optInt("code", -1);
        if (code != 0) {
            APP.showToast(APP.getString(R.string.book_open_error));
        } else {
            JSONObject jsonBody = jsonRoot.getJSONObject("body");
            JSONArray jsonButtonInfos = jsonBody.getJSONArray("buttonInfo");
            // Only the first buttonInfo entry is used. getJSONObject throws on an empty array, and
            // the caller's catch handles that.
            JSONObject jsonButtonInfo = jsonButtonInfos.getJSONObject(0);
            JSONObject cmd = jsonButtonInfo.getJSONObject("cmd");
            if (cmd != null) {
                PluginRely.invokeJavascriptActionDoCommend(cmd.toString());
            }
        }
    }

    /**
     * Quitting the looper drops tasks still queued on the worker thread. Clearing the listener
     * stops results that were already posted to the main thread from reaching the caller.
     */
    public void release() {
        workThread.quit();
        listener = null;
    }

    /**
     * tabName goes through to onLoaded unchanged, so the listener can tell which tab a result
     * belongs to when several loads are queued.
     */
    public void loadHistory(final String tabName) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyLoaded(tabName, queryHistory(tabName));
            }
        });
    }

    /**
     * Runs on the worker thread, and each tab literal maps to exactly one database query.
     */
    private List<ReadHistoryModel> queryHistory(String name) {
        ReadHistoryDbAdapter dbAdapter = ReadHistoryDbAdapter.getInstance();
        // The account user name is read when the query runs, not when loadHistory was called.
        String uid = Account.getInstance().getUserName();
        // Tab names are compared by content, so an equal string built at runtime also matches;
        // any other name falls to the last branch.
        if ("漫画".equals(name)) {
            return dbAdapter.queryRange(uid, 28, 28);
        } else if ("听书".equals(name)) {
            return dbAdapter.getGroupedHistory(uid, 0, true);
        } else if ("阅读".equals(name)) {
            return dbAdapter.queryRange(uid, -1, 25);
        } else if ("短剧".equals(name)) {
            return dbAdapter.queryRange(uid, 31, 31);
        } else {
            return dbAdapter.queryRange(uid, -1, 28);
        }
    }
}
