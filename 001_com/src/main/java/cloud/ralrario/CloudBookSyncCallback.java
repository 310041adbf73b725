package cloud.ralrario;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.BookListCallback;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import app.cloud.CloudBookDao;

import java.util.List;

class CloudBookSyncCallback implements BookListCallback<CloudBook> {

    final CloudPresenter presenter;
    final CloudBookManager manager;
    final CloudBookManager.CloudBookCallback callback;

    CloudBookSyncCallback(CloudBookManager manager, CloudPresenter presenter, CloudBookManager.CloudBookCallback callback) {
        this.manager = manager;
        this.presenter = presenter;
        this.callback = callback;
    }
    @Override
    public void onSuccess(int count, List<CloudBook> list, int totalBookCount, int totalPartsCount) {
        // canSync is restored first in both outcomes, so a new sync can start even if the saving
        // below throws.
        manager.canSync = true;
        if (list != null && list.size() > 0) {
            CloudBookDao.getInstance().saveBooks(list);
            // The book dir is recorded only after books were saved. The next syncCloudBooks with
            // the same dir then asks CloudBookDatabase for its latest update time.
            SPHelper.getInstance().setString("key_last_sync_cloud_path", PATH.getBookDir());
        }
        final int unsynced = CloudBookDao.getInstance().getUnsyncedCount();
        manager.mainHandler.post(new SyncSuccessRunnable(this, unsynced));
    }
    @Override
    public void onError(String reason) {
        manager.canSync = true;
        final int unsynced = CloudBookDao.getInstance().getUnsyncedCount();
        manager.mainHandler.post(new SyncErrorRunnable(this, unsynced));
    }

}
