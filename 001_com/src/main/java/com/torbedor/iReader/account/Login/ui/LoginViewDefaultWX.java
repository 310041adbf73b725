/*
 * A login page offering WeChat login, phone login and a close button, plus an agreement checkbox
 * with links to the use and privacy terms. One shared click listener serves the three main
 * buttons. The two login buttons report a LoginType to the LoginTypeListener, and close goes to
 * the LoginPresenter. Agreement actions also go to the presenter, so setPresenter and
 * setLoginTypeListener must be called before user input, or those clicks are dropped.
 * updateEnvelopeMode switches between an envelope variant and the plain page by toggling two view
 * groups, colors and images. onPageEnter sends the presenter's enter event once, until
 * setPageEnteredFlag re-arms it.
 */
package com.torbedor.iReader.account.Login.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.Login.model.LoginModelHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.LoginPresenter;

import java.text.DecimalFormat;

/**
 * 默认登录页，包括微信登录和手机号登录
 */

public class LoginViewDefaultWX extends LinearLayout implements LoginPageView {
    private final String TAG = "LoginViewDefaultWX";
    private LoginTypeListener loginTypeListener;
    private View statusBarBg;
    private View lastLoginView;

    private ImageView closeButton;
    private View weixinLoginButton;
    private View phoneLoginButton;

    /**
     * Makes onPageEnter send the enter event at most once per arming. onPageEnter sets it after
     * sending, and setPageEnteredFlag writes it directly.
     */
    private boolean pageEntered;

    private CheckBox agreementCheckBox;
    private View agreementTextView;
    private View agreementView;
    private View privacyView;

    private LoginPresenter presenter;

    /**
     * The pattern "0.##" prints at most two decimals and drops trailing zeros, so 3.5f becomes
     * "3.5", 2.0f becomes "2" and 1.256f becomes "1.26".
     */
    private DecimalFormat weixinPriceFormat;

    public LoginViewDefaultWX(Context context) {
        super(context);
        initView(context);
    }

    public LoginViewDefaultWX(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("WrongViewCast")
    private void initView(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != factory) {
            factory.inflate(R.layout.account_default_login_wx, this);
        }
        statusBarBg = findViewById(R.id.Id_status_bg);
        closeButton = (ImageView) findViewById(R.id.default_login_wx_close_btn);
        closeButton.setOnClickListener(clickListener);
        lastLoginView = findViewById(R.id.default_wx_last_login);
        // The last-login marker is made visible only when the previous login type was WeChat;
        // otherwise it keeps the visibility set in the layout.
        if (LoginType.ThirdPlatformWeixin == LoginModelHelper.getLastLoginType()) {
            lastLoginView.setVisibility(VISIBLE);
        }
        weixinLoginButton = findViewById(R.id.default_weixin_login_button);
        weixinLoginButton.setOnClickListener(clickListener);

        phoneLoginButton = findViewById(R.id.Id_login_phone_btn_txt);
        phoneLoginButton.setVisibility(VISIBLE);
        phoneLoginButton.setOnClickListener(clickListener);

        // The views this looks up exist only after the layout has been inflated above, so it must
        // run after inflation.
        initAgreement();
        if (weixinPriceFormat == null) {
            weixinPriceFormat = new DecimalFormat("0.##");
        }
    }

