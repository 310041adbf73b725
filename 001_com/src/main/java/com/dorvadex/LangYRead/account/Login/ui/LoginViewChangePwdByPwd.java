/*
 * Shows a form for changing the password by entering the old and a new one. initView inflates the
 * layout, caps the old password at 20 characters and the new one at 16, and attaches shared
 * watchers. Every edit re-checks the input and enables submit only when the old password is
 * non-empty and the new one has at least 8 characters. A click on submit, or a call to submit(),
 * passes both raw strings to the PasswordChangeListener set through setListener.
 */
package com.dorvadex.LangYRead.account.Login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorvadex.ddRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.DeleteEditText;

public class LoginViewChangePwdByPwd extends LinearLayout {

    private PasswordChangeListener listener;
    private DeleteEditText oldPwdInput;
    private DeleteEditText newPwdInput;
    private Button submitButton;

    public LoginViewChangePwdByPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoginViewChangePwdByPwd(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Because of the 16-character cap, a valid new password has 8 to 16 characters. For example,
     * "abc1234" (7 characters) disables submit and "abc12345" enables it, provided the old field
     * is not empty.
     */
    private boolean isInputValid() {
        String oldPwd = oldPwdInput.getInputText().toString();
        String newPwd = newPwdInput.getInputText().toString();
        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 8 || TextUtils.isEmpty(oldPwd)) {
            return false;
        }
        return true;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.account_changepwd_bypwd, this);
        oldPwdInput = (DeleteEditText) findViewById(R.id.account_block_password_change_oldpwd);
        oldPwdInput.setMaxLength(20);
        oldPwdInput.setInputHint("输入原密码");
        newPwdInput = (DeleteEditText) findViewById(R.id.account_block_password_change_newpwd);
        newPwdInput.setMaxLength(16);
        newPwdInput.setInputHint("输入新密码");
        submitButton = (Button) findViewById(R.id.account_block_password_change_submit);

        // The same watcher is attached to both fields, so editing either one re-runs the validity
        // check.
        newPwdInput.addInputWatcher(pwdTextWatcher);
        oldPwdInput.addInputWatcher(pwdTextWatcher);
        submitButton.setOnClickListener(submitClickListener);
        oldPwdInput.setOnFocusChangeListener(focusListener);
        newPwdInput.setOnFocusChangeListener(focusListener);
        submitButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.login_submit_selector));
    }

    /**
     * Only afterTextChanged acts; the full text is read again each time, not the changed range.
     */
    private TextWatcher pwdTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (isInputValid()) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };
    private OnClickListener submitClickListener = new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            // The listener is called only for a click on the submit button when a listener is set;
            // the click is recorded for analytics either way.
            if (view.equals(submitButton) && listener != null) {
                listener.onSubmit(oldPwdInput.getInputText().toString(), newPwdInput.getInputText().toString());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
    /**
     * Marks the field's parent row as selected while an enabled field has focus, and clears it
     * when focus leaves.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            ((ViewGroup)view.getParent()).setSelected(view.isEnabled()&&b);
        }
    };

    /**
     * Sends the current text without running isInputValid, so the caller receives whatever is
     * typed.
     */
    public void submit() {
        if (listener != null) {
            listener.onSubmit(oldPwdInput.getInputText().toString(), newPwdInput.getInputText().toString());
        }
    }

    /**
     * Until a listener is set, a submit click only records the analytics event.
     */
    public void setListener(PasswordChangeListener listener) {
        this.listener = listener;
    }
}
