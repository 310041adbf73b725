/*
 * Presents the login page that the fragment shows: it reads the launch arguments into a launch
 * mode, sets the matching view up, and turns user actions into requests on a LoginManager. Results
 * come back through several listener interfaces that this class implements, for countdown,
 * loading, login results, the finish broadcast and one-key login. The launch mode stored in
 * launcherFor decides which view is built, which request type and mode are sent, and whether
 * tracking events are sent at all. The constructor registers a broadcast receiver that onDestroy
 * unregisters, and onViewCreated must run before the request methods because it fills the launch
 * state they read.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.Login.model.LoginModelHelper;
import com.torbedor.iReader.account.LoginResultListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdAuthor.OneKeyLoginManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends FragmentPresenter<LoginFragment> implements LoginManager.CountdownView, LoginResultListener, LoginManager.LoadingView, LoginManager.LoginResultView, LoginBroadReceiver.LoginReceiverListener, OneKeyLoginManager.LoginResultListener {

	/**
	 * Created in the constructor and wired back to this presenter as account, countdown, loading
	 * and result listener, so every manager callback lands in a method of this class.
	 */
	private LoginManager loginManager;
	private LauncherByType launcherBy;
	/**
	 * The type reported in success and error events; set from the last used type on view creation,
	 * then overwritten by submitLogin, loginByThirdType and setLoginType.
	 */
	private LoginType loginType;
	private LoginType initialLoginType;
	/**
	 * Launch mode from the "LauncherFor" argument, LoginByPhone when absent; nearly every branch
	 * in this class reads it.
	 */
	private LauncherForType launcherFor;
	private Bundle launchArgs;
	private String fromSource;
	private String triggerPosition;
	private String loginPhoneNum;
	private String argUserName;
	private float newUserRedEnvelopeCoin;
	private boolean newUserRedEnvelopeCoinType;
	private float loginReward;
	private float loginRewardMonth;
	/**
	 * Becomes true after the first verify-code request and is never cleared here; from then on
	 * back presses on the phone tab ask for confirmation.
	 */
	private boolean codeSent;
	private boolean checkedAgreement;
	/**
	 * Remembered by submitLogin so that onLoginError can hand the name to the follow-up bind or
	 * verify page.
	 */
	private String userName = "";
	/**
	 * Bound to the looper of the thread that builds the presenter; onLoginSuccess posts its
	 * delayed finish broadcast through it.
	 */
	private Handler handler = new Handler(Looper.myLooper());
	private LoginBroadReceiver receiver;

	public LoginPresenter(LoginFragment returnBookFragment) {
		super(returnBookFragment);
		loginManager = new LoginManager(returnBookFragment.getActivity());
		loginManager.setAccountListener(this);
		loginManager.setCountdownView(this);
		loginManager.setLoadingView(this);
		loginManager.setResultView(this);
		// The receiver reports back to this presenter, so it and the filter below must be
		// unregistered in onDestroy to avoid leaking the presenter.
		receiver = new LoginBroadReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
		// Ordered broadcasts reach receivers in descending priority, so this value sets where this
		// receiver stands among others for the same action.
		filter.setPriority(3);
		ActionManager.registerBroadcastReceiver(receiver, filter);
	}

	private String getLoginPositionName() {
		// The login tab is checked first; when neither tab is active the position is an empty
		// string.
		return mView.isLoginTab() ? "微信登录" : mView.isPhoneTab() ? "手机号登录" : "";
	}

	/**
	 * Sends a page-exposure event, but only when the page was opened for logging in; JSON errors
	 * are swallowed, so a failed report never interrupts the page.
	 */
	public void enterPageEvent() {
		if (!isLoginLauncher()) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("block", "page");
			data.put("position", "访问登录页");
			data.put("content", getLoginPositionName());
			data.put("source_detail", triggerPosition);
			SensorsDataHelper.trackEvent("enter_Page", data);
			if (PluginRely.isDebuggable()) {
				LOG.D("login_event", "登录页曝光布点: " + data.toString());
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Holds -1 when the launch extras lacked the key, and 0 when no extras bundle was passed at
	 * all.
	 */
	public float getNewUserRedEnvelopeCoin() {
		return newUserRedEnvelopeCoin;
	}

	public boolean isNewUserRedEnvelopeCoinType() {
		return newUserRedEnvelopeCoinType;
	}

	public LauncherForType getLauncherFor() {
		return launcherFor;
	}

	/** Same as {@link #getLauncherFor()}. */
	public LauncherForType getLoginMode() {
		return launcherFor;
	}

	public float getLoginReward() {
		return loginReward;
	}

	public float getLoginRewardMonth() {
		return loginRewardMonth;
	}

	public boolean isAgreementChecked() {
		return checkedAgreement;
	}

	public void setAgreementChecked(boolean checked) {
		checkedAgreement = checked;
	}

	/** Same as {@link #isAgreementChecked()}. */
	public boolean isAgreed() {
		return isAgreementChecked();
	}

	/** Same as {@link #setAgreementChecked(boolean)}. */
	public void setPrivacyAgreed(boolean agreed) {
		setAgreementChecked(agreed);
	}

	/** The login type the user chose; success and error reports name it. */
	public void setLoginType(LoginType type) {
		loginType = type;
	}

	public boolean isPrivacyChecked() {
		return isAgreementChecked();
	}

	public void setPrivacyChecked(boolean checked) {
		setAgreementChecked(checked);
	}

	public void showPrivacyDialog(IDefaultFooterListener listener) {
		showPrivacyPolicyDialog(listener);
	}

	public void reportPrivacyCheck(String buttonName, boolean checked) {
		reportItemClick(buttonName, checked);
	}

	public void closePage() {
		if (isViewAttached()) {
			mView.getCoverFragmentManager().finishFragment(mView);
		}
	}

	/** The one-key login ended (it saved and reported the type itself): a success closes this page. */
	@Override
	public void onLoginResult(LoginType type, boolean success) {
		hideLoading();
		if (success) {
			closePage();
		}
	}

	@Override
	public void onLoading() {
		showLoading();
	}

	/** The content reported with the privacy pop-up: the login type it was opened for. */
	public String buildPopupParams(LoginType type) {
		return getLoginTypeName(type);
	}

	/**
	 * Reports the privacy pop-up: windowName is the pop-up, content what buildPopupParams gave,
	 * button the tapped button (null when shown).
	 */
	public void reportPopup(String eventId, String content, String windowName, String button) {
		reportWindowEvent(eventId, windowName, content, button);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Both fields start as the last used login type; initialLoginType keeps that starting
		// value while loginType changes with later actions.
		loginType = initialLoginType = LoginModelHelper.getLastLoginType();
		launcherBy = LauncherByType.Unknow;
		launcherFor = LauncherForType.LoginByPhone;

		launchArgs = getView().getArguments();
		if (launchArgs != null) {
			Serializable launcherByValue = launchArgs.getSerializable("LauncherBy");
			Serializable launcherForValue = launchArgs.getSerializable("LauncherFor");
			// A missing value falls back to Unknow; a present value of another Serializable type
			// would fail the cast.
			launcherBy = launcherByValue == null ? LauncherByType.Unknow : (LauncherByType) launcherByValue;
			launcherFor = launcherForValue == null ? LauncherForType.LoginByPhone : (LauncherForType) launcherForValue;
			loginPhoneNum = launchArgs.getString("LoginPhoneNum");
			argUserName = launchArgs.getString("LoginUserName");
			Bundle extraBundle = launchArgs.getBundle("launcherExtraParam");
			if (extraBundle != null) {
				fromSource = extraBundle.getString("loginFromSource");
				triggerPosition = extraBundle.getString("loginTriggerPosition");
				newUserRedEnvelopeCoin = extraBundle.getFloat("newUser_red_envelope_coin",-1);
				newUserRedEnvelopeCoinType = extraBundle.getBoolean("newUser_red_envelope_coin_type",false);
				try {
					// A missing "login_reward" string makes parseFloat throw, which is caught and
					// logged, so the month value is then left unparsed too and both stay at 0.
					loginReward = Float.parseFloat(extraBundle.getString("login_reward"));
					loginRewardMonth = Float.parseFloat(extraBundle.getString("login_reward_month"));
				} catch (Throwable e) {
					LOG.e(e);
				}
			}
			// Runs after the manager exists, so setNeedConfirm always receives an explicit true or
			// false.
			parseBindPhoneFlag(launchArgs);
			// A missing key reads as false, so the agreement starts unchecked unless the caller
			// set it.
			checkedAgreement = launchArgs.getBoolean("isCheckedAgreement");
		}
		// Must follow the argument parsing, since the view chosen depends on launcherFor and the
		// enabled state on checkedAgreement.
		setupInitialView();
		setupDialogListener();
		// Stores the time the login page was last opened, in milliseconds since the epoch.
		SPHelper.getInstance().setLong("login_remind_time", System.currentTimeMillis());
		HashMap<String, String> map = new HashMap<String, String>();
		// The origin is sent as the enum ordinal, so reordering LauncherByType constants changes
		// the reported values.
		map.put("origin", String.valueOf(launcherBy.ordinal()));
		BEvent.event("launchLogin", map);
	}

	/**
	 * Login-type modes fall to the default branch and get the tabbed login view; any other mode
	 * without its own case gets the phone view, and its inputs stay disabled until the agreement
	 * is checked.
	 */
	private void setupInitialView() {
		switch (launcherFor) {
			case CHANGE_PWD:
				mView.initChangePwdView(loginPhoneNum);
				mView.fillPcodeFromDevice();
				break;
			case BIND_PHONE:
				mView.initBindPhoneView();
				mView.fillPcodeFromDevice();
				break;
			case NEED_VERIFY:
				mView.showIdentifyPage(loginPhoneNum);
				break;
			case NEED_BIND:
				mView.showBindPhonePage();
				break;
			case CHANGE_PHONE_NEW:
				mView.initBindPhoneView();
				break;
			default:
				mView.initLoginView(isLoginLauncher() ? launcherFor : LauncherForType.LoginByPhone);
				mView.fillPcodeFromDevice();
				mView.setViewsEnabled(isAgreementChecked());
		}
	}

	/**
	 * Sets the manager's confirm flag from the JSON in the "data" argument; an empty string, bad
	 * JSON or a missing "loginFromBindPhone" key all give false.
	 */
	private void parseBindPhoneFlag(Bundle argument) {
		if (loginManager == null || argument == null) {
			return;
		}
		String flagString = argument.getString("data");
		boolean needConfirm = false;
		if (!StringUtil.isEmpty(flagString)) {
			try {
				JSONObject object = new JSONObject(flagString);
				boolean b = object.optBoolean("loginFromBindPhone", false);
				needConfirm = b;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		loginManager.setNeedConfirm(needConfirm);
	}

	/**
	 * Cancelling a dialog on the host activity releases the manager, which ends any request it is
	 * running.
	 */
	private void setupDialogListener() {
		if (!isViewAttached()) {
			return;
		}
		((ActivityBase) mView.getActivity()).setDialogListener(new APP.DialogCancelListener() {
			@Override
			public void onCancel(Object which) {
				loginManager.release();
			}
		}, null);
	}

	/**
	 * The agreement flag is cleared first, so the one-key manager always starts with the privacy
	 * check off. This presenter is set as its listener, so results arrive at onLoginResult,
	 * onLoading, onFallbackToPhone and onAuthCancel.
	 */
	private void startOneKeyLoginFlow() {
		if (!isViewAttached()) {
			return;
		}
		checkedAgreement = false;
		OneKeyLoginManager.getInstance().setPrivacyChecked(isAgreementChecked());
		OneKeyLoginManager.getInstance().parseLaunchParams(launchArgs);
		OneKeyLoginManager.getInstance().setResultListener(this);
		OneKeyLoginManager.getInstance().login(APP.getAppContext());
	}

	@Override
	public void onDestroy() {
		// Hidden before the superclass teardown, since hideLoading does nothing once the view is
		// detached.
		hideLoading();
		super.onDestroy();
		ActionManager.unregisterBroadcastReceiver(receiver);
	}

	public void showPhoneLogin() {
		mView.showPhoneLogin();
	}

	public void showLoginPageAgain() {
		mView.showLoginPage();
	}

	public void onBackClick() {
		mView.getActivity().onBackPressed();
		reportPositionClick("返回");
	}

	public void showForgetPwdPage() {
		if (mView != null) {
			LoginForgetpwdFragment fragment = new LoginForgetpwdFragment();
			mView.getCoverFragmentManager().startFragmentForResult(fragment, 1);
		}
	}

	/**
	 * Maps the launch mode to the real request type and manager mode, so the type passed in only
	 * counts for plain login modes. In the verify and bind modes the fourth argument is replaced
	 * by the user name from the launch arguments. For example, with CHANGE_PWD the manager gets
	 * mode 2 and LoginType.ChangePwd whatever requestType was.
	 */
	public void submitLogin(LoginType requestType, String name, String pwd, String type) {
		// Kept as the caller's type, before the remapping below, so the reports still name the
		// method the user picked.
		loginType = requestType;
		userName = name;

		if (launcherFor == LauncherForType.CHANGE_PHONE_NEW) {
			loginManager.setMode(4);
			requestType = LoginType.ChangePhoneNew;
		} else if (launcherFor == LauncherForType.CHANGE_PWD) {
			loginManager.setMode(2);
			requestType = LoginType.ChangePwd;
		} else if (launcherFor == LauncherForType.BIND_PHONE) {
			loginManager.setMode(4);
			requestType = LoginType.BundPhone;
		} else if (launcherFor == LauncherForType.NEED_VERIFY) {
			requestType = LoginType.NeedVerify;
			type = this.argUserName;

			EventMapData data = new EventMapData();
			data.page_type = "account_code";
			data.page_name = "验证码校验账号";
			data.cli_res_type = "confirm";
			Util.clickEvent(data);
		} else if (launcherFor == LauncherForType.NEED_BIND) {
			requestType = LoginType.NeedBindPhone;
			type = this.argUserName;
			loginManager.setMode(4);

			EventMapData data = new EventMapData();
			data.page_type = "account_phone";
			data.page_name = "手机号校验账号";
			data.cli_res_type = "confirm";
			Util.clickEvent(data);
		}

		loginManager.loginByType(requestType, name, pwd, type, fromSource);
	}

	/**
	 * Chooses the mode string sent with the code: "3" for CHANGE_PHONE_NEW, "2" for
	 * CHANGE_PHONE_ORIGIN, "4" for BIND_PHONE only when already logged in, otherwise "1". For
	 * example, BIND_PHONE before login sends "1".
	 */
	public void sendVerifyCode(String phoneNum, int time) {
		codeSent = true;

		String mode = "1";

		if (launcherFor == LauncherForType.CHANGE_PWD) {
			loginManager.setMode(2);
			mode = "1";
		} else {
			if (launcherFor == LauncherForType.BIND_PHONE && PluginRely.isLoginSuccess()) {
				mode = "4";
			} else if (launcherFor == LauncherForType.CHANGE_PHONE_ORIGIN) {
				mode = "2";
			} else if (launcherFor == LauncherForType.CHANGE_PHONE_NEW) {
				mode = "3";
			}
		}

		loginManager.sendVerifyCode(phoneNum, time, mode);
	}

	/**
	 * Third-party types go to the manager by platform name, together with the launch source and
	 * trigger position; any type without a case only updates loginType.
	 */
	public void loginByThirdType(LoginType type) {
		switch (type) {
			case ThirdPlatformQQ:
				loginManager.loginWithPassword("qq", fromSource, triggerPosition);
				break;
			case ThirdPlatformWeibo:
				loginManager.loginWithPassword("weibo", fromSource, triggerPosition);
				break;
			case ThirdPlatformWeixin:
				loginManager.loginWithPassword("weixin", fromSource, triggerPosition);
				break;
			case TikTok:
				loginManager.loginWithPassword("tiktok", fromSource, triggerPosition);
				break;
			// Without a network the phone form is shown directly. Only with a network does it
			// start the one-key flow behind a loading dialog.
			case PlatformPhone:
				if (!NetUtil2.isNetworkAvailable()) {
					mView.showPhoneLogin();
				} else {
					showLoading("登录授权中,请稍候");
					startOneKeyLoginFlow();
				}
				break;
		}
		loginType = type;
	}

	/**
	 * The pop-up buttons come from a string array resource, and the tapped choice goes to the
	 * caller's listener.
	 */
	public void showPrivacyPolicyDialog(IDefaultFooterListener listener) {
		if (!isViewAttached()) {
			return;
		}
		TextView textView = (TextView) View.inflate(mView.getActivity(), R.layout.dialog_agreement_privacy_policy, null);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Util.dipToPixel2(24);
		params.rightMargin = Util.dipToPixel2(24);
		params.topMargin = Util.dipToPixel2(24);
		textView.setLayoutParams(params);
		textView.setText("根据相关政策要求，需要阅读并同意“用户协议和隐私政策”后才能进行登录操作。");
		AlertDialogController dialogController = new AlertDialogController();
		dialogController.showDialog(mView.getActivity(), textView, "", R.array.alert_login_agreement, true, false);

		dialogController.setListenerResult(listener);
	}

	/**
	 * Returns true when the press is consumed here. Once a code was sent and the phone tab is
	 * showing, a confirm dialog appears; otherwise, from the phone tab in a non-phone mode, the
	 * press goes back to the login page. In every other case the account helper is told the login
	 * failed, and false lets the activity go back. A code sent while not on the phone tab also
	 * ends at that failure path.
	 */
	public boolean handleBackPressed() {
		if (codeSent && isViewAttached() && mView.getActivity() instanceof ActivityBase) {
			if (mView.isPhoneTab()) {
				((ActivityBase) mView.getActivity()).setDialogEventListener(new IDefaultFooterListener() {
					@Override
					public void onEvent(int which, Object tag) {
						// 11: keep logging in, 12: leave the login page
						boolean needFinish = false;
						if (which == 12) {
							needFinish = true;
						}

						if (which == 11) {
							reportWindowEvent("click_Window", "手机号登录", "未完成验证提醒弹窗", "继续登录");
						} else if (which == 12) {
							reportWindowEvent("click_Window", "手机号登录", "未完成验证提醒弹窗", "暂不登录");
						}

						if (!needFinish || !isViewAttached()) {
							return;
						}

						// In phone-only mode there is no login page to return to, so leaving
						// closes the fragment.
						if (launcherFor == LauncherForType.LoginByPhone) {
							mView.finish();
						} else {
							mView.showLoginPage();
						}
					}
				}, null);
				((ActivityBase) mView.getActivity()).getAlertDialogController().showBaseContentTxtAndBtnDialog(mView.getActivity(), "未完成验证，确定退出登录页?", "暂不登录", "继续登录", true, true, false);

				reportWindowEvent("popup_Window", "手机号登录", "未完成验证提醒弹窗", null);
				return true;
			}

		} else if (mView.isPhoneTab() && launcherFor != LauncherForType.LoginByPhone) {
			mView.showLoginPage();
			return true;
		}

		AccountHelper.onLoginResult(false);
		return false;
	}

	public void openUnbindPage() {
		EntranceHelper.openUrl(URL.URL_UNBIND_PAGE);

		EventMapData data = new EventMapData();
		data.page_type = "account_code";
		data.page_name = "验证码校验账号";
		data.cli_res_type = "change";
		Util.clickEvent(data);
	}

	public void openUseProtocol() {
		EntranceHelper.openUrl(URL.URL_USE_PROTOCOL);
	}

	public void openPrivacyAgreement() {
		EntranceHelper.openUrl(URL.URL_PRIVACY_AGREEMENT);
	}

	/**
	 * hasContent is sent as content_number 1 or 0, for example 1 when the privacy box ends up
	 * ticked.
	 */
	public void reportItemClick(String buttonName, boolean hasContent) {
		if (!isLoginLauncher()) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("block", "Item");
			data.put("position", getLoginPositionName());
			data.put("button", buttonName);
			data.put("content_number", hasContent ? 1 : 0);
			data.put("source_detail", triggerPosition);
			SensorsDataHelper.trackEvent("click_Item", data);
			if (PluginRely.isDebuggable()) {
				LOG.D("login_event", "点击是否同意隐私协议布点: " + data.toString());
			}
		} catch (Exception e) {
		}
	}

	public void reportPositionClick(String buttonName) {
		if (!isLoginLauncher()) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("block", "Item");
			data.put("position", getLoginPositionName());
			data.put("button", buttonName);
			data.put("source_detail", triggerPosition);
			SensorsDataHelper.trackEvent("click_Item", data);
			if (PluginRely.isDebuggable()) {
				LOG.D("login_event", "点击布点: " + data.toString());
			}
		} catch (Exception e) {

		}
	}

	public void reportLoginType(LoginType item) {
		reportPositionClick(getLoginTypeName(item));
	}

	/**
	 * A null buttonName marks the pop-up as shown rather than clicked, since the JSON put drops
	 * the key for a null value.
	 */
	public void reportWindowEvent(String eventId, String posName, String content, String buttonName) {
		if (!isLoginLauncher()) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("source_detail", triggerPosition);
			data.put("block", "window");
			data.put("position", posName);
			data.put("content", content);
			data.put("button", buttonName);
			SensorsDataHelper.trackEvent(eventId, data);
			if (PluginRely.isDebuggable()) {
				LOG.D("login_event", "弹窗: " + eventId + "---:" + data.toString());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Both phone types share one name; null is returned for a null type and for every type without
	 * a case.
	 */
	public String getLoginTypeName(LoginType type) {
		if (type == null) {
			return null;
		}
		switch (type) {
			case PlatformPhone:
			case Phone:
				return "手机号登录";
			case ThirdPlatformWeixin:
				return "微信登录";
			case ThirdPlatformQQ:
				return "QQ登录";
			case TikTok:
				return "抖音登录";
			default:
				return null;

		}
	}

	@Override
	public void onLoginSuccess(final boolean fromPwd) {
		if (!isViewAttached()) {
			return;
		}
		// Because && binds before ||, fromPwd only gates the LOGIN mode; in LoginByWx and
		// LoginByPhone the type is saved on every success.
		if (fromPwd && launcherFor == LauncherForType.LOGIN || launcherFor == LauncherForType.LoginByWx || launcherFor == LauncherForType.LoginByPhone) {
			LoginModelHelper.saveLastLoginType(loginType.getValue());
		}
		reportToastEvent(null, fromPwd);

		// Posted instead of run at once so that the account helper is told outside this callback;
		// the delay it returns then sets when the finish broadcast goes out.
		handler.post(new Runnable() {
			@Override
			public void run() {
				final int delay = AccountHelper.onLoginResult(fromPwd);
				if (!isViewAttached()) {
					return;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isViewAttached()) {
							return;
						}
						Intent intent = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
						intent.putExtra("loginSuccess", fromPwd);
						// A delay of 0 asks receivers to close with an animation; any other delay
						// asks them not to.
						intent.putExtra("needFinishAnimation", delay == 0);
						// This presenter's own receiver is registered for the same action, so the
						// broadcast reaches it as well.
						ActionManager.sendOrderedBroadcast(intent);
					}
				}, delay);
			}
		});

		// Reported after the broadcast is only scheduled, so it runs before the delayed broadcast
		// is sent.
		if (fromPwd && launcherFor == LauncherForType.CHANGE_PWD) {
			LoginManager.reportChangePwdSuccess(2);
		}
	}


	@Override
	public void onCountdownError(int errCode) {
		if (isViewAttached()) {
			mView.resetPcodeTimer();
		}
	}

	@Override
	public void updateCountdown(boolean waiting, boolean countdown, String seconds) {
		if (isViewAttached()) {
			mView.updatePcodeState(waiting, countdown, seconds);
		}
	}

	@Override
	public void onCancel2(LoginType type) {
		if (mView == null || mView.getActivity() == null) {
			return;
		}
		hideLoading();
		mView.getActivity().finish();
	}

	/**
	 * Same handling as onCancel2: the loading dialog is closed and the whole activity finishes,
	 * not just this fragment.
	 */
	public void onAuthCancel(LoginType type, boolean result) {
		if (mView == null || mView.getActivity() == null) {
			return;
		}
		hideLoading();
		mView.getActivity().finish();
	}

	@Override
	public void onLoginError(int errCode, String errMessage, String param) {
		// Both special codes open a new login fragment over this one with the remembered user
		// name; any other error just shows its message when there is one.
		Bundle args = new Bundle();
		// 30055: account has to bind a phone, 30054: account has to be verified
		if (errCode == 30055) {
			args.putSerializable("LauncherFor", LauncherForType.NEED_BIND);
			args.putString("LoginUserName", userName);
			LoginFragment loginFragment = LoginFragment.newInstance(args);
			mView.getCoverFragmentManager().startFragment(loginFragment);
		} else if (errCode == 30054) {
			args.putSerializable("LauncherFor", LauncherForType.NEED_VERIFY);
			args.putString("LoginUserName", userName);
			// An empty result from extractPhone leaves the key out, so the verify page receives no
			// phone number.
			String phoneNum = extractPhone(param);
			if (!TextUtils.isEmpty(phoneNum)) {
				args.putString("LoginPhoneNum", phoneNum);
			}
			LoginFragment loginFragment = LoginFragment.newInstance(args);
			mView.getCoverFragmentManager().startFragment(loginFragment);
		} else if (!TextUtils.isEmpty(errMessage)) {
			APP.showToast(errMessage);
		}

		// Sent for every error code, including the two that open a new page.
		reportToastEvent(errMessage, false);
	}

	@Override
	public void onFallbackToPhone(LoginType type, boolean fromPwd) {
		// The flag passed in becomes the agreement state, so the phone form opens with the box
		// ticked or not as the one-key flow left it.
		setAgreementChecked(fromPwd);
		if (mView != null) {
			hideLoading();
			mView.showPhoneLogin();
		}
	}

	@Override
	public void onLoginNotify(boolean success) {
		if (isViewAttached()) {
			mView.getCoverFragmentManager().finishFragment(mView);
		}
	}

	@Override
	public void onDismiss() {
		if (isViewAttached()) {
			reportToastEvent("取消绑定", false);
		}
	}

	@Override
	public void onNeedBind(boolean confirm) {
		if (confirm && isViewAttached()) {
			mView.getCoverFragmentManager().startFragment(LoginSetpwdFragment.newInstance(loginManager.getToken(), false));
		}
	}

	/**
	 * Reads body.phone from the error payload; empty input, bad JSON or a missing body all give an
	 * empty string.
	 */
	private String extractPhone(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONObject body = jsonObject.optJSONObject("body");
				if (body != null) {
					return body.optString("phone", "");
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private void reportToastEvent(String msg, boolean success) {
		if (!isLoginLauncher()) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("source_detail", triggerPosition);
			data.put("block", "toast");
			// Uses loginType as it is at report time, so the content names the last type chosen.
			data.put("content", getLoginTypeName(loginType));
			data.put("result", success ? "success" : "fail");
			data.put("err_msg", msg);
			SensorsDataHelper.trackEvent("popup_Toast", data);
			if (PluginRely.isDebuggable()) {
				LOG.D("login_event", "登录结果:  " + data.toString());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only the LOGIN, LoginByWx and LoginByPhone modes count; tracking and page activation are
	 * skipped in all other modes.
	 */
	private boolean isLoginLauncher() {
		if (launcherFor == null) {
			return false;
		}

		return launcherFor == LauncherForType.LOGIN || launcherFor == LauncherForType.LoginByWx || launcherFor == LauncherForType.LoginByPhone;
	}

	public void showLoading() {
		if (isViewAttached()) {
			mView.showProgressDialog(APP.getString(R.string.progressing));
		}
	}

	@Override
	public void showLoading(String tip) {
		if (isViewAttached()) {
			mView.showProgressDialog(tip);
		}
	}

	@Override
	public void hideLoading() {
		if (isViewAttached()) {
			mView.hideProgressDialog();
		}
	}

	@Override
	public void showMessage(String msg) {
		APP.showToast(msg);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isLoginLauncher()) {
			mView.deactivateCurrentPage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isLoginLauncher()) {
			return;
		}
		// On SDK levels 29 to 31 the page is activated only while its activity is on top; other
		// levels activate it on every resume.
		if (Build.VERSION.SDK_INT >= 29 && Build.VERSION.SDK_INT < 32) {
			if (APP.isTopActivity(mView.getActivity())) {
				mView.activateCurrentPage();
			}
		} else {
			mView.activateCurrentPage();
		}
	}

	public void resetPassword(String phoneNumber, String accessToken) {
		loginManager.resetPassword(phoneNumber, accessToken);
	}

	/**
	 * A success is handled as a password-style login, since the success flag is passed on as
	 * fromPwd.
	 */
	@Override
	public void onFinish3(boolean success, int code, String msg) {
		if (isViewAttached()) {
			mView.hideProgressDialog();
		}
		if (success) {
			onLoginSuccess(success);
		} else {
			APP.showToast(R.string.authorize_failure);
			reportToastEvent(msg, false);
		}
	}

	@Override
	public void onFinish(boolean b) {
		if (isViewAttached()) {
			// Unlike onLoginNotify, this closes the fragment with an animation.
			mView.getCoverFragmentManager().finishFragmentWithAnimation((BaseFragment) mView);
		}
	}

	@Override
	public void onCountdownBegin() {
		if (isViewAttached()) {
			reportPositionClick("获取验证码");
		}
	}

}
