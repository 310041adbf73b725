/*
 * Builds the phone-number login form. It has a phone field, a second field that takes focus after
 * a code request and is sent as the credential, a get-code button, a hidden voice-code button, a
 * submit button and two agreement areas. Text watchers enable get-code when the phone passes
 * Util.isPhoneNumber, and enable submit when the second field is also non-empty. The shared
 * ignoreTextChange flag pauses the phone watcher from a code request or countdown until
 * resetCodeButton. Clicks go out through CodeRequestListener, LoginSubmitListener and the
 * LoginPresenter. setupTitleBar dereferences the presenter directly, so setPresenter must be
 * called before it.
 */
package com.dorvadex.LangYRead.account.Login.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvadex.LangYRead.account.LoginMethod;
import com.dorvadex.LangYRead.account.Login.model.AgreementLayoutHelper;
import com.dorvadex.LangYRead.account.Login.model.LoginTracker;
import com.dorvadex.ddRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.presenter.LoginPresenter;
import com.torbedor.iReader.ui.view.DeleteEditText;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LoginView so the presenter can drive loading and the consent checkbox through
 * startLoad, setLoading and setAgreeChecked.
 */
public class LoginViewPcode extends LinearLayout implements LoginView {
    private DeleteEditText phoneInput;
    private EditText passwordInput;
    private TextView getCodeButton;
    private TextView voiceCodeButton;
    private TextView userAgreementText;
    private TextView privacyPolicyText;
    /**
     * Checkbox inside the agreement container; the submit click reads this one to decide whether
     * to show the agreement dialog.
     */
    private CheckBox agreementCheckBox;
    /**
     * A separate consent checkbox whose clicks are reported to the presenter; setAgreeChecked and
     * setupTitleBar write to it, but the submit gate does not read it.
     */
    private CheckBox agreeCheckBox;
    private View agreeTextView;
    private View useAgreementView;
    private View privacyView;
    private LoginPresenter presenter;
    private TextView submitButton;
    private TitleBar titleBar;
    private LinearLayout agreementContainer;

    /**
     * Receives code requests as (phone text, type), where the get-code button passes 0 and the
     * voice dialog passes 1.
     */
    private CodeRequestListener codeListener;
    private LoginSubmitListener submitListener;
    /**
     * Created on the first voice-code click and reused afterwards, with its result listener
     * replaced on each click.
     */
    private AlertDialogController voiceDialog;
    /**
     * Guards startLoad so presenter.loadData runs once until setLoading(true) clears it.
     */
    private boolean loadStarted;

    /**
     * When true, the phone watcher stops updating both buttons, so typing during a code countdown
     * cannot re-enable get-code; set by a code request and setCodeCountdown, cleared by
     * resetCodeButton.
     */
    private boolean ignoreTextChange = false;
    public LoginViewPcode(Context context) {
        super(context);
        initViews(context);
    }

    public LoginViewPcode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The emptiness check runs first, so Util.isPhoneNumber only sees non-empty text.
     */
    private boolean isPhoneValid() {
        String phone = phoneInput.getText().toString();
        return !TextUtils.isEmpty(phone) && Util.isPhoneNumber(phone);
    }

