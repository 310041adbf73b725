/*
 * Provides a password login form with an account field, a password field, a submit button and a
 * forgot-password button. Each input gets a hint, an input type and a length cap at construction.
 * Both text watchers call updateSubmitState, so the submit button's enabled state is recomputed
 * after every edit. Submit passes the current field text with LoginMethod.TorbedorId to the
 * LoginSubmitListener, and the forget button calls the ForgetListener. Both listeners are injected
 * after construction; clicks before then are only tracked.
 */
package com.dorvadex.LangYRead.account.Login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvadex.LangYRead.account.Login.model.LoginTracker;
import com.dorvadex.LangYRead.account.LoginMethod;
import com.dorvadex.ddRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.DeleteEditText;

/**
 * 自定义密码登录View
 */
public class LoginViewPassword extends LinearLayout {


    /**
     * The account field accepts plain text, at most 16 characters.
     */
    private DeleteEditText accountInput;
    /**
     * The password field is masked and holds at most 18 characters.
     */
    private DeleteEditText passwordInput;
    private TextView forgetButton;
    private TextView submitButton;

    private LoginSubmitListener loginListener;
    private ForgetListener forgetListener;

    public LoginViewPassword(Context context) {
        super(context);
        initView(context);
    }

    public LoginViewPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.account_login_pwd, this);

        accountInput = findViewById(R.id.account_block_phonenum_login_name);
        accountInput.setHintText("手机号 / 账号");
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
        accountInput.setMaxLength(16);

        passwordInput = findViewById(R.id.account_block_phonenum_login_password);
        passwordInput.setHintText("密码");
        // The password variation flag makes the field mask what is typed.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setMaxLength(18);

        forgetButton = findViewById(R.id.account_block_phonenum_login_forget);
        submitButton = findViewById(R.id.account_block_phonenum_login_submit);

        // updateSubmitState is never called in initView, so the submit button keeps its
        // layout-defined enabled state until the first text change.
        accountInput.addTextWatcher(accountWatcher);
        passwordInput.addTextWatcher(passwordWatcher);

        forgetButton.setOnClickListener(forgetClickListener);
        submitButton.setOnClickListener(submitClickListener);
    }

    public void setForgetListener(ForgetListener listener) {
        forgetListener = listener;
    }

    public void setLoginListener(LoginSubmitListener listener) {
        loginListener = listener;
    }

    /**
     * @param account 账号
     */
    public void fillAccount(String account){
        // For a non-empty account, such as "reader01", the field is filled and the cursor set at
        // 8. The password is then cleared and takes focus. Both setText calls also fire the
        // watchers, which refreshes the submit state.
        if(!StringUtil.isEmpty(account)) {
            accountInput.setText(account);
            accountInput.setSelection(account.length());//光标置于账号末尾
            passwordInput.setText("");
            passwordInput.requestFocus();//获取焦点
        }else{
            // For a null or empty account, both fields are cleared and focus goes to the account
            // field.
            accountInput.setText("");
            accountInput.requestFocus();
            passwordInput.setText("");
        }
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitState();
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitState();
        }
    };

    private View.OnClickListener forgetClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // Tracking runs before the listener check, so the click is recorded even when no
            // ForgetListener is set.
            LoginTracker.trackForgetClick();
            if(forgetListener != null){
                forgetListener.onForgetClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The "1" is passed to tracking as given. The submit always reports the TorbedorId
            // method, with both fields' current text.
            LoginTracker.trackLoginClick("1");
            // Both values are read as they stand at click time; no validation runs here beyond the
            // button's enabled state.
            if(loginListener != null){
                loginListener.onLoginSubmit(LoginMethod.TorbedorId,
                        accountInput.getInputText().toString(),
                        passwordInput.getInputText().toString());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Submit is enabled only when both the account check and the password check return true.
     */
    private void updateSubmitState() {
        boolean accountValid = isAccountValid();
        boolean passwordValid = isPasswordValid();
        submitButton.setEnabled(accountValid && passwordValid);
    }

    private boolean isAccountValid() {
        String accountStr = accountInput.getInputText().toString();
        return !TextUtils.isEmpty(accountStr) || accountStr.length() >= 6;
    }

    private boolean isPasswordValid() {
        String passwordStr = passwordInput.getInputText().toString();
        return !TextUtils.isEmpty(passwordStr) || passwordStr.length() >= 6;
    }
}
