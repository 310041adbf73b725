package cloud.ralrario;

import android.text.TextUtils;

import com.torbedor.iReader.DB.CommonDbAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

class SyncSuccessRunnable implements Runnable {

    final CloudBookSyncCallback sync;
    final int unsynced;

    SyncSuccessRunnable(CloudBookSyncCallback sync, int unsynced) {
        this.sync = sync;
        this.unsynced = unsynced;
    }

    @Override
    public void run() {
        sync.manager.syncDone = true;
        if (sync.presenter != null && sync.presenter.getView() != null) {
            // 搜索中时按关键词重新筛选
            if (sync.presenter.getView().isSearchShown()) {
                sync.manager.filterBooks(CloudPresenter.keyword, sync.presenter, sync.presenter.getView().bookRequestId, sync.presenter.getView()
                        .getFilterState());
            }
            else if (unsynced == 0) {
                sync.callback.onLocalResult(null, null);
            }
            else {
                sync.manager.loadBooksByType(sync.presenter.getView().getFilterState(), sync.callback);
            }
            // The tip shows only while a view exists, when shouldShowResumeTip allows it and a
            // non-empty text is stored. Inserting the event makes the next check within its window
            // return false.
            if (sync.manager.shouldShowResumeTip()) {
                String tip = SPHelper.getInstance().getString("cloud_resume_tip", null);
                if (!TextUtils.isEmpty(tip)) {
                    PluginRely.showToast(tip);
                    CommonDbAdapter.getInstance().insertEvent("cloud_resume_tip");
                }
            }
        }

    }

}
