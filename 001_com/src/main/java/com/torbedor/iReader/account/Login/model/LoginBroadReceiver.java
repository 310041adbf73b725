/*
 * Turns a login-result broadcast into a call on a LoginReceiverListener by reading two boolean
 * extras from the intent. The finish-animation extra decides which of the two callbacks runs, and
 * abortBroadcastImp detaches the listener.
 */
package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.idea.ActionObservable;

public class LoginBroadReceiver extends ActionObservable.ActionReceiver {

    /**
     * 登录完成通知
     */
    public static final String ACTION_LOGIN_FINISH = "MSG_NOTIFIY_LOGIN_FINISH";

    /**
     * 修改密码成功通知 */
    public static final String ACTION_CHANGE_PWD_SUCCESS = "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS";
    /**
     * Keys that onReceive reads from the intent; senders must put boolean values under these
     * names.
     */
    public static final String EXTRA_LOGIN_SUCCESS = "loginSuccess";
    public static final String EXTRA_NEED_FINISH_ANIMATION = "needFinishAnimation";
    private LoginReceiverListener listener;

    public LoginBroadReceiver(LoginReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, either passed as null to the constructor or cleared by
        // abortBroadcastImp, the broadcast is ignored.
        if(listener!=null){
            // Both extras default to false when absent, so an intent carrying neither one calls
            // onLoginNotify(false).
            boolean loginSuccess = intent.getBooleanExtra(EXTRA_LOGIN_SUCCESS, false);
            boolean needFinishAnimation = intent.getBooleanExtra(EXTRA_NEED_FINISH_ANIMATION, false);
            if (needFinishAnimation) {
                listener.onFinish(loginSuccess);
            } else {
                listener.onLoginNotify(loginSuccess);
            }
        }

    }

    /**
     * Stops handing broadcasts to the listener: later ones are dropped, as with no listener.
     */
    public void abortBroadcastImp() {
        listener = null;
    }

    public interface LoginReceiverListener {
        /**
         * 需要 finish 动画时的登录结果回调
         */
        void onFinish(boolean loginSuccess);

        /**
         * 不需要 finish 动画时的登录结果回调
         */
        void onLoginNotify(boolean loginSuccess);
    }
}
