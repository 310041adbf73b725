/*
 * Phone-number and verification-code login form. Inflating the layout wires text watchers that
 * enable the get-code and login buttons from the current input, and click listeners that send the
 * phone number to a CodeRequestListener or the phone and code to a LoginCallback. A LoginPresenter
 * handles agreement pages, the privacy dialog, page closing and analytics; most handlers do
 * nothing for it while it is null, but setupTitleBar needs setPresenter to have been called first.
 * The codeRequesting flag is shared by the get-code click, the countdown and reset methods and the
 * phone watcher, so a running countdown is not undone by phone edits.
 */
package com.torbedor.iReader.account.Login.ui;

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

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.Login.model.LoginModelHelper;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.presenter.LoginPresenter;
import com.torbedor.iReader.ui.view.DeleteEditText;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import java.util.ArrayList;

public class LoginViewPcode extends LinearLayout implements LoginPageView
{
	private DeleteEditText phoneInput;
	private EditText passwordInput;
	private TextView loginButton;
	private TextView getCodeButton;
	private LoginPresenter presenter;
	private TextView voiceButton;
	private LoginCallback loginCallback;
	/**
	 * While true, phone edits leave the get-code button alone; the get-code click and
	 * setGetCodeCountdown set it, and only resetGetCodeButton clears it.
	 */
	private boolean codeRequesting = false;
	private CodeRequestListener codeRequester;
	private TitleBar titleBar;
	private AlertDialogController dialogController;
	/**
	 * One-shot guard for onPageEnter; setPageEnteredFlag writes the inverse of its argument here.
	 */
	private boolean pageEntered;
	private View useAgreementView;
	private View privacyPolicyView;
	private CheckBox userAllowCheck;
	private View userAllowText;
	private LinearLayout agreementContent;
	private CheckBox agreementCheck;
	private TextView userAgreementText;
	private TextView privacyPolicyText;

	public LoginViewPcode(Context context)
	{
		super(context);
		initView(context);
	}

	public LoginViewPcode(Context context, AttributeSet attrs)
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
		// Passing this as the root attaches the inflated children to this layout, which every
		// findViewById below depends on.
		inflater.inflate(R.layout.account_login_pcode, this);

		titleBar = (TitleBar) findViewById(R.id.toolbar_layout_id);
		titleBar.setBackgroundColor(-1052689);
		// Stays hidden unless setupTitleBar finds a mode that shows it.
		titleBar.setVisibility(GONE);

		phoneInput = (DeleteEditText) findViewById(R.id.account_block_phonenum_login_name);
		phoneInput.setHintText(getResources().getString(R.string.login_tip_phone_number));
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		// Limits the phone field to 20 characters, and the password-reveal toggle is switched off
		// since this is a plain number.
		phoneInput.setMaxLength(20);
		phoneInput.setShowPasswordEnabled(false);

		passwordInput = (EditText) findViewById(R.id.account_block_phonenum_login_password);
		voiceButton = (TextView) findViewById(R.id.account_block_phonenum_login_voice);
		loginButton = (TextView) findViewById(R.id.account_block_phonenum_login_submit);


		getCodeButton = (TextView) findViewById(R.id.account_block_phonenum_login_getPcd);

		// Listeners are attached here once; the get-code and login buttons then change enabled
		// state only through the watchers and the countdown and reset methods.
		getCodeButton.setOnClickListener(getCodeClickListener);
		voiceButton.setOnClickListener(voiceClickListener);
		loginButton.setOnClickListener(loginClickListener);

		phoneInput.addTextChangedListener(phoneWatcher);
		passwordInput.addTextChangedListener(passwordWatcher);

		// Initial label; resetGetCodeButton restores this same text after a countdown.
		getCodeButton.setText("获取验证码");

		// The voice button starts hidden, so its click handler runs only if something makes it
		// visible.
		voiceButton.setVisibility(GONE);

