/*
 * Shows the set-password form and hands each submitted password to a LoginSetpwdPresenter.
 * newInstance packs pcodeSid and isForgetPwd into the fragment's arguments. onAttach creates the
 * presenter before onCreateView wires the form's submit listener, and that listener calls the
 * presenter. The toolbar back arrow also goes to the presenter.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.Login.ui.LoginViewSetPwd;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginSetpwdPresenter;

public class LoginSetpwdFragment extends BaseFragment<LoginSetpwdPresenter> {
    /**
     * The values go into an arguments Bundle through setArguments so that the framework restores
     * them when it recreates the fragment, which a constructor parameter would not survive.
     */
    public static LoginSetpwdFragment newInstance(String pcodeSid, boolean isForgetPwd) {
        LoginSetpwdFragment fragment = new LoginSetpwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pcodeSid", pcodeSid);
        bundle.putBoolean("isForgetPwd", isForgetPwd);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("设置密码");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter is created here, before onCreateView runs, so mPresenter is already set by
        // the time the submit listener or the navigation click can call it.
        setPresenter(new LoginSetpwdPresenter(this));
    }

    @Override
    protected int onCreateAnimation(boolean open) {
        // Opening returns a style resource, while closing returns an anim resource; the base class
        // decides how each id is applied.
        if (open) {
            return R.style.pushBottomInAnimation;
        } else {
            return R.anim.options_panel_exit;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with a null parent, so layout params declared on its root element
        // are not resolved against any container.
        View v = inflater.inflate(R.layout.account_main_setpwd, null);
        LoginViewSetPwd mPasswordLayout = v.findViewById(R.id.setpwd);
        mPasswordLayout.setSubmitListener(passwordListener);

        // The show event is reported with the value 1 each time the view is created, so recreating
        // the view reports it again.
        LoginManager.reportChangePwdShow(1);
        return v;
    }

    @Override
    public void onNavigationClick(View v) {
        mPresenter.goBack();
    }

    /**
     * The listener is assigned at construction, so it is non-null when onCreateView passes it on;
     * it forwards the password unchanged and does no checks of its own.
     */
    private LoginViewSetPwd.PasswordSubmitListener passwordListener = new LoginViewSetPwd.PasswordSubmitListener() {
        @Override
        public void onPasswordSubmit(String pwd) {
            mPresenter.submitPassword(pwd);
        }
    };

    @Override
    protected String getFragmentTitle() {
        return "设置密码";
    }

    @Override
    protected String getFragmentScreenName() {
        return "设置密码";
    }

    @Override
    protected boolean enableGesture() {
        // Returning false turns off the base fragment's gesture handling for this screen.
        return false;
    }
}
