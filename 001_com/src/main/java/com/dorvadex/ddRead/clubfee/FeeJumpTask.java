/*
 * Runs on the main thread after postLoginJump. It drops orders that are no longer satisfied, and
 * starts login when the order matches the playing chapter. Otherwise it parks the jump in the
 * helper so resumePendingJump can replay it.
 */
package com.dorvadex.ddRead.clubfee;

import android.os.Bundle;

import com.dorvadex.ddRead.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.media.PlayerController;

class FeeJumpTask implements Runnable {
    final ClubFeeHelper helper;
    final DownloadTask task;
    final Bundle bundle;

    FeeJumpTask(ClubFeeHelper ctx, DownloadTask key, Bundle pendingBundle) {
        this.helper = ctx;
        this.task = key;
        this.bundle = pendingBundle;
    }

    @Override
    public void run() {
        if (!helper.isOrderSatisfied(this.task)) {
            helper.takeOrder(this.task.taskKey);
            // A type 4 order also clears every other queued type 4 order.
            if (this.task.actionType == 4) {
                helper.removeStaleOrders();
            }
            return;
        }

        //请求与正在播放的章节一致时提示购买并登录
        if (!helper.shouldRequestOrder(this.task)) {
            PluginRely.showToast(R.string.str_voice_need_pay);
            PlayerController.getInstance().changeState(4, true);
            // LoginResultCallback enqueues the order again or cancels it, depending on the login
            // result.
            AccountHelper.startLogin(APP.getCurrActivity(), bundle, 0, new LoginResultCallback(this));
            return;
        }

        // When the login or fee screen is already showing, the order stays queued untouched.
        if (APP.getCurrActivity() instanceof LoginActivity) {
            return;
        }
        if (APP.getCurrActivity() instanceof ActivityFee) {
            return;
        }

        // Parked as "jumpLogin" so that resumePendingJump calls postLoginJump. The order is
        // cancelled here and later restored from pendingJumpOrder.
        helper.pendingBundle = new Bundle();
        helper.pendingBundle.putString("function", "jumpLogin");
        helper.pendingBundle.putString("key", this.task.taskKey);
        helper.pendingBundle.putBoolean("needPlayerReusme", this.task.actionType == 8);
        helper.pendingBundle.putInt("chapterId", this.task.getFirstId());
        helper.pendingJumpOrder = this.task;
        ClubFeeHelper.getInstance().cancelOrder(this.task.taskKey);
    }
}
