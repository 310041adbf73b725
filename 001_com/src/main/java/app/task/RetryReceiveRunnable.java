/*
 * Retries the weekly reward claim through the listener's dialog, keeping its original video flag;
 * passed to bindAlipay.
 */
package app.task;

/**
 * 重试领取周阅读任务
 */
class RetryReceiveRunnable implements Runnable {

    final ReceiveHttpListener listener;

    RetryReceiveRunnable(ReceiveHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog.receiveReward(listener.fromVideo);
    }
}
