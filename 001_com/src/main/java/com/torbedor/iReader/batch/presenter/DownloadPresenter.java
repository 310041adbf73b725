/*
 * Presents a download manager screen with a list of running downloads and a list of finished ones,
 * in either cartoon or voice mode. onCreate reads reqType and title, falling back to the query of
 * a "url" argument, and creates a matching pair of downloading and downloaded models. onResume
 * resumes the downloading model and reloads both lists, onPause and onDestroy forward to the
 * downloading model, and saved state carries the downloaded list and its storage text. Status
 * changes from the downloading listener and from Handler messages both go through refreshItem,
 * which updates the row and the pause/start button on the UI thread. Deletes go through a
 * confirmation dialog and a progress flag, and messages 201 and 202 run and finish a
 * CartoonDeleteTask.
 */
package com.torbedor.iReader.batch.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.batch.adapter.DownloadTab;
import com.torbedor.iReader.batch.model.CartoonDownloadedModel;
import com.torbedor.iReader.batch.model.CartoonDownloadingModel;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.DownloadedModel;
import com.torbedor.iReader.batch.model.DownloadingModel;
import com.torbedor.iReader.batch.model.VoiceDownloadedModel;
import com.torbedor.iReader.batch.model.VoiceDownloadingModel;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.batch.ui.DownloadFragment;
import com.torbedor.iReader.cartoon.CartoonDeleteTask;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;
import java.util.List;

import tracking.BookActionTracker;

public class DownloadPresenter<T extends DownloadData> extends FragmentPresenter<DownloadFragment> {
    public static final String TAG = DownloadPresenter.class.getSimpleName();
    /**
     * Throttle clock for handleDownloadResult. A status-1 result within 1000 ms of the last
     * accepted one is dropped, while every other status passes and resets the clock; for example,
     * with one accepted at t=5000, a status-1 result at 5600 is dropped and one at 6100 passes.
     */
    private long lastUpdateTime = 0;
    private static final int MIN_REFRESH_INTERVAL = 1000;
    private DownloadingModel downloadingModel;
    private DownloadedModel downloadedModel;
    private int reqType;
    private String title;
    /**
     * Storage text from the last non-empty downloaded list. It is saved under "storagespace" and
     * restored in onActivityCreated.
     */
    private String storageSpace;
    /**
     * When true, openDetail builds the detail fragment but does not start it.
     */
    private boolean paused;
    /**
     * The delete task started for message 201; the progress dialog's cancel listener cancels
     * whatever task this field holds at that moment.
     */
    private CartoonDeleteTask currentTask;

    public DownloadPresenter(DownloadFragment fragment) {
        super(fragment);
    }

    /**
     * Ignores a null result or one without download info. It passes isCartoon as true, so statuses
     * 1 and 4 take the cartoon branches in refreshItem.
     */
    private void handleDownloadResult(CartoonDownloadResult downloadResult) {
        if (downloadResult != null && downloadResult.mDOWNLOAD_INFO != null) {
            if (System.currentTimeMillis() - lastUpdateTime < MIN_REFRESH_INTERVAL && downloadResult.mDOWNLOAD_INFO.downloadStatus == 1) { //正在下载的两次更新间隔必须大于1
                return;
            }
            // The clock moves only for accepted results, so dropped updates do not push the window
            // forward.
            lastUpdateTime = System.currentTimeMillis();
            refreshItem(downloadResult.mCartoonId, downloadResult.mPaintId, downloadResult.mDOWNLOAD_INFO.downloadStatus, true);
        }
    }

    /**
     * Handles loads and deletes of finished downloads. Each callback is skipped when the view is
     * detached, and storageSpace is updated only when the loaded list is non-empty.
     */
    private DownloadedModel.IDownloadListener<T> downloadedListener = new DownloadedModel.IDownloadListener<T>() {
        @Override
        public void onLoadBookList(List<T> list, String space) {
            if (!isViewAttached()) {
                return;
            }
            if (!list.isEmpty()) {
                storageSpace = space;
                getView().showDownloadedList(list, space);
            } else {
                getView().showDownloadedEmpty();
            }
        }

        @Override
        public void onLoadBookListFailed(Exception e) {
            if (!isViewAttached()) {
                return;
            }

            LOG.D(TAG, "onLoadBookListFailed " + e.getMessage());
        }

        @Override
        public void deleteSuccessful() {
            if (!isViewAttached()) {
                return;
            }
            // Reloads the finished list so deleted books vanish, then hides the delete progress
            // that the confirm dialogs turned on.
            downloadedModel.loadBookList();
            getView().setDeleteProgressShown(false);
        }

        @Override
        public void deleteFailed() {
            if (!isViewAttached()) {
                return;
            }
            getView().setDeleteProgressShown(false);
        }
    };

