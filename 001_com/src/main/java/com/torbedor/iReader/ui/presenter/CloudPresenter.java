/*
 * Loads and filters the three tabs of the cloud shelf fragment through a CloudBookManager: books
 * (tab 0), albums (tab 1) and reserved items (tab 2). Each book or album request stamps its
 * callback with an incremented request id kept on the view (bookRequestId or albumRequestId). The
 * view gets that id back with the result. Callbacks hold the presenter through a WeakReference and
 * drop results once the presenter or its view is gone. onViewCreated starts the first book sync
 * and album load, and onDestroy releases the manager.
 */
package com.torbedor.iReader.ui.presenter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import cloud.ralrario.CloudBookManager;

import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;

import java.lang.ref.WeakReference;
import java.util.List;

public class CloudPresenter extends FragmentPresenter<CloudFragment> {
    private CloudBookManager cloudRepository = new CloudBookManager();
    /**
     * Static and volatile, so the filter text is shared by every instance and seen across threads.
     * search sets it, loadTabData clears it, and refreshBook reuses it.
     */
    public static volatile String keyword;

    public CloudPresenter(CloudFragment mView) {
        super(mView);
    }

    public void downloadBook(CloudBookInfo cloudBook) {
        cloudRepository.checkAssetBookExist(this, cloudBook);
    }

    public void playAlbum(int reqType, int albumId) {
        Bundle bundle = new Bundle();
        bundle.putInt("reqType", reqType);
        bundle.putInt("albumId", albumId);
        bundle.putBoolean("isPlay", false);
        PluginRely.startActivityOrFragment(mView.getActivity(), "page://main/ClubPlayerActivity", bundle);
    }

    /**
     * 加载数据
     */
    public void loadBooks(boolean isFirst) {
        // A new callback per call lets each request carry its own id.
        CloudReserveCallback cloudReserveCallback = new CloudReserveCallback(this);
        // 每次请求使用递增的请求号
        cloudReserveCallback.requestId = ++getView().albumRequestId;
        cloudRepository.loadAlbums(this, cloudReserveCallback, isFirst);
    }


    public void loadReserveBooks() {
        CloudListCallback cloudListCallback = new CloudListCallback(this);
        // Same id scheme as loadBooks, but on the book counter; the result reaches the view
        // through onBookListLoaded.
        cloudListCallback.requestId = ++getView().bookRequestId;
        cloudRepository.syncCloudBooks(this, cloudListCallback);
    }

    public void cancelPendingRequests() {
        cloudRepository.loadReserve(this);
    }


