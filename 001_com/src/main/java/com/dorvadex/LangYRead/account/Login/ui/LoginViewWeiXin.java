/*
 * Shows a login chooser with a WeChat option, a phone option and a close button, and passes the
 * user's choice on to the code that owns the view. One shared click listener tells the three views
 * apart by comparing references. A WeChat click goes to the LoginListener as ThirdPlatformWeixin;
 * phone and close clicks go to the LoginPresenter. Both targets are supplied after construction
 * through the setters, and until then clicks are dropped by the null checks. A tip marker is
 * placed once, at construction, next to the login method reported by AgreementLayoutHelper.
 */
package com.dorvadex.LangYRead.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvadex.LangYRead.account.LoginMethod;
import com.dorvadex.LangYRead.account.Login.model.AgreementLayoutHelper;
import com.dorvadex.ddRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.presenter.LoginPresenter;

public class LoginViewWeiXin extends LinearLayout {
    private View weixinLoginView;
    private View phoneLoginView;
    private View closeButton;
    private LoginListener loginListener;
    private LoginPresenter presenter;
    private View weixinTipView;
    private View phoneTipView;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if(weixinLoginView == v){
                if (null != LoginViewWeiXin.this.loginListener) {
                    loginListener.onLoginTypeSelected(LoginMethod.ThirdPlatformWeixin);
                }
            }else if(phoneLoginView == v){
                if (null != LoginViewWeiXin.this.presenter) {
                    presenter.onPhoneLoginClick();
                }
            }else if(closeButton == v){
                // A close click is forwarded only while the presenter reports its view as
                // attached, so a presenter that is set but detached ignores it.
                if (LoginViewWeiXin.this.presenter != null &&  LoginViewWeiXin.this.presenter.isViewAttached()) {
                    presenter.onCloseClick();
                }
            }
            // Reached for every click, including one on a view that matched no branch.
            SensorsDataAutoTrackHelper.trackViewOnClick(v); //此行代码为神策代码插入，请勿改动。
        }
    };

    public LoginViewWeiXin(Context context) {
        super(context);
        initView(context);
    }

    public LoginViewWeiXin(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.account_login_weixin, this);
        }
        closeButton = findViewById(R.id.close_btn);
        phoneLoginView = findViewById(R.id.login_type_phone);
        weixinLoginView = findViewById(R.id.login_type_weixin);
        weixinTipView = findViewById(R.id.login_type_tip_weixin);
        phoneTipView = findViewById(R.id.login_type_tip_phone);
        weixinLoginView.setOnClickListener(clickListener);
        phoneLoginView.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // Read only here, so a later change of the current method does not move the tip until a
        // new view is built.
        LoginMethod loginMethodType = AgreementLayoutHelper.getCurrentLoginMethod();

        if (loginMethodType == LoginMethod.ThirdPlatformWeixin) {
            weixinTipView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden tip's space, so the row layout does not
            // shift between the cases.
            phoneTipView.setVisibility(View.INVISIBLE);
        } else if(loginMethodType == LoginMethod.Phone){
            weixinTipView.setVisibility(View.INVISIBLE);
            phoneTipView.setVisibility(View.VISIBLE);
        }else{
            // Any other method, including null, hides both tips.
            weixinTipView.setVisibility(View.INVISIBLE);
            phoneTipView.setVisibility(View.INVISIBLE);
        }
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;

    }

}
