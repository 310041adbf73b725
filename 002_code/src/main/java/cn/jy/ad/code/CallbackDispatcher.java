package cn.jy.ad.code;

import java.util.List;

/**
 * A Runnable so onSuccess can be run on the main thread; the list is passed as given.
 */
public final class CallbackDispatcher implements Runnable {
    private final ApiCallTask task;
    private final List<AdItem2> ads;

    public CallbackDispatcher(ApiCallTask task, List<AdItem2> ads) {
        this.task = task;
        this.ads = ads;
    }

    @Override
    public void run() {
        task.listener.onSuccess(ads);
    }
}
