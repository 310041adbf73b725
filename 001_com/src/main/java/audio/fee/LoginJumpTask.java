/*
 * Runs on the main thread when a fee query needs the user to log in. Inactive tasks are dropped. A
 * task that is free to play is cancelled, and its login jump is saved in the helper's
 * pendingBundle for restoreFromBundle. Otherwise playback pauses and the login screen opens, and
 * LoginResultCallback handles the outcome.
 */
package audio.fee;

import android.os.Bundle;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.media.VoicePlayer;

class LoginJumpTask implements Runnable {

    final ClubFeeHelper helper;
    final FeeTask task;
    final Bundle bundle;

    LoginJumpTask(ClubFeeHelper clubFeeHelper, FeeTask feeTask, Bundle bundle) {
        this.helper = clubFeeHelper;
        this.task = feeTask;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        if (!this.helper.isTaskActive(task)) {
            this.helper.takeTask(this.task.key);
            // An abandoned cache task clears all pending cache tasks.
            if (task.feeType == FeeTask.TYPE_CACHE) {
                this.helper.removeCacheTasks();
            }
            return;
        }
        if (helper.isFreeToPlay( task)) {
            // If the login or fee screen is already showing, nothing is saved or cancelled and the
            // task stays pending.
            if (!(APP.getCurrActivity() instanceof LoginActivity) && !(APP.getCurrActivity() instanceof ActivityFee)) {
                this.helper.pendingBundle = new Bundle();
                this.helper.pendingBundle.putString("function", "jumpLogin");
                this.helper.pendingBundle.putString("key", this.task.key);
                this.helper.pendingBundle.putBoolean("needPlayerReusme", this.task
                        .feeType == FeeTask.TYPE_PLAY_EIGHTH);
                this.helper.pendingBundle.putInt("chapterId", this.task
                        .getFirstChapterId());
                this.helper.pendingTask = this.task;
                ClubFeeHelper.getInstance().onCancel(this.task.key);

            }
            return;
        }
        PluginRely.showToast(R.string.str_voice_need_pay);
        VoicePlayer.getInstance().showGuideAndPause(4, true);
        // The bundle is passed to the login screen as it is; it is null when this runs from
        // restoreFromBundle.
        AccountHelper.startLogin(APP.getCurrActivity(), this.bundle, 0, new LoginResultCallback(this));
    }
}
