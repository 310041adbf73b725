/*
 * Builds a login panel offering one third-party login button, a close button and an agreement
 * checkbox with two links. Clicks are split by target. The login button goes to the
 * LoginActionListener, the close button to the presenter while its view is attached, and the
 * agreement controls to presenter callbacks. setPresenter must come before startLoad, because
 * startLoad only calls presenter.onLoad when a presenter is set. The loadDone flag keeps that call
 * to once, until setLoadPending(true) clears it. showEnvelopeState switches between two layout
 * groups, a plain one and a coin-reward one, based on the coin count.
 */
package com.dorvadex.LangYRead.account.Login.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.constraintlayout.widget.Guideline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvadex.LangYRead.account.Login.model.AgreementLayoutHelper;
import com.dorvadex.LangYRead.account.LoginMethod;
import com.dorvadex.ddRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.LoginPresenter;

import java.text.DecimalFormat;

public class LoginViewDefaultWX extends LinearLayout implements LoginView{

    private final String TAG = "LoginViewDefaultWX";


    private View lastLoginView;
    private View weixinLoginButton;
    private View useAgreementView;
    private View privacyPolicyView;
    private ImageView closeButton;
    private CheckBox allowCheckBox;
    private View allowTextView;
    /**
     * The "0.##" pattern prints at most two decimals and drops trailing zeros. For example, 12.5f
     * prints as "12.5" and 3.0f prints as "3".
     */
    private DecimalFormat coinFormat;

    /**
     * Set once presenter.onLoad has run, so repeated startLoad calls do nothing; setLoadPending
     * rewrites it.
     */
    private boolean loadDone;
    private View statusBarBg;

    private LoginPresenter presenter;
    private LoginActionListener listener;

    public LoginViewDefaultWX(Context context) {
        super(context);
        initView(context);
    }

    @SuppressLint("WrongViewCast")
    private void initView(Context context) {
        //inflate 添加布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every findViewById lookup below relies on this inflation having added the layout's
        // children to this view.
        if (inflater != null) {
            inflater.inflate(R.layout.account_default_login_wx, this);
        }

        statusBarBg= findViewById(R.id.Id_status_bg);
        closeButton = findViewById(R.id.default_login_wx_close_btn);
        closeButton.setOnClickListener(clickListener);

        lastLoginView = findViewById(R.id.default_wx_last_login);
        // The marker is made visible only when the last recorded login method is
        // ThirdPlatformWeixin; otherwise it keeps its visibility from the layout.
        if (LoginMethod.ThirdPlatformWeixin == AgreementLayoutHelper.getLastLoginMethod()){
            lastLoginView.setVisibility(View.VISIBLE);
        }

        weixinLoginButton = findViewById(R.id.default_weixin_login_button);
        weixinLoginButton.setOnClickListener(clickListener);

        initAgreementViews();

        if (coinFormat == null) {
            coinFormat = new DecimalFormat("0.##");
        }
    }

