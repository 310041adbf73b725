package cloud.ralrario;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.tools.Util;

class SyncErrorRunnable implements Runnable {

    final CloudBookSyncCallback sync;
    final int unsynced;

    SyncErrorRunnable(CloudBookSyncCallback sync,
            int unsynced) {
        this.sync = sync;
        this.unsynced = unsynced;
    }

    @Override
    public void run() {
        sync.manager.syncDone = false;
        if (sync.callback != null) {
            // A count of 0 or below calls onFail and, when the network type is not -1, records a
            // show event with status "unload" for the book page.
            if (unsynced < 1) {
                sync.callback.onFail();
                int netType = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
                if (netType != -1) {
                    EventMapData data = new EventMapData();
                    data.page_type = "my_book";
                    data.page_name = "我的书籍";
                    data.page_key = "";
                    data.cli_res_type = "show";
                    SimpleArrayMap<String, String> ext = new ArrayMap<String, String>();
                    ext.put("status", "unload");
                    data.ext = ext;
                    Util.showEvent(data);
                }
            }
            else if (sync.presenter != null && sync.presenter.getView() != null) {
                sync.manager.loadBooksByType(sync.presenter.getView().getFilterState(), sync.callback);
            }
        }
    }
}