    private DownloadingModel.IDownloadingListener<T> downloadingListener = new DownloadingModel.IDownloadingListener<T>() {
        @Override
        public void onLoadDownloadingList(List<T> list, int unreadCount) {
            if (!isViewAttached()) {
                return;
            }
            LOG.D(TAG, "onLoadDownloadingList " + list.size());
            if (!list.isEmpty()) {
                getView().showDownloadingList(list);
            } else {
                getView().showDownloadingEmpty();
            }
            // The button state is refreshed after every successful load, including an empty one.
            getView().updatePauseOrStartButton(downloadingModel.isNoRunningTasks());
        }

        @Override
        public void onLoadIngListFailed() {
            if (!isViewAttached()) {
                return;
            }

            LOG.D(TAG, "onLoadIngListFailed ");
        }

        @Override
        public void updateItem(int downloadId, int cartoonId, int downloadStatus) {
            // The model's first argument becomes the id string and its second becomes the paint id
            // in refreshItem, with isCartoon set to false.
            updateItemStatus(downloadId, cartoonId, downloadStatus);
        }

        @Override
        public void onAllFilesDeleted() {
            showEmptyState();
        }
    };

    private void showEmptyState() {
        if (!isViewAttached()) {
            return;
        }
        getView().showDownloadingEmpty();
    }

    /**
     * Turns the int id into the string key that refreshItem and the view use, and marks the update
     * as not cartoon.
     */
    private void updateItemStatus(final int cartoonId, final int paintId, final int downloadStatus) {
        refreshItem(String.valueOf(cartoonId), paintId, downloadStatus, false);
    }

    private void refreshItem(final String cartoonId, final int paintId, final int downloadStatus, final boolean isCartoon) {
        if (!isViewAttached()) {
            return;
        }
        // The view must be attached both when posting and again when the runnable runs on the UI
        // thread, because the fragment can detach in between.
        getView().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }

