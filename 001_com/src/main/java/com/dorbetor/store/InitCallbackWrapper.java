/*
 * Wraps an optional init callback and forwards success or failure to it on the main thread through
 * BaseUtils.runInMainThread; when the callback is null, both notify methods do nothing.
 */
package com.dorbetor.store;

import com.ubixnow.core.api.UMNInitCallBack;
import com.ubixnow.utils.BaseUtils;

public class InitCallbackWrapper {

    public UMNInitCallBack callback;

    public InitCallbackWrapper(UMNInitCallBack callback) {
        this.callback = callback;
    }

    public synchronized void notifySuccess() {
        if (callback != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSucc();
                }
            });
        }
    }

    /**
     * The Runnable captures code and msg and passes them unchanged to onFail.
     */
    public synchronized void notifyFailure(int code, String msg) {
        if (callback != null) {
            BaseUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(code, msg);
                }
            });
        }
    }
}
