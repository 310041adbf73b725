/*
 * Base activity for settings screens that closes with a slide-right transition and handles two
 * handler messages. Message 128 removes pending messages with what 3, hides the progress dialog,
 * refreshes the adapter and calls onSettingUpdated. Message 131 hides the dialog and shows the
 * network error toast. Anything else goes to ActivityBase.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

public abstract class AbsActivitySetting extends ActivityBase implements View.OnClickListener, APP.DialogCancelListener {

    protected BaseAdapter adapter;

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(AbsActivitySetting.this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        switch (msg.what) {
            case 128:
                getHandler().removeMessages(3);
                hideProgressDialog();
                // adapter must be assigned by the subclass before message 128 arrives.
                adapter.notifyDataSetChanged();
                onSettingUpdated();
                ret = true;
                break;
            case 131:
                hideProgressDialog();
                APP.showToast(R.string.tip_internet_error);
                ret = true;
                break;
        }
        return ret || super.handleMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
    }

    protected abstract void onSettingUpdated();

}
