/*
 * A login form that takes a phone number or account name and a password. Each field has its own
 * TextWatcher, and both call updateSubmitState, which enables the submit view only when
 * isPhoneValid and isPasswordValid both pass. A submit click reports a click event through
 * LoginManager, then passes both texts to the LoginCallback. The forget-password link reports its
 * own event and calls the ActionListener. setAccount fills or clears the fields and moves focus to
 * the field the user should fill next.
 */
package com.torbedor.iReader.account.Login.ui;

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

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.DeleteEditText;

/**
 * 使用手机号或账号密码登陆
 */
public class LoginViewPassword extends LinearLayout {

    private DeleteEditText phoneInput;
    private DeleteEditText passwordInput;
    private TextView forgetPasswordView;
    private TextView submitView;

    private ActionListener forgetPasswordListener;
    private LoginCallback passwordLoginListener;

    public LoginViewPassword(Context context) {
        super(context);
        initView(context);
    }

    public LoginViewPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Gives true for any non-empty text and false for empty text; for example, "a" passes and ""
     * fails.
     */
    private boolean isPhoneValid() {
        String phonenum = phoneInput.getInputText().toString();

        return !TextUtils.isEmpty(phonenum) || phonenum.length() >= 6;
    }

    /**
     * Follows the same rule as isPhoneValid, applied to the password field.
     */
    private boolean isPasswordValid() {
        String password = passwordInput.getInputText().toString();

        return !TextUtils.isEmpty(password) || password.length() >= 6;
    }

    /**
     * Runs after each edit in either field, so the enabled state always covers both fields
     * together. Until the first edit, the layout's initial state applies.
     */
    private void updateSubmitState() {
        boolean phoneValid = isPhoneValid();
        boolean passwordValid = isPasswordValid();

        submitView.setEnabled(phoneValid && passwordValid);
    }

    private void initView(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.account_login_pwd, this);

        phoneInput = (DeleteEditText) findViewById(R.id.account_block_phonenum_login_name);
        phoneInput.setHintText("手机号 / 账号");
        phoneInput.setInputTypeValue(1);
        // The account field allows up to 16 characters, and the password field below allows up to
        // 18.
        phoneInput.setMaxLength(16);
        passwordInput = (DeleteEditText) findViewById(R.id.account_block_phonenum_login_password);
        passwordInput.setHintText("密码");
        // The password class and variation flags are combined so the field masks what the user
        // types.
        passwordInput.setInputTypeValue(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordInput.setMaxLength(18);
        forgetPasswordView = (TextView) findViewById(R.id.account_block_phonenum_login_forget);
        submitView = (TextView) findViewById(R.id.account_block_phonenum_login_submit);

        phoneInput.addInputWatcher(phoneTextWatcher);
        passwordInput.addInputWatcher(passwordTextWatcher);
        forgetPasswordView.setOnClickListener(forgetClickListener);
        submitView.setOnClickListener(submitClickListener);
    }

    private TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };

    private TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };

    private OnClickListener forgetClickListener = new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // The event is reported on every click, before the listener check, even when no
            // listener is set.
            LoginManager.reportGetPasswordClick();
            if (forgetPasswordListener != null) {
                forgetPasswordListener.onAction();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };

    private OnClickListener submitClickListener = new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // This report also runs on every click with no callback set. A disabled submit view
            // gets no clicks, so updateSubmitState is what blocks empty submissions.
            LoginManager.reportLoginTypeClick("1");
            if (passwordLoginListener != null) {
                // Always sends LoginType.TorbedorId, whether the user typed a phone number or an
                // account name.
                passwordLoginListener.onLogin(LoginType.TorbedorId, phoneInput.getInputText().toString(), passwordInput.getInputText().toString());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };

    public void setForgetPasswordListener(ActionListener forgetPasswordListener) {
        this.forgetPasswordListener = forgetPasswordListener;
    }

    public void setPasswordLoginListener(LoginCallback listener) {
        this.passwordLoginListener = listener;
    }

    /**
     * For a non-empty account, this fills the first field, puts the cursor after the last
     * character, clears the password and focuses the password field. For an empty account, it
     * clears both fields and focuses the first one.
     */
    public void setAccount(String account) {
        if (!StringUtil.isEmpty(account)) {
            phoneInput.setInputText(account);
            phoneInput.setSelection(account.length());
            passwordInput.setInputText("");
            passwordInput.requestFocus();
        } else {
            phoneInput.setInputText("");
            phoneInput.requestFocus();
            passwordInput.setInputText("");
        }
    }
}