    /**
     * Inflates the layout into this view and wires listeners; the presenter is still null here, so
     * listeners that use it check it at click time.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.account_login_pcode, this);

        titleBar = findViewById(R.id.toolbar_layout_id);

        titleBar.setBackgroundColor(0xFFEFEFEF);
        // The title bar starts hidden; setupTitleBar decides whether to show it.
        titleBar.setVisibility(View.GONE);
        phoneInput = findViewById(R.id.account_block_phonenum_login_name);
        phoneInput.setHint(getResources().getString(R.string.login_tip_phone_number));
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setMaxLength(20);
        phoneInput.setShowClear(false);

        passwordInput = findViewById(R.id.account_block_phonenum_login_password);
        voiceCodeButton = findViewById(R.id.account_block_phonenum_login_voice);
        submitButton = findViewById(R.id.account_block_phonenum_login_submit);
        getCodeButton = findViewById(R.id.account_block_phonenum_login_getPcd);

        getCodeButton.setOnClickListener(getCodeClickListener);
        voiceCodeButton.setOnClickListener(voiceClickListener);
        submitButton.setOnClickListener(submitClickListener);

        phoneInput.addTextChangedListener(phoneWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);

        getCodeButton.setText("获取验证码");
        // The voice-code button starts hidden, though its click listener is attached above.
        voiceCodeButton.setVisibility((View.GONE));
        agreementContainer = findViewById(R.id.ali_agreement_policy_content);
        agreementCheckBox = findViewById(R.id.chb_agreement_policy);
        userAgreementText = findViewById(R.id.ali_user_agreement);
        // setFlags replaces the paint's existing flags, which is why anti-aliasing is turned back
        // on right after underlining each link.
        userAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementText.getPaint().setAntiAlias(true);

        privacyPolicyText = findViewById(R.id.ali_privacy_policy);
        privacyPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyText.getPaint().setAntiAlias(true);

        // Agreement visibility is evaluated once at inflation; call updateAgreementVisibility
        // again if LoginTracker's setting changes later.
        updateAgreementVisibility();
        initAgreement();
    }

    private void initAgreement() {
        useAgreementView = findViewById(R.id.useAgreement);
        privacyView = findViewById(R.id.privacyPolicy);
        agreeCheckBox = findViewById(R.id.Id_user_allow_check);
        agreeTextView = findViewById(R.id.Id_user_allow_tv);
        agreeCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Reports the new checked state to the presenter twice: once to update its state
                // and once for tracking under a fixed label.
                if (agreeCheckBox != null) {
                    if (presenter != null) {
                        presenter.onAgreeCheckChanged(agreeCheckBox.isChecked());
                        presenter.trackAgreeCheck("勾选隐私协议",agreeCheckBox.isChecked());
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        agreeTextView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first means only the first layout pass triggers the
                // measured-width adjustment.
                agreeTextView.removeOnLayoutChangeListener(this);
                AgreementLayoutHelper.adjustCheckBox(agreeCheckBox, Util.dipToPixel2(6), Util.dipToPixel2(6), agreeTextView.getMeasuredWidth(), Util.dipToPixel2(3));
            }
        });
        // Runs before any layout, so the text width is passed as 0; the listener above repeats
        // this with the real measured width.
        AgreementLayoutHelper.adjustCheckBox(agreeCheckBox, Util.dipToPixel2(6), Util.dipToPixel2(6), 0, Util.dipToPixel2(3));

        useAgreementView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onUserAgreementClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        privacyView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onPrivacyClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Null-checked because agreeCheckBox is assigned in initAgreement; setupTitleBar uses it to
     * mirror presenter.isAgreeChecked().
     */
    @Override
    public void setAgreeChecked(boolean checked) {
        if(agreeCheckBox != null) {
            agreeCheckBox.setChecked(checked);
        }
    }

    /**
     * Calls presenter.loadData at most once per cycle. The flag is set after the call and cleared
     * only by setLoading(true). Nothing happens while the presenter is unset.
     */
    @Override
    public void startLoad() {
        if (presenter != null && !loadStarted) {
            presenter.loadData();
            loadStarted = true;
        }
    }

    /**
     * Stores the inverse. setLoading(true) makes loadStarted false so the next startLoad loads
     * again, and setLoading(false) blocks further loads.
     */
    @Override
    public void setLoading(boolean isLoading) {
        this.loadStarted = !isLoading;
    }

    /**
     * Returns "" when the phone input is missing, otherwise getTrimmedText, whereas the submit
     * paths send getText().toString().
     */
    public String getPhoneNumber() {
        return phoneInput != null ? phoneInput.getTrimmedText() : "";
    }

    public void clearInputFocus() {
        if (passwordInput != null) passwordInput.clearFocus();
        if (phoneInput != null) phoneInput.hideClearIcon();
    }

    /**
     * Disables the phone field and its parent container and clears the parent's selected state;
     * the cast assumes the parent is a ViewGroup.
     */
    public void disablePhoneInput() {
        phoneInput.setEnabled(false);
        ViewGroup parent = (ViewGroup) phoneInput.getParent();
        parent.setSelected(false);
        parent.setEnabled(false);
    }

    public void hideKeyboard() {
        List<View> views = new ArrayList<>();
        views.add(phoneInput);
        views.add(passwordInput);
        Util.hideSoftKeyboard(getContext(), views);
    }

    public void hideAgreement() {
        agreementContainer.setVisibility(GONE);
    }

