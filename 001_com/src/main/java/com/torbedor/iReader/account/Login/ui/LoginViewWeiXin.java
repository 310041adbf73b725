/*
 * Login-method chooser with WeChat, phone and close buttons sharing one click handler. WeChat goes
 * to the LoginTypeListener, phone to the presenter's phone login, and close to the presenter's
 * closePage when its view is attached. A tip is shown beside whichever of the two methods was used
 * last, from LoginModelHelper.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Login.model.LoginModelHelper;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.ui.presenter.LoginPresenter;

public class LoginViewWeiXin extends LinearLayout
{
	private View weixinButton;
	private View phoneButton;
	private View weixinTip;
	private View phoneTip;
	private View closeButton;

	private LoginTypeListener platformListener;
	private LoginPresenter presenter;

	/**
	 * 构造函数
	 */
	public LoginViewWeiXin(Context context)
	{
		super(context);
		initView(context);
	}

	/**
	 * 构造函数
	 */
	public LoginViewWeiXin(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化视图
	 */
	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflation is skipped when no inflater service is returned.
		if (inflater != null)
		{
			inflater.inflate(R.layout.account_login_weixin, this);
		}
		closeButton = findViewById(R.id.close_btn);
		phoneButton = findViewById(R.id.login_type_phone);
		weixinButton = findViewById(R.id.login_type_weixin);
		weixinTip = findViewById(R.id.login_type_tip_weixin);
		phoneTip = findViewById(R.id.login_type_tip_phone);
		weixinButton.setOnClickListener(clickListener);
		phoneButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		// Exactly one tip is shown for a last login by WeChat or phone; any other type or none
		// leaves both tips invisible but keeping their space.
		LoginType currentType = LoginModelHelper.getLastLoginType();
		if (currentType == LoginType.ThirdPlatformWeixin)
		{
			weixinTip.setVisibility(View.VISIBLE);
			phoneTip.setVisibility(View.INVISIBLE);
		}
		else if (currentType == LoginType.Phone)
		{
			weixinTip.setVisibility(View.INVISIBLE);
			phoneTip.setVisibility(View.VISIBLE);
		}
		else
		{
			weixinTip.setVisibility(View.INVISIBLE);
			phoneTip.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 统一处理所有按钮点击事件：微信、手机、关闭
	 */
	private OnClickListener clickListener = new View.OnClickListener()
	{
		@SensorsDataInstrumented
		@Override
		public void onClick(View v)
		{
			// Buttons are told apart by reference, so views not in this chain are only tracked.
			if (weixinButton == v)
			{
				if (platformListener != null)
				{
					// The WeChat choice goes to the platform listener, not the presenter; with no
					// listener set, the click does nothing.
					platformListener.onLoginTypeSelected(LoginType.ThirdPlatformWeixin);
				}
			}
			else if (phoneButton == v)
			{
				if (presenter != null)
				{
					presenter.showPhoneLogin();
				}
			}
			else if (closeButton == v)
			{
				// Closes only while the presenter still has its view attached.
				if (presenter != null && presenter.isViewAttached())
				{
					presenter.closePage();
				}
			}
			// Every click is tracked, whichever branch ran.
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * 设置LoginPresenter引用
	 *
	 * @param presenter LoginPresenter对象
	 */
	public void setPresenter(LoginPresenter presenter)
	{
		this.presenter = presenter;
	}

	/**
	 * 设置平台监听器
	 *
	 * @param listener 平台监听器
	 */
	public void setPlatformListener(LoginTypeListener listener)
	{
		this.platformListener = listener;
	}
}
