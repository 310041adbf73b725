/*
 * Drives the set-password screen that follows a code-verified login or a forgotten-password reset.
 * The constructor ties a LoginManager to the fragment's activity, hands it the "pcodeSid" token,
 * and registers this presenter as a receiver for the two finish actions. submitPassword passes the
 * password to the model, whose result comes back in onLoginSuccess; that method waits out a delay
 * and then sends an ordered broadcast. The broadcast returns through the registered receiver to
 * onFinish or onLoginNotify, which close the fragment with or without animation. The receiver
 * registered in the constructor stays active until onDestroy unregisters it.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class LoginSetpwdPresenter extends FragmentPresenter<LoginSetpwdFragment> implements LoginManager.LoadingView,
        LoginManager.LoginResultView, LoginBroadReceiver.LoginReceiverListener {
    private final LoginManager loginModel;
    private LoginBroadReceiver receiver;
    /**
     * Read once from the fragment arguments; it picks the broadcast action and decides whether a
     * finish delay is computed at all.
     */
    private boolean isForgetPwd;
    /**
     * Stays 0 in the forgot-password flow, because only the login flow assigns it.
     */
    private int loginDelay;

    public LoginSetpwdPresenter(LoginSetpwdFragment view) {
        super(view);
        loginModel = new LoginManager(view.getActivity());
        loginModel.setLoadingView(this);
        loginModel.setResultView(this);
        // The token goes to the model at construction, so it is already set before any
        // submitPassword call.
        loginModel.setToken(getView().getArguments().getString("pcodeSid"));
        isForgetPwd = getView().getArguments().getBoolean("isForgetPwd");
        receiver = new LoginBroadReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
        intentFilter.addAction("MSG_NOTIFIY_CHANGE_PWD_SUCCESSS");
        // Filter priority orders this receiver among others when the ordered broadcast is
        // delivered.
        intentFilter.setPriority(1);
        // Must be matched by the unregister call in onDestroy.
        ActionManager.registerBroadcastReceiver(receiver, intentFilter);
    }

    public void goBack() {
        if (!isViewAttached()) {
            return;
        }
        getView().getActivity().onBackPressed();
    }

    public void submitPassword(final String pwd) {
        loginModel.changePwdWithToken(pwd, isForgetPwd);
    }

    @Override
    public void onLoginSuccess(final boolean loginSuccess) {
        if (!isViewAttached()) {
            return;
        }
        getView().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isForgetPwd) {
                    // In the forgot-password flow this is skipped, so loginDelay is 0, the
                    // broadcast is posted with no wait and needFinishAnimation is true.
                    loginDelay = AccountHelper.getLoginFinishDelay(loginSuccess);
                }
                // Checked again because the view may detach between posting and running.
                if (isViewAttached()) {
                    getView().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                Intent intent = new Intent();
                                intent.setAction(!isForgetPwd ? "MSG_NOTIFIY_LOGIN_FINISH" : "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS");
                                intent.putExtra("loginSuccess", loginSuccess);
                                // True only when no delay was applied, for example in every
                                // forgot-password run.
                                intent.putExtra("needFinishAnimation", loginDelay == 0);
                                ActionManager.sendOrderedBroadcast(intent);
                            }
                        }
                    }, loginDelay);
                }
            }
        });
        // Runs at once on the calling thread, without waiting for the posted broadcast.
        if (loginSuccess && !isForgetPwd) {
            LoginManager.reportChangePwdSuccess(1);
        }
    }

    @Override
    public void onLoginError(int errorCode, String phone, String errMsg) {

    }

    @Override
    public void onNeedBind(boolean isBinded) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(receiver);
    }

    @Override
    public void onFinish(boolean success) {
        if (!isViewAttached()) {
            return;
        }
        // Closes the fragment with its finish animation.
        getView().getCoverFragmentManager().finishFragmentWithAnimation((BaseFragment) getView());
    }

    @Override
    public void hideLoading() {
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgressDialog();
    }

    @Override
    public void showLoading(String message) {
        if (!isViewAttached()) {
            return;
        }
        getView().showProgressDialog(message);
    }

    @Override
    public void onLoginNotify(boolean success) {
        if (!isViewAttached()) {
            return;
        }
        // Closes the fragment without the animation used in onFinish.
        getView().getCoverFragmentManager().finishFragment((BaseFragment) getView());
    }
}