		agreementContent = (LinearLayout) findViewById(R.id.ali_agreement_policy_content);
		agreementCheck = (CheckBox) findViewById(R.id.chb_agreement_policy);
		userAgreementText = (TextView) findViewById(R.id.ali_user_agreement);
		userAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		userAgreementText.getPaint().setAntiAlias(true);
		privacyPolicyText = (TextView) findViewById(R.id.ali_privacy_policy);
		privacyPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyPolicyText.getPaint().setAntiAlias(true);

		// Must run after agreementContent and both link text views are looked up just above,
		// because it dereferences them.
		refreshAgreementVisibility();

		initAgreementViews();
	}

	/**
	 * 初始化协议相关的视图组件
	 */
	private void initAgreementViews()
	{
		useAgreementView = findViewById(R.id.useAgreement);
		privacyPolicyView = findViewById(R.id.privacyPolicy);
		userAllowCheck = (CheckBox) findViewById(R.id.Id_user_allow_check);
		userAllowText = findViewById(R.id.Id_user_allow_tv);

		// Pushes the new checked state to the presenter and reports it; with no presenter the box
		// toggles on screen but nothing is recorded.
		userAllowCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				if (userAllowCheck != null && presenter != null)
				{
					presenter.setPrivacyChecked(userAllowCheck.isChecked());
					presenter.reportPrivacyCheck("勾选隐私协议", userAllowCheck.isChecked());
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// 动态设置 CheckBox 的右边距
		userAllowText.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				// Removes itself so the touch area is recalculated only once, on the first layout,
				// when the label's width is known.
				userAllowText.removeOnLayoutChangeListener(this);
				// The right-hand expansion equals the label's measured width, so a tap on the text
				// beside the box also toggles it.
				LoginModelHelper.expandTouchArea(userAllowCheck, Util.dipToPixel2(6), Util.dipToPixel2(6),
						userAllowText.getMeasuredWidth(), Util.dipToPixel2(3));
			}
		});
		// Applied at once with zero right expansion, because the label has not been measured yet;
		// the layout listener above replaces it.
		LoginModelHelper.expandTouchArea(userAllowCheck, Util.dipToPixel2(6), Util.dipToPixel2(6), 0, Util.dipToPixel2(3));

		useAgreementView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				if (presenter != null)
				{
					presenter.openUseProtocol();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		privacyPolicyView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				if (presenter != null)
				{
					presenter.openPrivacyAgreement();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * 检查密码是否有效
	 */
	private boolean isPasswordFilled()
	{
		// 判断password不为空，即可
		return !TextUtils.isEmpty(passwordInput.getText().toString());
	}

	/**
	 * 检查手机号是否有效
	 */
	private boolean isPhoneValid()
	{
		// Empty input is rejected before Util.isPhoneNumber is consulted, so both getCodeButton
		// and loginButton stay disabled on an empty field.
		String phone = phoneInput.getText().toString();
		return !TextUtils.isEmpty(phone) && Util.isPhoneNumber(phone);
	}

	/**
	 * 手机号输入框的文本监听器
	 */
	private TextWatcher phoneWatcher = new TextWatcher()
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
			// During a code request or countdown the get-code button keeps the state
			// setGetCodeCountdown gave it, and even the login button is not refreshed from phone
			// edits.
			if (codeRequesting)
			{
				return;
			}
			boolean isPhoneValid = isPhoneValid();
			boolean isPasswordFilled = isPasswordFilled();
			// Example: valid phone with empty code enables get-code but leaves login disabled;
			// both valid enables both.
			getCodeButton.setEnabled(isPhoneValid);
			loginButton.setEnabled(isPhoneValid && isPasswordFilled);
		}
	};

	/**
	 * 密码输入框的文本监听器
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
			// Touches only the login button, so it does not need the codeRequesting check the
			// phone watcher has.
			boolean isPhoneValid = isPhoneValid();
			boolean isPasswordFilled = isPasswordFilled();
			loginButton.setEnabled(isPhoneValid && isPasswordFilled);
		}
	};

	/**
	 * 获取验证码按钮的点击监听器
	 */
	private OnClickListener getCodeClickListener = new OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View v)
		{
			// The click is reported even when no requester is set.
			LoginManager.reportGetCodeClick();
			if (codeRequester != null)
			{
				// Set before the request so phone edits stop changing the button; it stays set
				// until resetGetCodeButton is called.
				codeRequesting = true;
				// Code type 0 is the SMS code per CodeRequestListener.
				codeRequester.onCodeRequest(phoneInput.getText().toString(), 0);
			}
			// Focus moves to the code field whether or not a request was sent.
			passwordInput.requestFocus();
			BEvent.event("FeatureCode.Unreach");
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * 语音验证码按钮的点击监听器
	 */
	private OnClickListener voiceClickListener = new OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View v)
		{
			// An invalid number shows a toast and returns early, but the click is still tracked.
			if (!isPhoneValid())
			{
				APP.showToast("请输入正确手机号码");
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// The dialog controller is created on first use and reused; its result listener is
			// replaced on every click.
			if (dialogController == null)
			{
				dialogController = new AlertDialogController();
			}
			dialogController.setListenerResult(new IDefaultFooterListener()
			{
				@Override
				public void onEvent(int eventType, Object object)
				{
					// Only event type 11 from the dialog sends the request, with code type 1
					// (voice); other events close without requesting.
					if (eventType == 11)
					{
						codeRequester.onCodeRequest(phoneInput.getText().toString(), 1);
					}
				}
			});
			dialogController.showDialog(APP.getCurrActivity(), "语音验证码将以电话形式通知到您，请注意接听", "语音验证码");
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * 登录按钮的点击监听器
	 */
	private View.OnClickListener loginClickListener = new View.OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View v)
		{
			// 如果开启了隐私协议，并且未勾选，阻止登录点击
			if (presenter != null && LoginManager.isSpecialChannel() && !agreementCheck.isChecked())
			{
				// Reports 0 for a blocked click, against 1 below for a click that gets past the
				// agreement check.
				LoginManager.reportAgreeClick(0);
				presenter.showPrivacyDialog(new IDefaultFooterListener()
				{
					@Override
					public void onEvent(int eventType, Object msg)
					{
						// Event 12 only reports the cancel; no login happens and the box stays
						// unchecked.
						if (eventType == 12)
						{
							LoginManager.reportPrivacyCancel();
						}
						else
						{
							// The presenter may have been cleared while the dialog was open, so it
							// is checked again inside the callback.
							if (presenter == null)
								return;
							if (presenter.isViewAttached())
							{
								LoginFragment fragment = presenter.getView();
								// Logs in only when the fragment still has an activity and the
								// event is 11.
								if (fragment.getActivity() != null && eventType == 11)
								{
									LoginManager.reportPrivacyAgree();
									// Checking the box means a later login click passes the
									// agreement check without showing the dialog again.
									agreementCheck.setChecked(true);
									if (loginCallback != null)
									{
										loginCallback.onLogin(LoginType.Phone, phoneInput.getText().toString(),
												passwordInput.getText().toString());
									}
								}

							}
						}
					}
				});
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// Reaching here means either the channel has no agreement check or the box is already
			// checked.
			if (LoginManager.isSpecialChannel())
			{
				LoginManager.reportAgreeClick(1);
			}
			else
			{
				LoginManager.reportLoginTypeClick("0");
			}
			// The entered phone and code are sent without re-validation here; the watchers' enable
			// state on the button is what gates this path.
			if (loginCallback != null)
			{
				loginCallback.onLogin(LoginType.Phone, phoneInput.getText().toString(),
						passwordInput.getText().toString());
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};


	/**
	 * 刷新隐私协议区域的显示状态
	 */
	public void refreshAgreementVisibility()
	{
		// On the special channel the agreement row is shown and fresh link listeners are attached,
		// replacing any from an earlier call; otherwise the row is hidden.
		if (LoginManager.isSpecialChannel())
		{
			agreementContent.setVisibility(View.VISIBLE);
			userAgreementText.setOnClickListener(new OnClickListener()
			{
				@Override
				@SensorsDataInstrumented
				public void onClick(View v)
				{
					if (presenter != null)
					{
						presenter.openUseProtocol();
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			privacyPolicyText.setOnClickListener(new OnClickListener()
			{
				@Override
				@SensorsDataInstrumented
				public void onClick(View v)
				{
					if (presenter != null)
					{
						presenter.openPrivacyAgreement();
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
		else
		{
			agreementContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置标题栏的显示、返回键和主题
	 */
	public void setupTitleBar(LoginFragment fragment)
	{
		// Dereferences presenter without a null check, so setPresenter must be called before this.
		switch (presenter.getLoginMode())
		{
			// These three modes show the title bar themed by the fragment, with a back button that
			// closes the page through the presenter.
			case LOGIN:
			case LoginByPhone:
			case LoginByWx:
				titleBar.setVisibility(View.VISIBLE);
				fragment.addThemeView(titleBar);
				titleBar.setImmersive(fragment.getIsImmersive());
				titleBar.setTitle("手机号登录");
				titleBar.setNavigationIconDefault();
				titleBar.setNavigationOnClickListener(new OnClickListener()
				{
					@Override
					@SensorsDataInstrumented
					public void onClick(View v)
					{
						if (presenter != null)
						{
							presenter.closePage();
						}
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
				if (presenter != null)
				{
					// Syncs the privacy checkbox with the state the presenter holds, so it matches
					// after the page is shown again.
					setAgreementChecked(presenter.isPrivacyChecked());
				}
				break;
			default:
				// Any other mode keeps the title bar hidden.
				titleBar.setVisibility(GONE);
				break;
		}
	}

	/**
	 * 获取焦点到手机号输入框
	 */
	public void focusPhoneInput()
	{
		phoneInput.requestFocus();
	}

	/**
	 * 重置获取验证码按钮的状态
	 */
	public void resetGetCodeButton(int loginType)
	{
		// Clears the request flag and recomputes the button from the current phone, so an invalid
		// number leaves it disabled after the countdown.
		codeRequesting = false;
		getCodeButton.setEnabled(isPhoneValid());
		getCodeButton.setText("获取验证码");
	}

	/**
	 * 设置获取验证码按钮的倒计时状态
	 */
	public void setGetCodeCountdown(boolean codeSent, boolean enabled, String tipStr)
	{
		// Keeps phone edits from re-enabling the button during the countdown; a null or empty tip
		// leaves the previous label in place.
		codeRequesting = true;
		getCodeButton.setEnabled(enabled);
		if (!TextUtils.isEmpty(tipStr))
		{
			getCodeButton.setText(tipStr);
		}
	}

	/**
	 * 设置登录回调
	 */
	public void setLoginCallback(LoginCallback callback)
	{
		this.loginCallback = callback;
	}

	/**
	 * 禁用手机号输入框
	 */
	public void lockPhoneInput(boolean closeSystemRecommend)
	{
		// Works on the inner EditText: drops focus, blocks focus by touch and by keys, greys the
		// text, and hides the delete control.
		EditText editText = phoneInput.getEditText();
		editText.clearFocus();
		editText.setFocusable(false);
		editText.setEnabled(false);
		editText.setFocusableInTouchMode(false);
		editText.setTextColor(getResources().getColor(R.color.color_common_text_disable));
		phoneInput.setDeleteEnabled(false);
	}

	/**
	 * 设置验证码请求器
	 */
	public void setCodeRequester(CodeRequestListener requester)
	{
		this.codeRequester = requester;
	}

	/**
	 * 设置用于验证码请求的手机号
	 */
	public void setPhoneForCode(String phoneNumber)
	{
		// Null or empty input leaves the field unchanged; every "+86" occurrence is removed, so
		// "+86" followed by eleven digits becomes the eleven digits.
		if (!TextUtils.isEmpty(phoneNumber))
		{
			if (phoneNumber.contains("+86"))
			{
				phoneNumber = phoneNumber.replace("+86", "");
			}
			phoneInput.setText(phoneNumber);
			// Puts the cursor after the last character.
			phoneInput.setSelection(phoneInput.length());
		}
	}

	/**
	 * 设置presenter引用
	 */
	public void setPresenter(LoginPresenter presenter)
	{
		this.presenter = presenter;
	}

	/**
	 * 设置密码
	 */
	public void setPassword(String password)
	{
		// Null or empty values are ignored, so an existing code is never cleared through this
		// method.
		if (!TextUtils.isEmpty(password))
		{
			passwordInput.setText(password);
			passwordInput.setSelection(password.length());
		}
	}

	/**
	 * 设置登录按钮文字
	 */
	public void setLoginButtonText(String text)
	{
		loginButton.setText(text);
	}

	/**
	 * 设置手机号
	 */
	public void setPhone(String phone)
	{
		// Unlike setPhoneForCode, the text is set as given, with no prefix stripping or cursor
		// move; the phone watcher still runs.
		phoneInput.setText(phone);
	}

	/**
	 * 提交登录
	 */
	public void submitLogin()
	{
		// Calls the login callback directly, skipping the agreement check and the button's enabled
		// state.
		if (loginCallback != null)
		{
			loginCallback.onLogin(LoginType.Phone, phoneInput.getText().toString(), passwordInput.getText().toString());
		}
	}

	/**
	 * 设置协议勾选状态
	 */
	@Override
	public void setAgreementChecked(boolean checked)
	{
		// Updates userAllowCheck; the login click checks the separate agreementCheck box.
		if (userAllowCheck != null)
		{
			userAllowCheck.setChecked(checked);
		}
	}

	/**
	 * 界面进入时调用
	 */
	@Override
	public void onPageEnter()
	{
		// Fires enterPageEvent at most once until setPageEnteredFlag re-arms it, and only while a
		// presenter is set.
		if (presenter != null && !pageEntered)
		{
			presenter.enterPageEvent();
			pageEntered = true;
		}
	}

	/**
	 * 设置页面进入标志
	 */
	@Override
	public void setPageEnteredFlag(boolean entered)
	{
		// Stores the inverse: passing true clears the guard so the next onPageEnter fires again,
		// and passing false marks the page as already entered.
		pageEntered = !entered;
	}

	/**
	 * 清除输入框焦点
	 */
	public void clearInputs()
	{
		if (passwordInput != null)
			passwordInput.clearFocus();
		if (phoneInput != null)
			phoneInput.clearFocus();
	}

	/**
	 * 禁用手机号输入区域
	 */
	public void disablePhoneInput()
	{
		phoneInput.setEnabled(false);
		// Also deselects and disables the parent container; the cast assumes the phone field sits
		// in a ViewGroup.
		ViewGroup vg = (ViewGroup) phoneInput.getParent();
		vg.setSelected(false);
		vg.setEnabled(false);
	}

	/**
	 * 获取手机号
	 */
	public String getPhoneText()
	{
		// Returns an empty string instead of null when the phone field is absent.
		String result = "";
		if (phoneInput != null)
		{
			result = phoneInput.getText().toString();
		}
		return result;
	}

	/**
	 * 关闭隐私协议UI
	 */
	public void hideAgreement()
	{
		// Hides the agreement row regardless of channel; refreshAgreementVisibility can show it
		// again.
		agreementContent.setVisibility(GONE);
	}

	/**
	 * 关闭软键盘
	 */
	public void hideKeyboard()
	{
		// Both fields are passed so the keyboard closes whichever of them holds focus.
		ArrayList<View> arrayList = new ArrayList<View>();
		arrayList.add(phoneInput);
		arrayList.add(passwordInput);
		Util.hideSoftKeyboard(getContext(), arrayList);
	}


}
