/*
 * Clears the app cache directory on a background CacheCleanTask and reports completion through
 * message 900 on the fragment's handler. At most one task runs at a time. The message handler
 * drops the finished task, sends message 4 app-wide and shows a success toast. openAppSettings
 * opens the system application settings screen.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Message;
import android.provider.Settings;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.setting.ui.CacheCleanTask;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;

public class ClearCachePresenter extends FragmentPresenter<ClearCacheFragment> {
    private CacheCleanTask cacheCleaner;

    public ClearCachePresenter(ClearCacheFragment mView) {
        super(mView);
        this.mView = mView;
    }

    public void clearCache() {
        // A non-null task means a clean is still running, so repeated calls are ignored until
        // message 900 clears the field.
        if (cacheCleaner == null) {
            cacheCleaner = new CacheCleanTask(getView().getHandler(), PATH.getCacheDir());
            cacheCleaner.start();
        }
    }

    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
        getView().startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean result = false;
        switch (message.what) {
            case 900: {
                // 清除缓存
                result = true;
                // Clearing the field lets a later clearCache start a new task.
                cacheCleaner = null;
                APP.sendEmptyMessage(4);
                APP.showToast(APP.getResources().getString(R.string.clean_cache_succ));
            }
            break;
        }
        return result ? true : super.handleMessage(message);
    }
}
