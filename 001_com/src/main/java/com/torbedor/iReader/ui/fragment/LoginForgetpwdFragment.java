/*
 * Password-reset screen built on the phone-code login view. Code requests and the submit action go
 * to ForgetPwdPresenter. The presenter answers through showPcodeMessage, resetCountdown and
 * setInputState, which drive the view's code countdown and auto-submit. The presenter is created
 * in onAttach, so it exists before the view and its listeners can fire.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Login.ui.CodeRequestListener;
import com.torbedor.iReader.account.Login.ui.LoginCallback;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ForgetPwdPresenter;

public class LoginForgetpwdFragment extends BaseFragment<ForgetPwdPresenter> {
    private LoginViewPcode loginView;
    private View rootView;

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.forget_pwd_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.forget_pwd_title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new presenter is set on every attach; the listeners below read mPresenter only when
        // they fire, so they always use the current one.
        setPresenter(new ForgetPwdPresenter(this));
    }

    @Override
    protected int onCreateAnimation(boolean enter) {
        // Entering uses a style resource and leaving uses an animation resource.
        if (enter) {
            return R.style.pushBottomInAnimation;
        } else {
            return R.anim.options_panel_exit;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout's root parameters from a container are not
        // applied; this is the lint warning suppressed above.
        rootView = inflater.inflate(R.layout.account_forgetpwd, null);

        loginView = (LoginViewPcode) rootView.findViewById(R.id.login_view);
        loginView.setLoginCallback(submitListener);
        loginView.setCodeRequester(pcodeListener);
        loginView.setLoginButtonText("提交");
        loginView.hideAgreement();
        return rootView;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.forget_pwd_title);
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    private LoginCallback submitListener = new LoginCallback() {
        @Override
        public void onLogin(LoginType loginType, String username, String pcode) {
            // The login type reported by the view is ignored; submission is always sent as
            // LoginType.Forget.
            mPresenter.loginWithType(LoginType.Forget, username, pcode);
        }
    };

    private CodeRequestListener pcodeListener = new CodeRequestListener() {
        @Override
        public void onCodeRequest(String phone, int areaCode) {
            // The phone and area code are forwarded with a fixed third argument of "1".
            mPresenter.requestVerifyCode(phone, areaCode, "1");
        }
    };

    @Override
    public void onNavigationClick(View v) {
        mPresenter.goBack();
    }

    /**
     * The received value is placed in the password field, the code countdown is stopped, and a
     * submit is started without waiting for the user.
     */
    public void showPcodeMessage(String skey) {
        loginView.setPassword(skey);
        loginView.setGetCodeCountdown(false, true, "");
        loginView.submitLogin();
    }

    public void resetCountdown() {
        // Resets the get-code button, passing 0.
        loginView.resetGetCodeButton(0);
    }

    public void setInputState(boolean enable, boolean start, String phone) {
        loginView.setGetCodeCountdown(enable, start, phone);
    }
}
