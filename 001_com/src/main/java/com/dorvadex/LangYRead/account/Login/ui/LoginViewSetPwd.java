/*
 * Shows a single new-password field and a submit button. The field accepts up to 16 characters,
 * and a watcher enables submit once the text reaches 8. Submitting hands the raw text to the
 * PasswordListener set by setPasswordListener, and does nothing if none is set. Each constructor
 * inflates the layout and schedules the keyboard to open 600 ms later on the application's main
 * handler.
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
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvadex.ddRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DeleteEditText;

public class LoginViewSetPwd extends RelativeLayout{
    private DeleteEditText passwordInput;
    private TextView submitButton;

    private PasswordListener passwordListener;

    public interface PasswordListener {
        void onPasswordSubmit(String password);
    }

    public void setPasswordListener(PasswordListener passwordListener1) {
        this.passwordListener = passwordListener1;
    }

    /**
     * Fills the field without validation; unlike the phone view's setters, null or empty values
     * are passed straight through.
     */
    public void setPassword(String password) {
        passwordInput.setText(password);
    }

    public LoginViewSetPwd(Context context) {
        super(context);
        initViews(context);
    }

    public LoginViewSetPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoginViewSetPwd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.account_setpwd, this);

        passwordInput = findViewById(R.id.account_block_phonenum_login_password);
        passwordInput.setHint("输入新密码");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setMaxLength(16);

        submitButton = findViewById(R.id.account_block_phonenum_login_submit);

        // 设置监听器
        submitButton.setOnClickListener(submitClickListener);
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordInput.setOnFocusChangeListener(focusListener);

        // 自动弹出键盘
        IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after the 600 ms delay, so both the field and its inner EditText are
                // checked before the keyboard is shown.
                if (passwordInput != null && passwordInput.getEditText() != null) {
                    Util.showInputMethodManagerKeyStore(passwordInput.getEditText(), true);
                }
            }
        }, 600);
    }

    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Marks the parent selected only while the field is both enabled and focused; the cast
            // assumes the parent is a ViewGroup.
            ViewGroup parent = (ViewGroup) v.getParent();
            parent.setSelected(v.isEnabled() && hasFocus);
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated after every edit: 7 characters disables submit, 8 enables it.
            boolean isValid = isPasswordValid();
            submitButton.setEnabled(isValid);
        }
    };

    // 提交新密码点击事件
    private OnClickListener submitClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Sends the text unchecked; the button's enabled state is the only length gate.
            if (passwordListener != null) {
                passwordListener.onPasswordSubmit(passwordInput.getText().toString());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Minimum of 8 characters; the upper bound of 16 comes from setMaxLength in initViews.
     */
    private boolean isPasswordValid() {
        String password = passwordInput.getText().toString();
        return !TextUtils.isEmpty(password) && password.length() >= 8;
    }
}
