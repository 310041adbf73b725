/*
 * Presenter for a forgot-password fragment: it drives a LoginManager to request verification codes
 * and to log in, and turns the manager's callbacks into fragment actions such as showing progress,
 * updating the countdown, showing messages, finishing with a result or opening another login
 * fragment. The constructor registers this presenter as the manager's countdown, loading and
 * result view, and registers a broadcast receiver for two login actions; onDestroy unregisters
 * that receiver. Phone numbers whose code request fails with error 30023 are remembered, and later
 * logins for those numbers are forced to LoginType.Phone.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

public class ForgetPwdPresenter extends FragmentPresenter<LoginForgetpwdFragment> implements LoginManager.CountdownView, LoginManager.LoadingView, LoginManager.LoginResultView, LoginBroadReceiver.LoginReceiverListener {
    private String phoneNumber;
    /**
     * Created with the fragment's activity; each callback it makes reaches this presenter through
     * the three setters below.
     */
    private final LoginManager loginModel;
    private LoginBroadReceiver loginReceiver;
    /**
     * Created lazily on the first 30023 error; holds each phone number at most once and is read
     * only by loginWithType.
     */
    private ArrayList<String> unregisteredPhones;

    public ForgetPwdPresenter(LoginForgetpwdFragment loginForgetpwdFragment) {
        super(loginForgetpwdFragment);
        this.loginModel = new LoginManager(loginForgetpwdFragment.getActivity());
        this.loginModel.setCountdownView(this);
        this.loginModel.setLoadingView(this);
        this.loginModel.setResultView(this);
        // The receiver is registered here and unregistered only in onDestroy, so its lifetime
        // matches the presenter's.
        this.loginReceiver = new LoginBroadReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
        intentFilter.addAction("MSG_NOTIFIY_CHANGE_PWD_SUCCESSS");
        intentFilter.setPriority(2);
        ActionManager.registerBroadcastReceiver(this.loginReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(this.loginReceiver);
    }

    @Override
    public void hideLoading() {
        if (isViewAttached()) {
            getView().hideProgressDialog();
        }
    }

    /**
     * Returns the phone held by the model to the caller with result code 1 and closes the
     * fragment; the success flag is not read.
     */
    @Override
    public void onFinish(boolean success) {
        if (isViewAttached()) {
            Intent intent = new Intent();
            intent.putExtra("phone", this.loginModel.getPhone());
            getView().setResult(1, intent);
            getView().finish();
        }
    }

    public void goBack() {
        getView().getActivity().onBackPressed();
    }

    @Override
    public void onLoginError(int code, String message, String extra) {
        // Only code 30055 is acted on, by opening LoginFragment with the hosting activity's intent
        // extras; other codes are ignored here.
        if (code == 30055) {
            getView().getCoverFragmentManager().startFragment(LoginFragment.newInstance(getView().getActivity().getIntent().getExtras()));
        }
    }

    @Override
    public void onLoginSuccess(boolean success) {
        if (isViewAttached()) {
            getView().getCoverFragmentManager().finishFragment(getView());
        }
    }

    /**
     * Same result as onFinish, but the fragment closes without its exit animation.
     */
    @Override
    public void onLoginNotify(boolean success) {
        if (isViewAttached()) {
            Intent intent = new Intent();
            intent.putExtra("phone", this.loginModel.getPhone());
            getView().setResult(1, intent);
            getView().finishWithoutAnimation();
        }
    }

    @Override
    public void showLoading(String message) {
        if (isViewAttached()) {
            getView().showProgressDialog(message);
        }
    }

    @Override
    public void onNeedBind(boolean needBind) {
        // Opens the set-password fragment with the model's current token, and only when binding is
        // needed.
        if (needBind && isViewAttached()) {
            getView().getCoverFragmentManager().startFragment(LoginSetpwdFragment.newInstance(this.loginModel.getToken(), true));
        }
    }

    @Override
    public void showMessage(String message) {
        if (isViewAttached()) {
            getView().showPcodeMessage(message);
        }
    }

    /**
     * The number is stored after the request so that onCountdownError can resend the code to it.
     */
    public void requestVerifyCode(String phone, int type, String flag) {
        this.loginModel.setMode(1);
        this.loginModel.sendVerifyCode(phone, type, flag);
        this.phoneNumber = phone;
    }

    @Override
    public void updateCountdown(boolean enabled, boolean counting, String text) {
        if (isViewAttached()) {
            getView().setInputState(enabled, counting, text);
        }
    }

    /**
     * If a number was recorded after a 30023 error, the requested type is replaced. For example, a
     * call with any other type for such a number is sent as LoginType.Phone.
     */
    public void loginWithType(LoginType loginType, String phone, String code) {
        this.loginModel.setMode(1);
        ArrayList<String> arrayList = this.unregisteredPhones;
        if (arrayList != null && arrayList.contains(phone)) {
            loginType = LoginType.Phone;
        }
        this.loginModel.loginByType(loginType, phone, code, "", "");
    }

    @Override
    public void onCountdownBegin() {
    }

    @Override
    public void onCountdownError(int code) {
        if (!isViewAttached()) {
            return;
        }
        // On 30023 the number is recorded and a dialog is shown, and the countdown is not reset.
        if (code == 30023) {
            if (this.unregisteredPhones == null) {
                this.unregisteredPhones = new ArrayList<>();
            }
            if (!this.unregisteredPhones.contains(this.phoneNumber)) {
                this.unregisteredPhones.add(this.phoneNumber);
            }
            // If the host is not an ActivityBase, no dialog appears, but the number stays
            // recorded.
            if (getView().getActivity() instanceof ActivityBase) {
                ((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventType, Object data) {
                        // Event type 11 from the dialog resends the code to the stored number with
                        // type 0 and flag "1".
                        if ((eventType == 11 ? 1 : 0) != 0) {
                            ForgetPwdPresenter.this.loginModel.sendVerifyCode(ForgetPwdPresenter.this.phoneNumber, 0, "1");
                        }
                    }
                }, null);
                // The dialog is requested through the activity's handler, using message code 3103
                // and the two strings as its title and tip.
                Message message = new Message();
                String[] dialogTexts = {APP.getString(R.string.phone_number_not_register), APP.getString(R.string.phone_number_not_register_tip)};
                message.what = 3103;
                message.arg1 = R.array.alert_btn_d;
                message.arg2 = 0;
                message.obj = dialogTexts;
                ((ActivityBase) getView().getActivity()).getHandler().sendMessage(message);
                return;
            }
            return;
        }
        // Any error code other than 30023 resets the countdown in the view.
        getView().resetCountdown();
    }
}
