/*
 * A form for changing a password when the user knows the old one. It inflates its layout and
 * attaches one shared TextWatcher to both DeleteEditText fields. That watcher enables the submit
 * button only while isInputValid accepts the pair. A button click or a direct submit() call passes
 * the old and new strings, in that order, to the InputPairListener set through
 * setPasswordChangeListener. Until that listener is set, clicks and submit() pass nothing on, and
 * the click handler only runs tracking. A shared focus listener marks the parent of whichever
 * field is focused and enabled as selected.
 */
package com.torbedor.iReader.account.Login.ui;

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

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.DeleteEditText;

public class LoginViewChangePwdByPwd extends LinearLayout {
    private DeleteEditText oldPwdInput;
    private DeleteEditText newPwdInput;
    private Button submitButton;
    private InputPairListener changePwdListener;

    /**
     * The new password must be non-empty and at least 8 characters long, and the old one only
     * needs to be non-empty. For example, old "abc" with the 7-character new "1234567" gives
     * false, and one more character gives true. With the max length of 16 set in initView, the
     * accepted new length is 8 to 16.
     */
    private boolean isInputValid() {
        String oldString = oldPwdInput.getInputText().toString();
        String newString = newPwdInput.getInputText().toString();

        return !TextUtils.isEmpty(newString) && newString.length() >= 8 && !TextUtils.isEmpty(oldString);
    }

    public LoginViewChangePwdByPwd(Context context) {
        super(context);
        initView(context);
    }

    public LoginViewChangePwdByPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.account_changepwd_bypwd, this);

        oldPwdInput = (DeleteEditText) findViewById(R.id.account_block_password_change_oldpwd);
        oldPwdInput.setMaxLength(20);
        oldPwdInput.setHintText("输入原密码");
        newPwdInput = (DeleteEditText) findViewById(R.id.account_block_password_change_newpwd);
        newPwdInput.setMaxLength(16);
        newPwdInput.setHintText("输入新密码");
        submitButton = (Button) findViewById(R.id.account_block_password_change_submit);

        // Both fields share the watcher, so an edit in either one re-checks the whole pair. Until
        // the first edit, the button keeps whatever enabled state the layout gives it.
        newPwdInput.addInputWatcher(inputTextWatcher);
        oldPwdInput.addInputWatcher(inputTextWatcher);

        submitButton.setOnClickListener(submitClickListener);
        oldPwdInput.setOnFocusChangeListener(focusChangeListener);
        newPwdInput.setOnFocusChangeListener(focusChangeListener);

        submitButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.login_submit_selector));
    }

    public void setPasswordChangeListener(InputPairListener changePwdListener) {
        this.changePwdListener = changePwdListener;
    }

    /**
     * Unlike a button click, this path ignores isInputValid and the button's enabled state, so the
     * listener gets whatever the fields hold, which may be empty.
     */
    public void submit() {
        if (changePwdListener != null) {
            changePwdListener.onInput(oldPwdInput.getInputText().toString(), newPwdInput.getInputText().toString());
        }
    }

    private TextWatcher inputTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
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
        public void onClick(View v) {
            // The equals check limits the callback to clicks on the submit button, while click
            // tracking below runs for any view that uses this handler.
            if (v.equals(submitButton) && changePwdListener != null) {
                changePwdListener.onInput(oldPwdInput.getInputText().toString(), newPwdInput.getInputText().toString());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };

    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The field's parent is cast to ViewGroup and gets the selected flag, not the field
            // itself. The flag is true only while the field is both enabled and focused, and it
            // clears when focus leaves.
            ViewGroup parent = (ViewGroup) v.getParent();
            parent.setSelected(v.isEnabled() && hasFocus);
        }

    };
}
