/*
 * Callback run after login: when the current user name equals the one LoginRunnable captured
 * before login, the weekly reward claim is retried; otherwise a toast is shown and the dialog
 * dismissed.
 */
package app.task;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

class AccountCheckRunnable implements Runnable {

    final LoginRunnable loginRunnable;

    AccountCheckRunnable(LoginRunnable loginRunnable) {
        this.loginRunnable = loginRunnable;
    }

    @Override
    public void run() {
        if (TextUtils.equals(loginRunnable.userName, PluginRely.getUserName())) {
            loginRunnable.listener.dialog.receiveReward(loginRunnable.listener.fromVideo);
        } else {
            PluginRely.showToast("请前往福利页查看任务并领取奖励吧");
            loginRunnable.listener.dialog.dismiss();
        }
    }
}
