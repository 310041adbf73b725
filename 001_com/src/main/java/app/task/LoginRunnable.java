/*
 * Starts the host login flow on the given activity, passing an AccountCheckRunnable that carries
 * this runnable's listener and pre-login user name for the after-login check.
 */
package app.task;

import android.app.Activity;

import com.torbedor.iReader.plugin.PluginRely;

class LoginRunnable implements Runnable {
    final ReceiveHttpListener listener;
    final Activity activity;
    final String userName;

    LoginRunnable(ReceiveHttpListener listener, Activity activity, String userName) {
        this.listener = listener;
        this.activity = activity;
        this.userName = userName;
    }

    @Override
    public void run() {
        PluginRely.login(activity, new AccountCheckRunnable(this));
    }
}
