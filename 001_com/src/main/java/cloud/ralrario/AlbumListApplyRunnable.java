/*
 * Applies a fetched album page on the main thread. It replaces or extends the manager's albums and
 * updates the paging state. It then re-runs the current search through filterAlbums, or sorts
 * through sortAlbumsAsync, which in turn calls the listener's callback.
 */
package cloud.ralrario;

import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import java.util.List;

class AlbumListApplyRunnable implements Runnable {

    final AlbumHttpListener            listener;
    final List albums;

    AlbumListApplyRunnable(AlbumHttpListener listener, List albums) {
        this.listener = listener;
        this.albums = albums;
    }

    @Override
    public void run() {
        // This is set before the view check. A later sortAlbumsAsync on an empty list then reports
        // onAlbums(null, false) instead of onEmpty, even when no view was attached here.
        listener.manager.albumsFetched = true;
        if (listener.presenter != null && listener.presenter.getView() != null) {
            if (!listener.append) {
                listener.manager.albums = albums;
                listener.manager.pageIndex = 1;
            }
            else {
                // A page is appended only when both lists exist. pageIndex still advances for an
                // empty page: pageIndex 2 with zero new items becomes 3.
                if (listener.manager.albums != null && albums != null) {
                    listener.manager.albums.addAll(albums);
                    listener.manager.pageIndex++;
                }
            }
            // An empty page sets hasMore to false, and sortAlbumsAsync results later pass that
            // value to onAlbums.
            listener.manager.hasMore = albums != null && albums.size() > 0;
            // 如果当前是搜索的情况，重新进行模糊搜索
            if (listener.presenter.getView().isSearchShown()) {
                listener.manager.filterAlbums(CloudPresenter.keyword, listener.presenter, listener.presenter.getView().albumRequestId, listener.presenter.getView()
                        .getSortType());
            }
            else {
                if (listener.manager.albums != null && listener.manager.albums.size() > 0) {
                    listener.manager.sortAlbumsAsync(listener.presenter.getView().mSortType, listener.callback);
                }
                // 无在线数据
                else {
                    listener.callback.onAlbums(null, false);
                }
            }
        }
    }
}