    /**
     * 搜索
     */
    public void searchBooks(String keyWord) {
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyWord);
        PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
    }


    /**
     * 切换标签更新数据
     */
    public void loadTabData(final int tab, final int sortType) {
        // Returns before touching keyword when there is no view. Otherwise every tab switch clears
        // the filter text.
        if (getView() == null) return;
        keyword = "";
        // A tab whose data has not loaded yet does nothing. Other tab values skip these checks,
        // scroll and show loading, but match no case in the posted task.
        switch (tab) {
            case 0:
                if (cloudRepository.isSyncDone() == false) return;
                break;
            case 1:
                if (cloudRepository.isAlbumsFetched() == false) return;
                break;
            case 2:
                if (cloudRepository.isReserveLoaded() == false) return;
                break;
        }
        getView().scrollPageToTop(tab);
        // Posted to the view's handler so the loading state and the reload run after the scroll
        // call.
        getView().getHandler().post(new Runnable() {
            @Override
            public void run() {

                mView.showLoading(tab);
                switch (tab) {
                    case 0:
                        CloudListCallback cloudListCallback = new CloudListCallback(CloudPresenter.this);
                        cloudListCallback.requestId = ++getView().bookRequestId;
                        cloudRepository.loadBooksByType(sortType, cloudListCallback);
                        break;
                    case 1:
                        CloudReserveCallback cloudReserveCallback = new CloudReserveCallback(CloudPresenter.this);
                        cloudReserveCallback.requestId = ++getView().albumRequestId;
                        cloudRepository.sortAlbumsAsync(sortType, cloudReserveCallback);
                        break;
                    case 2:
                        // Reserve data is read straight from the manager rather than requested, so
                        // no request id is attached.
                        getView().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                getView().onReserveLoaded(cloudRepository.getReserveByType(sortType), cloudRepository.isReserveLoaded());
                            }
                        });
                        break;
                }

            }
        });


    }

    /**
     * A book opened from the list may have been bought while reading: the book list is filtered
     * again (same keyword and filter), so it shows the book's state from the store.
     */
    public void refreshBook(CloudBookInfo book) {
        // The book is only null-checked: the whole list is filtered again with the current keyword
        // and the view's filter state, under a new book request id.
        if (getView() == null || book == null || !cloudRepository.isSyncDone()) {
            return;
        }
        cloudRepository.filterBooks(keyword, this, ++getView().bookRequestId, getView().getFilterState());
    }

    public void reserveBook(CloudReserveBean.CloudReserveItem reserveBook) {
        cloudRepository.removeReserveBook(reserveBook);
    }

    /**
     * 过滤云书架书籍
     */
    public void search(String searchText) {
        // The keyword is stored even without a view. Each tab is filtered again only if its data
        // has already loaded, showing its loading state first and using its own counter.
        keyword = searchText;
        if (getView() != null) {
            if (cloudRepository.isSyncDone()) {
                getView().showLoading(0);
                cloudRepository.filterBooks(searchText, this, ++getView().bookRequestId, getView().getFilterState());
            }
            if (cloudRepository.isAlbumsFetched()) {
                getView().showLoading(1);
                cloudRepository.filterAlbums(searchText, this, ++getView().albumRequestId, getView().getSortType());
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        cloudRepository.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The book sync is issued first, then the album load with isFirst false.
        loadReserveBooks();
        loadBooks(false);
    }

    /**
     * Forwards every outcome to onBookListLoaded. A local result passes the cursor and guids, a
     * filter result passes a list with a null cursor, and a failure passes nulls with the success
     * flag false.
     */
    private static class CloudListCallback implements CloudBookManager.CloudBookCallback {
        private WeakReference<CloudPresenter> presenterRef;
        public int requestId;

        public CloudListCallback(CloudPresenter cloudPresenter) {
            presenterRef = new WeakReference<CloudPresenter>(cloudPresenter);
        }

        @Override
        public void onLocalResult(Cursor cursor, List<String> cloudGuids) {
            // Each method checks that the presenter and view are still alive before forwarding
            // anything.
            if (presenterRef == null || presenterRef.get() == null || presenterRef.get().getView() == null)
                return;
            presenterRef.get().getView().onBookListLoaded(cursor, cloudGuids, true, requestId);
        }

        @Override
        public void onFail() {
            if (presenterRef == null || presenterRef.get() == null || presenterRef.get().getView() == null)
                return;
            presenterRef.get().getView().onBookListLoaded(null, null, false, requestId);
        }

        @Override
        public void onSuccess(List<CloudBook> filterResult) {
            if (presenterRef == null || presenterRef.get() == null || presenterRef.get().getView() == null)
                return;
            presenterRef.get().getView().onBookListLoaded(null, filterResult, true, requestId);
        }
    }

    /**
     * Forwards album results to onShelfDataLoaded. onEmpty sends a null list with both flags
     * false, and onAlbums passes the list with isFirstAlbums.
     */
    private static class CloudReserveCallback implements CloudBookManager.AlbumListCallback {
        private WeakReference<CloudPresenter> presenterRef;
        public int requestId;

        public CloudReserveCallback(CloudPresenter presenter) {
            this.presenterRef = new WeakReference<CloudPresenter>(presenter);
        }

        @Override
        public void onEmpty() {
            if (presenterRef == null || presenterRef.get() == null || presenterRef.get().getView() == null)
                return;
            presenterRef.get().getView().onShelfDataLoaded(null, false, false, requestId);
        }

        @Override
        public void onAlbums(List<CloudBookInfo> albums, boolean isFirstAlbums) {
            if (presenterRef == null || presenterRef.get() == null || presenterRef.get().getView() == null)
                return;
            presenterRef.get().getView().onShelfDataLoaded(albums, true, isFirstAlbums, requestId);
        }
    }
}
