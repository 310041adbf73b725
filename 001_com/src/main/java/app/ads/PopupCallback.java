/*
 * Receives the result of the reward report that RetainUsersManager.showPopup starts. In both
 * handled outcomes the progress dialog is hidden first. A success posts ShowPopupRunnable to the
 * main handler, which reads these fields to show the card. A failure records the exit popup as
 * shown and sends a new FAILED bundle to the caller's callback.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.read.ui.RewardCardView;

class PopupCallback implements Callback {
    final RetainUsersManager manager;
    final Activity activity;
    final RewardCardView rewardCard;
    final int type;
    final Callback callback;

    PopupCallback(RetainUsersManager manager, Activity activity, RewardCardView rewardCard, int type, Callback callback) {
        this.manager = manager;
        this.activity = activity;
        this.rewardCard = rewardCard;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onReply(Bundle out, Object... arg) {
        // A null bundle, or an action other than success or failure, is ignored.
        if (out != null) {
            int action = out.getInt(RetainUsersManager.KEY_ACTION);
            if (action == RetainUsersManager.ACTION_SUCCESS) {
                APP.hideProgressDialog();
                IreaderApplication.getInstance().getMainHandler().post(new ShowPopupRunnable(this));
            } else if (action == RetainUsersManager.ACTION_FAILED) {
                APP.hideProgressDialog();
                manager.markExitShown(type);
                Bundle out2 = new Bundle();
                out2.putInt(RetainUsersManager.KEY_ACTION, RetainUsersManager.ACTION_FAILED);
                callback.onReply(out2);
            }
        }
    }
}
