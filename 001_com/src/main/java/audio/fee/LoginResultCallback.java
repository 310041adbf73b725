/*
 * Receives the login outcome for a LoginJumpTask. After a successful login, a non-batch task is
 * queued again with its original fields. A batch task, or a failed login, is cancelled through
 * ClubFeeHelper.onCancel.
 */
package audio.fee;

import com.torbedor.iReader.account.AccountHelper;

class LoginResultCallback implements AccountHelper.FinishCallback {

    final LoginJumpTask jumpTask;

    LoginResultCallback(LoginJumpTask loginJumpTask) {
        this.jumpTask = loginJumpTask;
    }

    public void onFinish(boolean isLogin) {
        if (isLogin) {
            if (!this.jumpTask.task.batch) {
                // type 0 skips the extra cache task that enqueueTaskFull adds for PLAY tasks.
                this.jumpTask.helper.enqueueTaskList(this.jumpTask.task.ownerId, this.jumpTask.task.bookId,
                        this.jumpTask.task.chapterIds, this.jumpTask.task.feeInfo, this.jumpTask.task.feeType, this
                                .jumpTask.task.batch, 0, this.jumpTask.task.listener);
                return;
            }
            ClubFeeHelper.getInstance().onCancel(this.jumpTask.task.key);
            return;
        }
        ClubFeeHelper.getInstance().onCancel(this.jumpTask.task.key);
    }
}