    private void initAgreementViews() {
        useAgreementView = findViewById(R.id.useAgreement);
        privacyPolicyView = findViewById(R.id.privacyPolicy);
        allowCheckBox = findViewById(R.id.Id_user_allow_check);
        allowTextView = findViewById(R.id.Id_user_allow_tv);

        allowCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Without a presenter the checkbox still toggles on screen, but no change is
                // reported or tracked.
                if (allowCheckBox != null && presenter != null) {
                    presenter.onAgreementCheckChanged(allowCheckBox.isChecked());
                    presenter.trackEvent("勾选隐私协议", allowCheckBox.isChecked());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        allowTextView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so the margin is adjusted only on the first
                // layout pass, once the text has a measured width.
                allowTextView.removeOnLayoutChangeListener(this);
                AgreementLayoutHelper.adjustCheckBoxMargin(allowCheckBox,
                        Util.dipToPixel2(6),  Util.dipToPixel2(6),
                        allowTextView.getMeasuredWidth(),
                        Util.dipToPixel2(3));
            }
        });

        // This first adjustment runs before measurement and passes a width of 0. The layout
        // listener above repeats it with the real text width.
        AgreementLayoutHelper.adjustCheckBoxMargin(allowCheckBox, Util.dipToPixel2(6), Util.dipToPixel2(6), 0, Util.dipToPixel2(3));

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
        privacyPolicyView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onPrivacyPolicyClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void setAgreementChecked(boolean checked) {
        if (allowCheckBox != null) {
            allowCheckBox.setChecked(checked);
        }
    }

    @Override
    public void startLoad() {
        // If startLoad runs before setPresenter, nothing happens and loadDone stays false, so a
        // later call after the presenter is set still loads.
        if (presenter != null && !loadDone) {
            presenter.onLoad();
            loadDone = true;
        }
    }

    @Override
    public void setLoadPending(boolean pending) {
        // Passing true lets the next startLoad call presenter.onLoad again; passing false blocks
        // it until true is passed.
        loadDone = !pending;
    }

    /**
     * The offset is applied to the guideline's begin position. If the guideline is not found or
     * setting it throws, the previous position is kept.
     */
    public void setStatusBarOffset(int offset){
        Guideline barGuideline = findViewById(R.id.default_status_bar);
        if (barGuideline!=null){
            try {
                barGuideline.setGuidelineBegin(offset);
            }catch (Exception e){
            }
        }
    }

    public void setListener(LoginActionListener listener){
        this.listener = listener;
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * "登录领红包"
     */
    public void showEnvelopeState(float coinCount, boolean coinByExp){
        // Any count above 0 shows the reward group, and a count of 0 or less shows the plain
        // group. For example, 0.5f takes the reward branch, and the count is shown as "0.5".
        if(coinCount > 0){
            findViewById(R.id.Id_login_group1).setVisibility(View.GONE);
            findViewById(R.id.Id_login_group2).setVisibility(View.VISIBLE);
            statusBarBg.setBackgroundColor(APP.getResources().getColor(R.color.wx_envelope_login_statusbar_bg));
            closeButton.setImageResource(R.drawable.login_close_white);

            // If formatting or the lookup throws, the coin text keeps whatever it showed before.
            try {
                ((TextView)findViewById(R.id.login_envelope_coin_count)).setText(coinFormat.format(coinCount));
            } catch (Exception e) {

            }

            ((TextView)findViewById(R.id.login_envelope_coin_tag)).setVisibility(coinByExp ? VISIBLE : INVISIBLE);

            ((TextView)findViewById(R.id.login_envelope_title)).setText(String
                    .format(APP.getString(R.string.login_title_envelope_str),  APP.getString(R.string.simple_app_name)));

            ((TextView)findViewById(R.id.Id_login_btn_txt)).setText("微信登录领取");

        }else{
            // This branch hides the coin tag with GONE, while the reward branch uses INVISIBLE
            // when coinByExp is false, which keeps its space.
            findViewById(R.id.Id_login_group1).setVisibility(View.VISIBLE);
            findViewById(R.id.login_envelope_coin_tag).setVisibility(View.GONE);
            findViewById(R.id.Id_login_group2).setVisibility(View.GONE);
            closeButton.setImageResource(R.drawable.login_close);
            statusBarBg.setBackgroundColor(APP.getResources().getColor(R.color.verify_login_statusbar_bg));
        }
    }

    public LoginViewDefaultWX(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * One listener serves both buttons and tells them apart by view identity; any other view only
     * gets tracked.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (weixinLoginButton == v) {
                if (listener != null) {
                    listener.onLoginMethodSelected(LoginMethod.ThirdPlatformWeixin);
                }
            }else if (closeButton == v) {
                // The close request is passed on only while the presenter reports an attached
                // view; otherwise the click just gets tracked.
                if (presenter != null && presenter.isViewAttached()){
                    presenter.onCloseClicked();
                }
            }
            // Click tracking runs for every click, whether or not a listener or presenter handled
            // it.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
