/*
 * Finishes a login started by FeeJumpTask. After success, a non-batch order is queued again with
 * cpId 0, so no type 4 placeholder is added. Batch orders and failed logins cancel the order
 * through the helper.
 */
package com.dorvadex.ddRead.clubfee;

import com.torbedor.iReader.account.AccountHelper;

class LoginResultCallback implements AccountHelper.LoginCallback {
    final FeeJumpTask jumpTask;

    LoginResultCallback(FeeJumpTask jumpTask) {
        this.jumpTask = jumpTask;
    }

    @Override
    public void onLoginResult(boolean success) {
        if (success) {
            DownloadTask task = jumpTask.task;
            boolean batch = task.isBatch;
            //非批量请求登录后重新发起，批量请求取消
            if(!batch) {
                jumpTask.helper.requestOrders(task.index, task.bookId, task.idList, task.source,
                task.actionType, batch, 0, task.callback);
            } else {
                ClubFeeHelper.getInstance().cancelOrder(jumpTask.task.taskKey);
            }
        } else {
            ClubFeeHelper.getInstance().cancelOrder(jumpTask.task.taskKey);
        }
    }
}
