/*
 * New-password form whose submit button is enabled only while the entry has at least 8 characters,
 * with input capped at 16. Submitting passes the raw text to a PasswordSubmitListener; nothing is
 * sent without one. The field's parent is marked selected while the field is focused and enabled,
 * and the keyboard is opened 600 ms after inflation through the application's main handler.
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
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DeleteEditText;

public class LoginViewSetPwd extends RelativeLayout
{
	private DeleteEditText passwordInput;
	private TextView submitButton;
	/**
	 * May be null; the submit click then does nothing beyond tracking.
	 */
	private PasswordSubmitListener submitListener;

	/**
	 * 密码提交监听接口
	 */
	public interface PasswordSubmitListener
	{
		void onPasswordSubmit(String password);
	}

	public LoginViewSetPwd(Context context)
	{
		super(context);
		initView(context);
	}

	public LoginViewSetPwd(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public LoginViewSetPwd(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * 检查密码是否有效
	 */
	private boolean isPasswordValid()
	{
		String password = passwordInput.getText().toString();
		// Example: seven characters returns false and eight returns true; there is no
		// character-class rule.
		return !TextUtils.isEmpty(password) && password.length() >= 8;
	}

	/**
	 * 初始化视图
	 */
	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.account_setpwd, this);

		// 初始化密码输入框
		passwordInput = (DeleteEditText) findViewById(R.id.account_block_phonenum_login_password);
		passwordInput.setHintText("输入新密码");
		// Combining the text class with the password variation hides the typed characters.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// With the 8-character minimum this gives an accepted length of 8 to 16.
		passwordInput.setMaxLength(16);

		// 初始化提交按钮
		submitButton = (TextView) findViewById(R.id.account_block_phonenum_login_submit);

		// 设置点击监听器
		submitButton.setOnClickListener(submitClickListener);

		// 添加文本监听器
		passwordInput.addTextChangedListener(passwordWatcher);

		// 设置焦点变化监听器
		passwordInput.setOnFocusChangeListener(focusListener);

		// 延迟显示软键盘
		IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The post runs 600 ms later, so it checks that the input and its inner EditText
				// still exist before opening the keyboard.
				if (passwordInput != null && passwordInput.getEditText() != null) {
					Util.showInputMethodManagerKeyStore(passwordInput.getEditText(), true);
				}
			}
		}, 600);
	}

	/**
	 * 密码输入框文本监听器
	 */
	private TextWatcher passwordWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Runs on every edit, including text set through setPassword, so the button tracks the
			// length rule.
			submitButton.setEnabled(isPasswordValid());
		}
	};

	/**
	 * 输入框获焦变化监听器
	 */
	private OnFocusChangeListener focusListener = new OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			ViewGroup vg = (ViewGroup) v.getParent();
			// The parent is highlighted only while the field is both enabled and focused, and
			// loses it on blur.
			boolean selected = v.isEnabled() && hasFocus;
			vg.setSelected(selected);
		}
	};

	/**
	 * 提交按钮点击监听器
	 */
	private OnClickListener submitClickListener = new OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View v)
		{
			// Sends the text as typed; the length check only affects the button's enabled state.
			if (submitListener != null)
			{
				submitListener.onPasswordSubmit(passwordInput.getText().toString());
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * 设置密码提交监听器
	 *
	 * @param listener 提交监听器
	 */
	public void setSubmitListener(PasswordSubmitListener listener)
	{
		this.submitListener = listener;
	}

	/**
	 * 设置初始密码
	 *
	 * @param password 密码字符串
	 */
	public void setPassword(String password)
	{
		// Sets the text as given; the watcher then updates the submit button from the new length.
		passwordInput.setText(password);
	}
}
