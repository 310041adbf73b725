/*
 * Presenter for the local book list, which runs in one of two modes chosen in onCreate from the
 * fragment's arguments: plain local browsing, or Wi-Fi send mode. In Wi-Fi mode it sets up the
 * shared WifiSendManager with the server URL, logs a show event and registers WifiSendReceiver for
 * six actions. onViewCreated then asks the manager which extensions to list, and onDestroy
 * unregisters the receiver and releases the manager. Outside Wi-Fi mode, books are loaded with the
 * text-book extensions and the manager is never touched. The sort index is stored under a separate
 * preference key for each mode, and the receiver reads the resumed and serverExited flags when it
 * reacts to broadcasts.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import app.bookfile.ExtensionFileFilter;
import wifisend.WifiSendManager;

import java.util.ArrayList;
import java.util.List;

public class WifiSendBookPresenter extends FragmentPresenter<LocalBookFragment> {
    /**
     * False unless the arguments set it; it decides the mode and the preference key, and whether
     * wifiSendManager and sendReceiver are assigned at all.
     */
    private boolean fromWifi;
    private String serverUrl;
    private WifiSendManager wifiSendManager;
    private WifiSendReceiver sendReceiver;
    /**
     * Kept in step with onResume and onPause so that ACTION_CLOSE can choose between an animated
     * and a non-animated finish.
     */
    private boolean resumed;
    /**
     * Set by ACTION_WIFI_SERVER_EXIT and never cleared here; once it is set, later last-fail
     * messages are not shown.
     */
    private boolean serverExited;

    public WifiSendBookPresenter(LocalBookFragment localBookFragment) {
        super(localBookFragment);
    }

    public boolean isFromWifi() {
        return fromWifi;
    }

    /**
     * Writes to "fileSortTypeIndexWifi" in Wi-Fi mode and to "fileSortTypeIndex" otherwise, the
     * same keys getSortTypeIndex reads.
     */
    public void setSortTypeIndex(int sortType) {
        if (this.fromWifi) {
            SPHelper.getInstance().setInt("fileSortTypeIndexWifi", sortType);
        } else {
            SPHelper.getInstance().setInt("fileSortTypeIndex", sortType);
        }
    }

    /**
     * The broadcast reaches every receiver registered for ACTION_CLOSE, including this presenter's
     * own receiver, which then finishes the fragment.
     */
    public void sendCloseAction() {
        ActionManager.sendBroadcast(new Intent(WifiSendReceiver.ACTION_CLOSE));
    }

    /**
     * The click event is logged only for user-started uploads, but the upload runs either way. The
     * manager is used without checking fromWifi, so callers must be in Wi-Fi mode.
     */
    public void uploadFiles(ArrayList<FileIndexItem> arrayList, boolean userAction) {
        if (userAction) {
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("page_type", "directory");
            arrayMap.put("page_name", "文件目录");
            arrayMap.put("cli_res_type", "upload");
            BEvent.clickEvent(arrayMap, true, null);
        }
        this.wifiSendManager.upload(arrayList, userAction);
    }

    public void openUploadList() {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "directory");
        arrayMap.put("page_name", "文件目录");
        arrayMap.put("cli_res_type", "upload_list");
        BEvent.clickEvent(arrayMap, true, null);
        // The target page is found by the simple class name of WifiSendlistFragment.
        PageRouter.open(getView().getActivity(),
                PageRouter.makePagePath(WifiSendlistFragment.class.getSimpleName()), null);
    }

    /**
     * Does nothing outside Wi-Fi mode. When the refresh succeeds, RefreshCallback tells the view
     * to redraw its adapters.
     */
    public void syncFileList(List<FileIndexItem> list) {
        if (this.fromWifi) {
            this.wifiSendManager.setFileList(list);
            this.wifiSendManager.refresh(new RefreshCallback());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getView().getArguments();
        // With no arguments, fromWifi stays false and serverUrl stays null, so the presenter runs
        // in local mode.
        if (arguments != null) {
            this.fromWifi = arguments.getBoolean("IS_FROM_WIFISENDBOOK");
            this.serverUrl = arguments.getString("WIFI_SERVER_URL");
        }
        if (this.fromWifi) {
            this.wifiSendManager = WifiSendManager.getInstance();
            // The server URL is set before start, so the manager already has it when it starts.
            this.wifiSendManager.setServerUrl(this.serverUrl);
            this.wifiSendManager.start(new RefreshCallback());
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("page_type", "directory");
            arrayMap.put("page_name", "文件目录");
            arrayMap.put("cli_res_type", "show");
            BEvent.showEvent(arrayMap, true, null);
            this.sendReceiver = new WifiSendReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiSendReceiver.ACTION_WIFI_SENDING);
            intentFilter.addAction(WifiSendReceiver.ACTION_WIFI_SENDING_DATACHANGED);
            intentFilter.addAction(WifiSendReceiver.ACTION_WIFI_SENDING_LAST_FAIL);
            intentFilter.addAction(WifiSendReceiver.ACTION_WIFI_SERVER_EXIT);
            intentFilter.addAction(WifiSendReceiver.ACTION_CLOSE);
            intentFilter.addAction(WifiSendReceiver.ACTION_WIFI_SENDING_DUMPEPUB);
            intentFilter.setPriority(0);
            // Registered with priority 0, and only in Wi-Fi mode, which is why onDestroy checks
            // the same flag before unregistering.
            ActionManager.registerBroadcastReceiver(this.sendReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.fromWifi) {
            ActionManager.unregisterBroadcastReceiver(this.sendReceiver);
            // The receiver is unregistered first, so that no broadcast reaches the view while the
            // manager shuts down.
            this.wifiSendManager.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (this.fromWifi) {
            // In Wi-Fi mode the list waits for the extensions the manager fetches, and
            // loadLocalBooks is called from UploadListCallback.
            this.wifiSendManager.fetchUploadTypes(new UploadListCallback());
        } else {
            mView.loadLocalBooks(ExtensionFileFilter.TEXT_BOOK_EXTENSIONS);
        }
    }

    public int getSortTypeIndex(int defaultIndex) {
        if (this.fromWifi) {
            // For example, if nothing has been stored under "fileSortTypeIndexWifi", Wi-Fi mode
            // returns defaultIndex as it was passed.
            return SPHelper.getInstance().getInt("fileSortTypeIndexWifi", defaultIndex);
        }
        return SPHelper.getInstance().getInt("fileSortTypeIndex", defaultIndex);
    }

    public void launchSearch(String keyword) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("pos", "loadbk");
        BEvent.event("search", arrayMap);
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyword);
        // Logs a search event with pos "loadbk", then starts the search plugin with the keyword in
        // the bundle under "keyWord" and the argument 3.
        PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
    }

    /**
     * Failures are ignored; on success, passing null asks the view to redraw its adapters without
     * supplying a new list.
     */
    private class RefreshCallback implements WifiSendManager.WifiSendCallback<Void> {
        @Override
        public void onFail(int code, String message) {
        }

        @Override
        public void onSuccess(Void result) {
            if (WifiSendBookPresenter.this.isViewAttached()) {
                WifiSendBookPresenter.this.getView().notifyAdaptersChanged(null);
            }
        }
    }

    private class UploadListCallback implements WifiSendManager.WifiSendCallback<List<String>> {
        @Override
        public void onSuccess(List<String> list) {
            if (WifiSendBookPresenter.this.isViewAttached()) {
                // Copies the list into an array. For example, ["txt", "epub"] gives an array of
                // length 2, which becomes the filter for loadLocalBooks.
                String[] extensions = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    extensions[i] = list.get(i);
                }
                WifiSendBookPresenter.this.getView().loadLocalBooks(extensions);
            }
        }

        @Override
        public void onFail(int code, String message) {
            if (WifiSendBookPresenter.this.isViewAttached()) {
                // If the list of types cannot be fetched, the upload-failed dialog is shown
                // instead of a book list.
                WifiSendBookPresenter.this.getView().showSyncDialog(WifiSendBookPresenter.this.getView().getResources().getString(R.string.wifi_client_upload_fail_content));
            }
        }
    }

    /**
     * Handles the Wi-Fi send broadcasts registered in onCreate. Each case returns right away, so
     * at most one branch runs for each intent.
     */
    private class WifiSendReceiver extends ActionObservable.ActionReceiver {
        public static final String ACTION_CLOSE = "ACTION_CLOSE";
        public static final String ACTION_WIFI_SENDING = "ACTION_WIFI_SENDING";
        public static final String ACTION_WIFI_SENDING_DATACHANGED = "ACTION_WIFI_SENDING_DATACHANGED";
        public static final String ACTION_WIFI_SENDING_DUMPEPUB = "ACTION_WIFI_SENDING_DUMPEPUB";
        public static final String ACTION_WIFI_SENDING_LAST_FAIL = "ACTION_WIFI_SENDING_LAST_FAIL";
        public static final String ACTION_WIFI_SERVER_EXIT = "ACTION_WIFI_SERVER_EXIT";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the view has detached are dropped, because every branch
            // uses getView.
            if (!WifiSendBookPresenter.this.isViewAttached()) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case ACTION_CLOSE:
                    // An animated finish is used only while the fragment is resumed; otherwise it
                    // closes without animation.
                    if (WifiSendBookPresenter.this.resumed) {
                        WifiSendBookPresenter.this.getView().finish();
                    } else {
                        WifiSendBookPresenter.this.getView().finishWithoutAnimation();
                    }
                    return;
                case ACTION_WIFI_SENDING_LAST_FAIL:
                    if (WifiSendBookPresenter.this.serverExited) {
                        return;
                    }
                    WifiSendBookPresenter.this.getView().showSyncDialog(intent.getExtras().getString("msg"));
                    return;
                case ACTION_WIFI_SENDING_DUMPEPUB: {
                    String string = WifiSendBookPresenter.this.getView().getResources().getString(R.string.wifi_client_send_dump_epub);
                    Bundle extras = intent.getExtras();
                    // Both lists are read from the extras as serializable values and passed
                    // unchanged to the cancel-send dialog.
                    ArrayList sendList = (ArrayList) extras.getSerializable("list");
                    ArrayList dumpList = (ArrayList) extras.getSerializable("dumpList");
                    WifiSendBookPresenter.this.getView().showCancelSendDialog(string, sendList, dumpList);
                    return;
                }
                case ACTION_WIFI_SENDING: {
                    // A missing extra counts as 0, so an intent without extras reports 0 of 0 with
                    // no errors.
                    int intExtra = intent.getIntExtra("current", 0);
                    int intExtra2 = intent.getIntExtra("total", 0);
                    int intExtra3 = intent.getIntExtra("error", 0);
                    WifiSendBookPresenter.this.getView().updateSendProgress(intExtra, intExtra2, intExtra3);
                    return;
                }
                case ACTION_WIFI_SERVER_EXIT: {
                    // The flag is set before the dialog is shown, so any last-fail broadcast that
                    // follows is ignored and the exit dialog is the one that stays on screen.
                    WifiSendBookPresenter.this.serverExited = true;
                    String string2 = WifiSendBookPresenter.this.getView().getResources().getString(R.string.wifi_client_server_exit);
                    WifiSendBookPresenter.this.getView().showSyncDialog(string2);
                    return;
                }
                case ACTION_WIFI_SENDING_DATACHANGED:
                    // Unlike RefreshCallback, this passes the broadcast's new list to the view.
                    WifiSendBookPresenter.this.getView().notifyAdaptersChanged((List) intent.getExtras().getSerializable("list"));
                    return;
                default:
                    return;
            }
        }
    }
}