    private void initAgreement() {
        agreementView = findViewById(R.id.useAgreement);
        privacyView = findViewById(R.id.privacyPolicy);

        agreementCheckBox = (CheckBox) findViewById(R.id.Id_user_allow_check);
        agreementTextView = findViewById(R.id.Id_user_allow_tv);
        // Each click sends the checkbox's new state to the presenter and records a tracking item
        // with that state. Without a presenter the box still toggles, but nothing is sent.
        agreementCheckBox.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (agreementCheckBox != null && LoginViewDefaultWX.this.presenter != null) {
                    LoginViewDefaultWX.this.presenter.setAgreementChecked(agreementCheckBox.isChecked());
                    // 埋点
                    LoginViewDefaultWX.this.presenter.reportItemClick("勾选隐私协议", agreementCheckBox.isChecked());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The text's width is known only after layout. So on the first layout pass this listener
        // removes itself, so it runs just once, and calls expandTouchArea again with the measured
        // width where the call below passes 0.
        agreementTextView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                agreementTextView.removeOnLayoutChangeListener(this);
                LoginModelHelper.expandTouchArea(agreementCheckBox, Util.dipToPixel2(6), Util.dipToPixel2(6), agreementTextView.getMeasuredWidth(), Util.dipToPixel2(3));
            }
        });
        // Applies an initial touch-area expansion right away, using 0 in place of the text width
        // until the first layout supplies it.
        LoginModelHelper.expandTouchArea(agreementCheckBox, Util.dipToPixel2(6), Util.dipToPixel2(6), 0, Util.dipToPixel2(3));
        agreementView.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (LoginViewDefaultWX.this.presenter != null) {
                    LoginViewDefaultWX.this.presenter.openUseProtocol();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        privacyView.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (LoginViewDefaultWX.this.presenter != null) {
                    LoginViewDefaultWX.this.presenter.openPrivacyAgreement();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * A positive baseAmout is capped at 100 before it is formatted, so 250 is shown as 100 and
     * 12.5 stays 12.5. Zero or a negative value shows a fixed text instead. Either way the tip
     * view is made visible.
     */
    private void showLoginTip(float baseAmout) {
        String loginTipFormat = APP.getString(R.string.login_title_phone_btn_str);

        TextView loginTip = (TextView) findViewById(R.id.Id_login_tip_txt);
        loginTip.setVisibility(VISIBLE);
        if (baseAmout > 0) {
            String loginTip1 = String.format(loginTipFormat, Math.min(baseAmout, 100.0f));
            loginTip.setText(loginTip1);
        } else {
            loginTip.setText("登录后领取现金红包");
        }
    }

    @Override
    public void setAgreementChecked(boolean checked) {
        if (agreementCheckBox != null) {
            agreementCheckBox.setChecked(checked);
        }
    }

    @Override
    public void onPageEnter() {
        if (presenter != null && !pageEntered) {
            presenter.enterPageEvent();
            pageEntered = true;
        }
    }

    /**
     * The flag is inverted. Passing true clears pageEntered, so the next onPageEnter sends the
     * enter event again, and passing false suppresses it.
     */
    @Override
    public void setPageEnteredFlag(boolean visible) {
        this.pageEntered = !visible;
    }

    /**
     * Sets the guideline's begin offset to the given height in pixels. If the guideline is not
     * found, or the call throws, the layout's own offset stays in place.
     */
    public void setStatusBarHeight(int height) {
        Guideline guideline = (Guideline) findViewById(R.id.default_status_bar);
        if (guideline != null) {
            try {
                guideline.setGuidelineBegin(height);
            } catch (Exception e) {
            }
        }
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public void setLoginTypeListener(LoginTypeListener loginTypeListener) {
        this.loginTypeListener = loginTypeListener;
    }

    public void onCoinsChanged(float coins, boolean isFromTask) {

    }

    /**
     * Only coins chooses the branch; baseAmount is read only in the envelope branch, for the tip
     * text. For example, coins 0 with baseAmount 5 gives the plain page with the tip hidden, and
     * coins 1.5 gives the envelope page showing "1.5".
     */
    public void updateEnvelopeMode(float coins, float baseAmount) {
        if (coins > 0) {
            findViewById(R.id.Id_login_group1).setVisibility(GONE);
            findViewById(R.id.Id_login_group2).setVisibility(VISIBLE);
            statusBarBg.setBackgroundColor(APP.getResources().getColor(R.color.wx_envelope_login_statusbar_bg));
            closeButton.setImageResource(R.drawable.login_close_white);

            try {
                TextView txt = (TextView) findViewById(R.id.login_envelope_coin_count);
                // A failure here leaves the coin count text unchanged but does not stop the rest
                // of the switch.
                txt.setText(weixinPriceFormat.format(coins));
            } catch (Exception e) {

            }
            showLoginTip(baseAmount);
            ((TextView) findViewById(R.id.Id_login_btn_txt)).setTextColor(0xffffe9a5);
            ((ImageView) findViewById(R.id.Id_login_btn_image)).setImageResource(R.drawable.bg_default_login_weixin_button_envelope);
        } else {
            findViewById(R.id.Id_login_group1).setVisibility(VISIBLE);
            findViewById(R.id.login_envelope_coin_tag).setVisibility(GONE);
            //恢复正常登录页
            findViewById(R.id.Id_login_group2).setVisibility(GONE);
            findViewById(R.id.Id_login_tip_txt).setVisibility(GONE);
            closeButton.setImageResource(R.drawable.login_close);
            statusBarBg.setBackgroundColor(APP.getResources().getColor(R.color.verify_login_statusbar_bg));
            ((TextView) findViewById(R.id.Id_login_btn_txt)).setTextColor(0xffffffff);
            ((ImageView) findViewById(R.id.Id_login_btn_image)).setImageResource(R.drawable.bg_default_login_weixin_button);
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Views are compared by identity because the same listener is set on all three
            // buttons. Close only acts while the presenter reports its view as attached.
            if (weixinLoginButton == v) {
                if (loginTypeListener != null) {
                    loginTypeListener.onLoginTypeSelected(LoginType.ThirdPlatformWeixin);
                }
            } else if (phoneLoginButton == v) {
                if (loginTypeListener != null) {
                    loginTypeListener.onLoginTypeSelected(LoginType.PlatformPhone);
                }
            } else if (closeButton == v) {
                if (presenter != null && presenter.isViewAttached()) {
                    presenter.closePage();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
