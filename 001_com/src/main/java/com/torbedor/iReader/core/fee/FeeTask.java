/*
 * Base of a fee action: a subclass fills itself from JSON in initFormJson and then runs in exec,
 * and mFeePurpose can hold the order or recharge constant. Cancelling its SMS progress dialog
 * closes the dialog, drops queued message 606 and sends 603.
 */
package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ProgressDialogHelper;

import org.json.JSONObject;

public abstract class FeeTask {
    public static final int FEE_PURPOSE_ORDER = 1;
    public static final int FEE_PURPOSE_RECHARGE = 2;

    public int mFeePurpose;

    public abstract void exec();

    public abstract boolean initFormJson(JSONObject json);

    public void showSMSProgressDialog(String text) {
        APP.showProgressDialog(text, new APP.CancelListener() {
            @Override
            public void onCancel(Object object) {
                ProgressDialogHelper.cancel();
                APP.removeMessage(606);
                APP.sendEmptyMessage(603);
            }
        }, null);
    }
}