    /**
     * When LoginTracker.isAgreementEnabled() is true, shows the container and attaches the link
     * handlers; otherwise hides the container and leaves any handlers set earlier in place.
     */
    public void updateAgreementVisibility() {
        boolean isEnabled = LoginTracker.isAgreementEnabled();

        if (isEnabled) {
            agreementContainer.setVisibility(VISIBLE);
            userAgreementText.setOnClickListener(v -> {
                if (presenter != null) {
                    presenter.onUserAgreementClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            privacyPolicyText.setOnClickListener(v -> {
                if (presenter != null) {
                    presenter.onPrivacyClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {

            agreementContainer.setVisibility(GONE);

        }
    }

    /**
     * For LOGIN, LoginByPhone and LoginByWx it shows the bar, registers it as a theme view of the
     * fragment, copies the fragment's immersive flag, sets the title and a back action routed to
     * presenter.onNavigationBack, then syncs agreeCheckBox from the presenter. Any other method
     * hides the bar.
     */
    public void setupTitleBar(final LoginFragment fragment) {
        switch (presenter.getLoginMethod()) {
            case LOGIN:
            case LoginByPhone:
            case LoginByWx:
                    titleBar.setVisibility(VISIBLE);
                    fragment.addThemeView(titleBar);
                    titleBar.setImmersive(fragment.getIsImmersive());
                    titleBar.setTitle("手机号登录");
                    titleBar.setNavigationIconDefault();
                    titleBar.setNavigationOnClickListener(
                            new OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    if(presenter != null){
                                        presenter.onNavigationBack();
                                    }
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            }
                    );

                if (presenter != null) {
                    setAgreeChecked(presenter.isAgreeChecked());
                }
                break;

            default:
                titleBar.setVisibility(GONE);
                break;
        }
    }



    public void focusPhoneInput() {
        phoneInput.requestFocus();
    }

    /**
     * Sends the current phone and second-field text with LoginMethod.Phone, without the agreement
     * check or the tracking done by the submit button.
     */
    public void notifySubmit() {
        if (submitListener != null) {
            submitListener.onSubmit(
                    LoginMethod.Phone,
                    phoneInput.getText().toString(),
                    passwordInput.getText().toString()
            );
        }
    }

    /**
     * Freezes the inner EditText: focus is cleared before focusability is removed, then the field
     * is disabled, given the disabled text colour and its clear icon hidden.
     */
    public void lockPhoneInput(boolean needClearIcon) {
        final EditText phone = phoneInput.getEditText();
        phone.clearFocus();
        phone.setFocusable(false);
        phone.setEnabled(false);
        phone.setFocusableInTouchMode(false);
        phone.setTextColor(getResources().getColor(R.color.color_common_text_disable));
        phoneInput.setClearVisible(false);
    }

    /**
     * Ends a countdown. It clears ignoreTextChange so phone edits update the buttons again,
     * enables get-code only if the current phone is valid, and restores the default label.
     */
    public void resetCodeButton(int i) {
        ignoreTextChange = false;
        getCodeButton.setEnabled(isPhoneValid());
        getCodeButton.setText("获取验证码");
    }

    /**
     * Sets ignoreTextChange so phone edits cannot override the enabled state given by freeEnable;
     * a null or empty text keeps the previous label.
     */
    public void setCodeCountdown(boolean enable, boolean freeEnable, String text) {
        ignoreTextChange = true;
        getCodeButton.setEnabled(freeEnable);
        if (!TextUtils.isEmpty(text)) {
            getCodeButton.setText(text);
        }
    }

    public void setSubmitListener(LoginSubmitListener listener) {
        submitListener = listener;
    }

    public void setCodeListener(CodeRequestListener listener) {
        codeListener = listener;
    }

    /**
     * Null or empty input is ignored. Every "+86" occurrence is removed, so "+8612345" becomes
     * "12345", and the cursor moves to the end.
     */
    public void setPhoneNumber(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (phone.contains("+86")) {
                phone = phone.replace("+86", "");
            }
            phoneInput.setText(phone);
            phoneInput.setSelection(phoneInput.getTextLength());
        }
    }

    /**
     * Ignores null or empty text; otherwise fills the second field and places the cursor after the
     * last character.
     */
    public void setPassword(String password) {
        if (!TextUtils.isEmpty(password)) {
            passwordInput.setText(password);
            passwordInput.setSelection(password.length());
        }
    }

    public void setPresenter(LoginPresenter presenter1) {
        this.presenter = presenter1;
    }

    public void setSubmitText(String text) {
        submitButton.setText(text);
    }

    public void setPhoneText(String phoneText) {
        phoneInput.setText(phoneText);
    }

    /**
     * Skipped entirely while ignoreTextChange is set, so during a countdown phone edits leave both
     * buttons as they were.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            if (ignoreTextChange) return;

            boolean phoneValid = isPhoneValid();
            boolean passwordFilled = isPasswordFilled();

            // 更新获取验证码按钮状态
            getCodeButton.setEnabled(phoneValid);

            // 更新提交按钮状态
            submitButton.setEnabled(phoneValid && passwordFilled);
        }

    };

    /**
     * Does not check ignoreTextChange, so submit keeps following both fields during a countdown;
     * get-code is left untouched.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            boolean phoneValid = isPhoneValid();
            boolean passwordFilled = isPasswordFilled();

            // 更新提交按钮状态
            submitButton.setEnabled(phoneValid && passwordFilled);
        }

    };

    // 获取验证码点击事件
    private OnClickListener getCodeClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The flag is set before the type-0 request so the phone watcher stays paused for the
            // countdown. Focus moves to the second field even when no listener is set.
            LoginTracker.trackGetCodeClick();
            if (codeListener != null) {
                ignoreTextChange = true;
                codeListener.onCodeRequest(phoneInput.getText().toString(), 0);
            }
            passwordInput.requestFocus();
            BEvent.event("FeatureCode.Unreach");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    // 语音验证码点击事件
    private OnClickListener voiceClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // An invalid phone shows a toast and still records the click for analytics before
            // returning.
            if (!isPhoneValid()) {
                APP.showToast("请输入正确手机号码");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (voiceDialog == null) {
                voiceDialog = new AlertDialogController();
            }
            // Only dialog result 11 requests a code, with type 1, reading the phone text at the
            // moment the dialog answers.
            voiceDialog.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int which, Object obj) {
                    if (which == 11) {
                        codeListener.onCodeRequest(phoneInput.getText().toString(), 1); // 语音验证码传1
                    }
                }
            });
            voiceDialog.showDialog(APP.getCurrActivity(),
                    "语音验证码将以电话形式通知到您，请注意接听", "语音验证码");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    // 登录提交点击事件
    private OnClickListener submitClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // 判断是否开启登录按钮协议拦截
            if (presenter != null && LoginTracker.isAgreementEnabled() && !agreementCheckBox.isChecked()) {
                // Reached when the presenter exists, the agreement switch is on and
                // agreementCheckBox is unchecked. It tracks a prompt with 0 and leaves submission
                // to the dialog result.
                LoginTracker.trackAgreementPrompt(0);
                presenter.showAgreementDialog(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object obj) {
                        // Result 12 records a cancel and stops. Other results must pass checks
                        // that the presenter is still attached and its fragment has an activity,
                        // and then only 11 ticks the box and submits.
                        if (which == 12) {
                            LoginTracker.trackAgreementCancel();
                            return;
                        }
                        if (presenter == null) {
                            return;
                        }
                        if (!presenter.isViewAttached()) {
                            return;
                        }
                        if (((LoginFragment)presenter.getView()).getActivity() == null) {
                            return;
                        }
                        if (which == 11) {
                            LoginTracker.trackAgreementAccept();
                            agreementCheckBox.setChecked(true);
                            if (submitListener != null) {
                                submitListener.onSubmit(
                                        LoginMethod.Phone,
                                        phoneInput.getText().toString(),
                                        passwordInput.getText().toString()
                                );
                            }
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // Also reached when the presenter is null; the prompt is tracked with 1 if the switch
            // is on, otherwise status "0" is tracked, before submitting.
            if(LoginTracker.isAgreementEnabled()){
                LoginTracker.trackAgreementPrompt(1);
            }else {
                LoginTracker.trackAgreementStatus("0");
            }

            if (submitListener != null) {
                submitListener.onSubmit(
                        LoginMethod.Phone,
                        phoneInput.getText().toString(),
                        passwordInput.getText().toString()
                );
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * True for any non-empty text, with no length check.
     */
    private boolean isPasswordFilled() {
        return !TextUtils.isEmpty(passwordInput.getText().toString());
    }
}