                // The row is always updated first, with 0 as its last argument; the status then
                // decides the button state.
                getView().updateDownloadingItem(cartoonId, paintId, downloadStatus, 0);
                // Statuses -2 and 3 set the button to false. Statuses -1, 0 and 2 set it to true
                // only when no tasks are running, and status 1 sets it to false only for cartoon
                // results. Status 4 does the further work below, and any other status updates only
                // the row.
                switch (downloadStatus) {
                    case -2:
                    case 3:
                        getView().updatePauseOrStartButton(false);
                        break;
                    case -1:
                    case 0:
                    case 2:
                        if (downloadingModel.isNoRunningTasks()) {
                            getView().updatePauseOrStartButton(true);
                        }
                        break;
                    case 1:
                        if (isCartoon) {
                            getView().updatePauseOrStartButton(false);
                        }
                        break;
                    case 4:
                        if (downloadingModel.isNoRunningTasks()) {
                            getView().updatePauseOrStartButton(true);
                        }
                        // When no unfinished task is left, the downloading list shows its empty
                        // state, and the cartoon model also writes its empty task list to file.
                        if (downloadingModel.getNoneFinishTaskCount() == 0) {
                            getView().showDownloadingEmpty();
                            if (downloadingModel instanceof CartoonDownloadingModel) {
                                ((CartoonDownloadingModel) downloadingModel).saveEmptyTaskListToFile();
                            }
                        }
                        // Status 4 refreshes the finished list for this id. The casts rely on
                        // downloadedModel having the matching type, which onCreate guarantees by
                        // pairing cartoon models with reqType 28 and voice models otherwise.
                        if (isCartoon) {
                            CartoonDownloadedModel cartoonDownloadedModel = (CartoonDownloadedModel) downloadedModel;
                            cartoonDownloadedModel.updateTimeStamp(cartoonId);
                            cartoonDownloadedModel.loadBookList(cartoonId, paintId);
                        } else {
                            VoiceDownloadedModel voiceDownloadedModel = (VoiceDownloadedModel) downloadedModel;
                            voiceDownloadedModel.loadBookList(cartoonId, paintId, reqType);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reloads both lists; onResume calls it each time the screen comes back.
     */
    private void loadData() {
        downloadedModel.loadBookList();
        downloadingModel.loadDownloadingList();
    }

    /**
     * After clearing, the empty state is shown only when the backing manager has no work left. For
     * voice that means BatchDownloaderManager reports no unfinished task, and for cartoon it means
     * CartoonDownloadManager's task list is null or empty.
     */
    public void clearRunningTasks() {
        downloadingModel.clearAllRunningTasks();
        if (downloadingModel instanceof VoiceDownloadingModel) {
            if (BatchDownloaderManager.instance().getNoneFinishTaskCount() == 0) {
                showEmptyState();
            }
        } else if (downloadingModel instanceof CartoonDownloadingModel && (CartoonDownloadManager.getInstance().getTaskList() == null || CartoonDownloadManager.getInstance().getTaskList().isEmpty())) {
            showEmptyState();
        }
    }

    public void confirmDelete(final DownloadData book) {
        if (book == null) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        // Button ID 12 closes the dialog without action, and ID 11 shows the delete progress and
        // deletes the book. Any other ID does nothing.
        APP.showDialog(APP.getString(R.string.ask_tital), APP.getString(R.string.download_delete_items), R.array.alert_btn_delete, new IDefaultFooterListener() {
            @Override
            public void onEvent(int ID, Object tag) {
                if (ID == 12) {
                    return;
                }
                if (ID == 11) {
                    getView().setDeleteProgressShown(true);
                    downloadedModel.deleteBook(book);
                }
            }
        }, null);
    }

    public void confirmDeleteChecked(List<DownloadData> books) {
        if (books == null) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        // Only books whose checked status equals 1 are collected; for example, statuses 1, 0 and 1
        // delete two books. If none are checked, no dialog appears. The final copy fixes the
        // selection as it was when this method was called.
        final List<DownloadData> checked = new ArrayList<DownloadData>();
        for (DownloadData book : books) {
            if (book.getCheckedStatus() == 1) {
                checked.add(book);
            }
        }
        if (checked.isEmpty()) {
            return;
        }

        APP.showDialog(APP.getString(R.string.ask_tital), APP.getString(R.string.download_delete_items), R.array.alert_btn_delete, new IDefaultFooterListener() {
            @Override
            public void onEvent(int ID, Object tag) {
                if (ID == 12) {
                    return;
                }
                if (ID == 11) {
                    getView().setDeleteProgressShown(true);
                    downloadedModel.deleteBookList(checked);
                }
            }
        }, null);
    }

    public DownloadTab getAdapter() {
        return getView().getDownloadingTab();
    }

    /**
     * The argument keys "id", "reqType" and "title" are the ones DownloadDetailPresenter.onCreate
     * reads. Tracking happens before the attachment check, so it is recorded even if nothing
     * opens.
     */
    public void openDetail(String bookId, String bookTitle, int type, boolean skipTrack) {
        if (!skipTrack) {
            BookActionTracker.trackDetail(type, bookId, bookTitle);
        }

        DownloadDetailFragment fragment = new DownloadDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", bookId);
        bundle.putInt("reqType", type);
        bundle.putString("title", bookTitle);
        fragment.setArguments(bundle);

        if (!isViewAttached()) {
            return;
        }
        if (!paused) {
            getView().getCoverFragmentManager().startFragment(fragment);
        }
    }

    /**
     * Uses the same empty-state check as clearRunningTasks after the model drops this download.
     */
    public void clearDownload(DownloadData data) {
        downloadingModel.onClearDownload(data);

        if (downloadingModel instanceof VoiceDownloadingModel) {
            if (BatchDownloaderManager.instance().getNoneFinishTaskCount() == 0) {
                showEmptyState();
            }
        } else if (downloadingModel instanceof CartoonDownloadingModel && (CartoonDownloadManager.getInstance().getTaskList() == null || CartoonDownloadManager.getInstance().getTaskList().isEmpty())) {
            showEmptyState();
        }
    }

    public void toggleTask(DownloadData data) {
        if (data == null) {
            return;
        }

        // Statuses -2, 1 and 3 stop the download, and -1, 0 and 2 restart it. Status 8 calls
        // loadFee, and other statuses are ignored.
        switch (data.downloadStatus) {
            case -2:
                downloadingModel.stopDownload(data);
                break;
            case -1:
            case 0:
                downloadingModel.restartDownload(data);
                break;
            case 1:
                downloadingModel.stopDownload(data);
                break;
            case 2:
                downloadingModel.restartDownload(data);
                break;
            case 3:
                downloadingModel.stopDownload(data);
                break;
            case 8:
                downloadingModel.loadFee(data);
                break;
        }
    }

    public void pauseAll() {
        downloadingModel.onPauseAllTasks();
    }

    public void startAll() {
        downloadingModel.onStartAllTasks();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setDownloadCount(int count) {
        if (!isViewAttached()) {
            return;
        }
        getView().setDownloadedCount(count);
    }

    public void setEditable(boolean isChecked) {
        if (!isViewAttached()) {
            return;
        }
        getView().setDownloadedChecked(isChecked);
    }

    public int getReqType() {
        return reqType;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        // Codes 910003 and 910004 report success or failure to the download manager before
        // refreshing the row. Codes 910005 to 910007 only refresh, and 204 cancels the task named
        // by the string in obj and arg1. Codes not handled here go to the superclass.
        switch (msg.what) {
            case 910003:
                CartoonDownloadResult result1 = (CartoonDownloadResult) msg.obj;
                CartoonDownloadManager.getInstance().onDownloadSuccess(result1);
                handleDownloadResult(result1);
                result = true;
                break;
            case 910004:
                CartoonDownloadResult result2 = (CartoonDownloadResult) msg.obj;
                CartoonDownloadManager.getInstance().onDownloadFail(result2);
                handleDownloadResult(result2);
                result = true;
                break;
            case 910005:
            case 910006:
            case 910007:
                CartoonDownloadResult result3 = (CartoonDownloadResult) msg.obj;
                handleDownloadResult(result3);
                result = true;
                break;
            case 204:
                CartoonDownloadManager.getInstance().cancelTask((String) msg.obj, msg.arg1);
                result = true;
                break;
            case 201:
                // Code 201 swaps the inline delete progress for a cancelable app-wide progress
                // dialog. obj must be a Bundle holding a serializable "list" of paint ids and a
                // "cartoonId" string.
                if (isViewAttached() && getView() != null) {
                    getView().setDeleteProgressShown(false);
                }
                APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.ProgressCancelListener() {

                    @Override
                    public void onCancel(Object extArg) {
                        if (currentTask != null) {
                            currentTask.cancel();
                        }
                    }
                }, null);
                Bundle deleteArgs = (Bundle) msg.obj;
                ArrayList paintIdList = (ArrayList) deleteArgs.getSerializable("list");
                String cartoonId1 = deleteArgs.getString("cartoonId");
                // Replaces currentTask before starting it, so a later cancel reaches this newest
                // task.
                currentTask = new CartoonDeleteTask(cartoonId1, paintIdList);
                currentTask.start();
                result = true;
                break;
            // Code 202 hides the delete progress and reloads the finished list; the null check
            // covers a message arriving before onCreate.
            case 202:
                if (isViewAttached() && getView() != null) {
                    getView().setDeleteProgressShown(false);
                }
                if (downloadedModel != null) {
                    downloadedModel.loadBookList();
                }
                result = true;
                break;
            // Acts only in cartoon mode. It refreshes the button, and if the manager is not
            // running but still has tasks while the network type is neither -1 nor 3, it posts a
            // reload of the tasks onto the manager.
            case 910026:
                if (downloadingModel instanceof CartoonDownloadingModel) {
                    getView().updatePauseOrStartButton(downloadingModel.isNoRunningTasks());
                    if (!CartoonDownloadManager.isRunning && CartoonDownloadManager.getInstance().getTaskList().size() > 0) {
                        int network = Device.getNetworkType();
                        if (network != -1 && network != 3) {
                            CartoonDownloadManager.getInstance().postTask(new Runnable() {
                                @Override
                                public void run() {
                                    CartoonDownloadManager.getInstance().reloadTasks();
                                }
                            });
                        }
                    }
                }
                result = true;
                break;
        }

        if (!result) {
            return super.handleMessage(msg);
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only on recreation. It shows the restored list at once and then loads a fresh copy;
        // downloadedModel already exists because onCreate runs first.
        if (savedInstanceState != null) {
            storageSpace = savedInstanceState.getString("storagespace");
            List<T> list = downloadedModel.restoreData(savedInstanceState);
            if (list != null && !list.isEmpty()) {
                getView().showDownloadedList(list, storageSpace);
            } else {
                getView().showDownloadedEmpty();
            }
            downloadedModel.loadBookList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Title falls back to the URL's "name" when empty, and reqType falls back to the URL's
        // "reqType" only when the arguments gave 0. A non-numeric reqType makes parseInt throw.
        if (getView() != null && getView().getArguments() != null) {
            reqType = getView().getArguments().getInt("reqType");
            title = getView().getArguments().getString("title");

            String url = getView().getArguments().getString("url");
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (TextUtils.isEmpty(title)) {
                    title = uri.getQueryParameter("name");
                }

                if (reqType == 0) {
                    String reqTypeParam = uri.getQueryParameter("reqType");
                    if (!StringUtil.isEmpty(reqTypeParam)) {
                        reqType = Integer.parseInt(reqTypeParam);
                    }
                }
            }
        }

        // reqType 28 creates both cartoon models, and anything else creates both voice models. The
        // instanceof checks and casts elsewhere depend on this pairing.
        if (28 == reqType) {
            downloadedModel = new CartoonDownloadedModel(downloadedListener);
            downloadingModel = new CartoonDownloadingModel(downloadingListener);
        } else {
            downloadedModel = new VoiceDownloadedModel(downloadedListener);
            downloadingModel = new VoiceDownloadingModel(downloadingListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadingModel.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        downloadingModel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the downloading model before reloading, so the reload runs against the resumed
        // model.
        downloadingModel.onResume();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model writes its list into the bundle, and storageSpace is stored beside it for
        // onActivityCreated to read back.
        downloadedModel.onSaveInstanceState(outState);
        outState.putString("storagespace", storageSpace);
    }
}
