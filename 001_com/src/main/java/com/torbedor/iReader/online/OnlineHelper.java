/*
 * Routes handler messages for a page shown in a CustomWebView. Payment, subscription, download,
 * avatar-upload and floating-window events arrive as Message codes in handleMessage, and most of
 * them end by running a JavaScript status function in the page through loadUrl. Pay-start messages
 * store mFeePurpose and mIsFullOrder so that a later 613 result can forward them. A floating
 * CommonWindow is built from JSON the page sends through mJsCallback, held in mCityWindow and
 * mWindowWebView, and torn down through WindowControl and the listeners here. onResume installs
 * those callbacks into WindowControl, and onPause sets mIsPause, which stops the fee screens from
 * opening.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.core.fee.FeeHuaFuBao2;
import com.torbedor.iReader.core.fee.FeeSMS3;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.OnlineOrderPayHelper;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.ZhiFuBaoHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.thirdplatform.push.PushStartShelfInfo;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.AnimationStateListener;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.IreaderJsCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.ReOrderListener;
import com.torbedor.iReader.ui.view.bookCityWindow.ShowDismissListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowControl;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowEventListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowParamEntity;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.uploadicon.ActivityUploadIcon;
import com.torbedor.iReader.uploadicon.UploadIconHelper;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.eyecare.PermissionUtils;

/**
 * T is the controller type the base class keeps in mControler; code here checks whether its get()
 * is an Activity, BaseFragment or WebFragment before using it.
 */
public class OnlineHelper<T> extends HandlerMessageHelper {
	
	public static final String KEY_PAY_RESULT_JSON = "KEY_PAY_RESULT_JSON";
	
	/** 请求码：支付的Activity */
	private static final int REQUEST_CODE_FEE = 0x1000;
	/** 请求码：重新支付的Activity */
	private static final int REQUEST_CODE_REFEE = 0x1001;

	/**
	 * Codes put into the JSON given to the page's failure functions; getPayResultJson gives the
	 * two negative failure codes a localized message and leaves msg empty for
	 * PAY_RESULT_CODE_UNHANDLE.
	 */
	public static final int PAY_RESULT_CODE_UNHANDLE = -8000;
	public static final int PAY_RESULT_CODE_USER_CANCEL = -9000;
	public static final int PAY_RESULT_CODE_NET_ERROR = -9001;
	public static final int RESULT_CANCELED = 0;
	private boolean mIsInstallStarted = false; // 是否开始了应用安装
	
	/**
	 * Held weakly so this helper does not keep the page's web view alive; loadUrl drops the script
	 * once the view has been collected.
	 */
	public WeakReference<CustomWebView> mWebView;
	
	protected WxBroadcastReceiver mWxBroadcastReceiver;

	/**
	 * Set by each pay-start message and sent as arg1 of 614 or 615 when 613 resolves a result;
	 * 611, 616 and 617 set it to 2.
	 */
	protected int mFeePurpose;// 充值目的
	/**
	 * Sent as arg2 with the pay result; 609 sets 0 for a large FeeHuaFuBao2 fee and 1 otherwise,
	 * and the other pay paths set 0.
	 */
	protected int mIsFullOrder;// 整本订阅标识
	
	/**
	 * Together with mIsCallBack this decides whether a cancelled fee screen posts 627;
	 * onActivityResult sets it back to true after every fee result, so an empty URL disables
	 * reorder for one round only.
	 */
	protected boolean mIsReOrder = true; //是否需要重新订阅
	/**
	 * Set when the page sends a non-empty reorder URL and cleared once 627 is posted, so one
	 * cancellation opens at most one reorder screen.
	 */
	protected boolean mIsCallBack; //是否需要回调重新订阅
	/**
	 * Passed to ActivityReFee as its url extra; 627 returns without doing anything when it is
	 * empty.
	 */
	protected String mReOrderUrl; //重新订阅链接
	
	/**
	 * Kept so that onConfigurationChanged can dismiss the dialog it built.
	 */
	private ListDialogHelper listDialogHelper;

	/**
	 * Checked so that showPhotoDialog does not open a second dialog while one is showing.
	 */
	private ZYDialog alertDialog;
	/** 是否在pause中，如果是，则不打开支付页面 */
	public boolean mIsPause;
	
	/**
	 * Only one floating window is tracked; showCityWindow replaces it, and the dismiss listener
	 * sets it to null after removing it from its parent.
	 */
	protected CommonWindow mCityWindow;
	
	/**
	 * The web view inside mCityWindow; dismissal does not clear it, so onBackPress also checks
	 * mCityWindow.
	 */
	protected WindowWebView mWindowWebView;
	
	public OnlineHelper(Activity act, CustomWebView webview, Handler.Callback callback, T controler) {
		super(act, callback, controler);
		mWebView = new WeakReference<CustomWebView>(webview);
		isWebPage = true;
	}

	/**
	 * 从Asset复制APK并安装
	 *
	 * @param assetName 要安装的应用Asset资源名
	 */
	private void installAssetApk(String assetName) {
		mIsInstallStarted = true;
		// If the asset cannot be opened the method only logs and returns, so nothing is installed
		// and no failure message is sent.
		InputStream is;
		try {
			is = APP.getAppContext().getAssets().open(assetName);
		} catch (Exception e) {
			LOG.E("ireader2", "huaFuBaoInstall error");
			return;
		}
		// The asset is copied into the cache directory under its own name because
		// ApkPackageUtil.installApk takes a file path, not a stream.
		String filePath = PATH.getCacheDir() + assetName;
		FILE.copy(is, filePath);

		ApkPackageUtil.installApk(getActivity().getApplicationContext(), filePath);
	}

	private void showInstallDialog(String tips, final String assetApkName) {
		// The asset name is passed as the dialog's extra object and comes back as objMsg, so a
		// null objMsg ends the callback with nothing done.
		APP.showDialog(tips, new IDefaultFooterListener() {
			@Override
			public void onEvent(int what, Object objMsg) {
				if (objMsg == null) {
					return;
				}
				String assetName = (String) objMsg;
				// Event 11 starts the install. Any other event posts a failure: 615 for the asset
				// offered by 612 and 603 for the one offered by 610, which the page receives as a
				// failed payment or a failed SMS confirm.
				if (what == 11) {
					installAssetApk(assetName);
				}else{
					// 拒绝安装时通知支付失败
					if (assetName.equals("alipay.apk"))
						APP.sendEmptyMessage(615);
					else
						APP.sendEmptyMessage(603);
				}
			}
		}, assetApkName);
	}

	public static String getPayResultDefaultJson(){
		return getPayResultJson(PAY_RESULT_CODE_UNHANDLE);
	}
	
	/**
	 * Builds {code, msg} for the page. For example, -9001 gives code -9001 with the net-error
	 * string, while -8000 or any code not listed keeps msg empty.
	 */
	public static String getPayResultJson(int code){
		JSONObject json = new JSONObject();
		String msg = "";
		switch(code){
			case PAY_RESULT_CODE_UNHANDLE:
				break;
			case PAY_RESULT_CODE_USER_CANCEL: // 用户主动取消
				msg = APP.getString(R.string.pay_result_fail_user_cancel);
				break;
			case PAY_RESULT_CODE_NET_ERROR: // 网络异常
				msg = APP.getString(R.string.pay_result_fail_net_error);
				break;
		}
		try {
			json.put("code", code);
			json.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * One WxBroadcastReceiver listens for six ok/fail broadcasts. Each call puts a new receiver in
	 * the field, and the result messages 624/625, 629/630 and 633/634 unregister it.
	 */
	private void registerWxReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK");
		filter.addAction("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL");
		
		filter.addAction("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_OK");
		filter.addAction("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_FAIL");
		
		filter.addAction("com.torbedor.iReader.RECEIVER_FEE_PAYECO_OK");
		filter.addAction("com.torbedor.iReader.RECEIVER_FEE_PAYECO_FAIL");
		
		mWxBroadcastReceiver = new WxBroadcastReceiver(this);
		getActivity().registerReceiver(mWxBroadcastReceiver, filter);
	}
	
	/**
	 * Swallows the exception Android throws for a receiver that is not registered, so the result
	 * messages and onDestroy can unregister without checking first.
	 */
	private void unregisterWxReceiver() {
		try{
			getActivity().unregisterReceiver(mWxBroadcastReceiver);
		}catch(Exception e){
			
		}
	}

	/**
	 * Starts through the controller, not the context activity, so the result returns to whichever
	 * Activity or BaseFragment owns this helper; with no live controller the intent is dropped.
	 */
	private void startActivityForResult(Intent intent, int requestCode) {
		if (mControler != null && mControler.get() != null) {
			if (mControler.get() instanceof Activity) {
				((Activity) mControler.get()).startActivityForResult(intent, requestCode);
			} else if (mControler.get() instanceof BaseFragment) {
				((BaseFragment) mControler.get()).startActivityForResult(intent, requestCode);
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The base class handles a message first; only codes it does not handle reach the switch,
		// and unknown codes return false.
		if (super.handleMessage(msg)) {
			return true;
		}
		switch (msg.what) {
		case 13: {
			loadUrl((String) msg.obj);
			break;
		}
		case 100: {
			loadUrl((String) msg.obj);
			break;
		}
		case 112: {
			hideProgressDialog();
			APP.showToast(APP.getString(R.string.chapter_accept_fail));
			break;
		}
		case 119: {
			hideProgressDialog();
			APP.showToast(APP.getString(R.string.pack_accept_fail));
			break;
		}
		// A WebFragment controller loads the URL in the tab whose index is in arg1; otherwise the
		// main web view loads it.
		case 173: {
			if (mControler != null && mControler.get() != null && mControler.get() instanceof WebFragment) {
				((WebFragment) mControler.get()).loadUrlAtIndex(String.valueOf(msg.obj), msg.arg1);
			} else {
				loadUrl(String.valueOf(msg.obj));
			}
			break;
		}
		case 8101: {
			APP.hideProgressDialog();
			APP.showToast(APP.getString(R.string.upload_icon_msg_error));
			break;
		}
		// The Bundle carries uploadUrl and position, and position becomes mComeFrom in
		// showPhotoDialog.
		case 910028: {
			Bundle data = msg.getData();
			if (data != null) {
				showPhotoDialog(data.getString("uploadUrl"), data.getInt("position"));
			}
			break;
		}
		case 1111113: {
			com.torbedor.iReader.core.softUpdate.SoftUpdateHelper.checkUpdate(getActivity());
			break;
		}
		// While paused the fee screen is not opened and the current book is dropped from
		// SubscribeManager instead. start_from is 1 when the current activity is
		// Activity_BookBrowser_TXT, 2 for any other activity, and left out when there is no
		// current activity.
		case 600: {
			APP.hideProgressDialog();
			if (!mIsPause) {
				Intent intent = new Intent(getActivity(), ActivityFee.class);
				if (APP.getCurrActivity() != null) {
					if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
						intent.putExtra("start_from", 1);
					} else {
						intent.putExtra("start_from", 2);
					}
				}
				// The message's Bundle is passed on to ActivityFee as its extras.
				if (msg.getData() != null) {
					intent.putExtras(msg.getData());
				}
				startActivityForResult(intent, REQUEST_CODE_FEE);
				Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
			} else {
				com.torbedor.iReader.core.fee.SubscribeManager.getInstance().deleteCurrentBook();
			}
			break;
		}
		// Both codes report success to the page's smsSendConfirm; 602 and 603 report failure the
		// same way.
		case 601:
		case 605: {
			loadUrl("javascript:smsSendConfirm(true)");
			hideProgressDialog();
			break;
		}
		case 602:
		case 603: {
			loadUrl("javascript:smsSendConfirm(false)");
			hideProgressDialog();
			break;
		}
		// Expects a Bundle holding a serialized FeeSMS3 under the key feeSMS.
		case 606: {
			FeeSMS3 sms = (FeeSMS3) msg.getData().getSerializable("feeSMS");
			sms.sendSMS();
			break;
		}
		// Stores the purpose and the full-order flag from the FeeHuaFuBao2 payload before opening
		// it, so a later 613 result sends them as arg1 and arg2.
		case 609: {
			APP.hideProgressDialog();
			FeeHuaFuBao2 huafubao = (FeeHuaFuBao2)msg.getData().getSerializable("feeHuaFuBao");
			mFeePurpose = huafubao.mFeePurpose;
			mIsFullOrder=huafubao.isLargeFee()?0:1;
			huafubao.openHuaFuBao();
			break;
		}
		case 610: {
			hideProgressDialog();
			String message = APP.getString(R.string.huafubao_install_tip);
			String assetApkName = "huafubao.apk";
			showInstallDialog(message, assetApkName);
			break;
		}
		case 611: {
			APP.hideProgressDialog();
			String txt_id = (String) msg.obj;
			mFeePurpose = 2;
			mIsFullOrder=0;
			ZhiFuBaoHelper.getInstance().payWithAlixService(txt_id);
			break;
		}
		case 612: {
			// With no sdcard it shows a toast and returns false, so the message counts as not
			// handled and no install is offered.
			hideProgressDialog();
			// 如果没有内存卡，不允许安装应用
			if (!StorageUtil.hasSdcard()) {
				APP.showToast(R.string.zhifubao_install_error_no_sdcard);
				return false;
			}
			String message = APP.getString(R.string.zhifubao_install_tip);
			String assetApkName = "alipay.apk";
			showInstallDialog(message, assetApkName);
			break;
		}
		// A result counts as success only when it contains ';' and its first ';'-separated part
		// contains 9000. For example, "9000;ok" posts 614, while "4000;x", or "9000" with no ';',
		// posts 615; mFeePurpose and mIsFullOrder go along as the two arguments.
		case 613: {
			String resultStatus = (String) msg.obj;
			boolean isSuccess = false;
			if (resultStatus != null && resultStatus.indexOf(";") >= 0) {
				String[] resultStatuss = resultStatus.split(";");
				if (resultStatuss != null && resultStatuss.length > 0 && resultStatuss[0].indexOf("9000") >= 0) {
					isSuccess = true;
				}
			}
			APP.sendMessage(isSuccess ? 614 : 615, mFeePurpose, mIsFullOrder);
			break;
		}
		case 614: {
			loadUrl("javascript:alipay_status(true)");
			hideProgressDialog();
			break;
		}
		// obj is passed to the page as the failure JSON; when obj is null the default JSON with
		// code -8000 and an empty msg is used.
		case 615: {
			Object obj = msg.obj;
			String resultJson = null;
			if(obj == null){
				resultJson = getPayResultDefaultJson();
			} else {
				resultJson = String.valueOf(obj);
			}
			loadUrl("javascript:alipay_status(false," + resultJson + ")");
			hideProgressDialog();
			break;
		}
		case 616: {
			APP.hideProgressDialog();
			String txt_id = (String) msg.obj;
			mFeePurpose = 2;
			mIsFullOrder = 0;
			ZhiFuBaoHelper.getInstance().payWithEgService(txt_id);
			break;
		}
		// A new OnlineOrderPayHelper is used for every payment, with purpose 2 and full-order 0.
		case 617: {
			APP.hideProgressDialog();
			mFeePurpose = 2;
			mIsFullOrder = 0;
			new OnlineOrderPayHelper().pay(getActivity(), (String) msg.obj, mFeePurpose, mIsFullOrder);
			break;
		}
		// Reloads the config and applies its reader skin to the theme.
		case 621: {
			ConfigMgr.getInstance().load();
			APP.mITheme.initVersion(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
			break;
		}
		case 622: {
			if (mControler != null && mControler.get() != null && mControler.get() instanceof WebFragment) {
				((WebFragment) mControler.get()).loadUrlWithCover(URL.appendURLParam(URL.URL_MY_FINDBOOK));
			} else {
				loadUrl(URL.appendURLParam(URL.URL_MY_FINDBOOK));
			}
			break;
		}
		// Each result from a receiver-based channel unregisters the receiver first, so later
		// broadcasts for that payment are no longer delivered.
		case 624: {
			unregisterWxReceiver();
			hideProgressDialog();
			loadUrl("javascript:wx_status(true)");
			break;
		}
		case 625: {
			Object obj = msg.obj;
			String resultJson = null;
			if(obj == null){
				resultJson = getPayResultDefaultJson();
			} else {
				resultJson = String.valueOf(obj);
			}
			unregisterWxReceiver();
			hideProgressDialog();
			loadUrl("javascript:wx_status(false," + resultJson + ")");
			break;
		}
		// 626, 631 and 632 begin a receiver-based payment by registering for its result
		// broadcasts.
		case 626: {
			APP.hideProgressDialog();
			registerWxReceiver();
			break;
		}
		// Returns false, not handled, when mReOrderUrl is empty or Device.getNetType() returns -1.
		// Both remaining branches drop the current book from SubscribeManager; only the branch
		// that is not paused opens ActivityReFee.
		case 627: {
			APP.hideProgressDialog();
			if (TextUtils.isEmpty(mReOrderUrl)) return false;
			int networkStatus = Device.getNetType();
			if (networkStatus == -1)
				return false;
			if(!mIsPause){
				com.torbedor.iReader.core.fee.SubscribeManager.getInstance().deleteCurrentBook();
				Intent intent = new Intent(getActivity(), ActivityReFee.class);
				intent.putExtra("url", mReOrderUrl);
				startActivityForResult(intent, REQUEST_CODE_REFEE);
				Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
			}else{
				com.torbedor.iReader.core.fee.SubscribeManager.getInstance().deleteCurrentBook();
			}
			break;
		}
		// obj goes inside single quotes in the script, so a quote in it would end the string
		// literal early.
		case 628:
			loadUrl("javascript:getTokenResult('" + (String)msg.obj + "')");
			break;
		case 629: {
			unregisterWxReceiver();
			hideProgressDialog();
			loadUrl("javascript:qq_wallet_status(true)");
			break;
		}
		case 630: {
			Object obj = msg.obj;
			String resultJson = null;
			if(obj == null){
				resultJson = getPayResultDefaultJson();
			} else {
				resultJson = String.valueOf(obj);
			}
			unregisterWxReceiver();
			hideProgressDialog();
			loadUrl("javascript:qq_wallet_status(false," + resultJson + ")");
			break;
		}
		case 631: {
			APP.hideProgressDialog();
			registerWxReceiver();
			break;
		}
		case 632: {
			APP.hideProgressDialog();
			registerWxReceiver();
			break;
		}
		case 633: {
			unregisterWxReceiver();
			hideProgressDialog();
			loadUrl("javascript:payeco_status(true)");
			break;
		}
		case 634: {
			unregisterWxReceiver();
			hideProgressDialog();
			loadUrl("javascript:payeco_status(false)");
			break;
		}
		// Downloads the shelf books described by a PushStartShelfInfo; a wrong object type or a
		// download error is caught and printed.
		case 3005:
			try {
				if (msg.obj != null) {
					PushStartShelfInfo pushStartShelfInfo = (PushStartShelfInfo) msg.obj;
					PushManager.getInstance().downloadShelfBooks(pushStartShelfInfo);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			break;
		// Posts the same object again as 3005 after 500 ms.
		case 3006:
			if (msg.obj != null) {
				APP.sendMessageDelay(3005, msg.obj, 500L);
			}
			break;
		// 10003 and 10004 come from mJsCallback, which reposts the page's window requests onto the
		// activity handler.
		case 10003:
			showCityWindow((String) msg.obj);
			break;
		case 10004:
			closeWindowWithCallback((String) msg.obj);
			break;
		// Both codes pass the result to CartoonHelper but return false, so the message counts as
		// not handled.
		case 910015:
			CartoonHelper.onDownloadResult((CartoonDownloadResult)msg.obj);
		    return false;
		case 910016:
			CartoonHelper.onDownloadResult((CartoonDownloadResult)msg.obj);
		    return false;
		case 910003:
			CartoonDownloadResult downloadResult = (CartoonDownloadResult)msg.obj;
			CartoonDownloadManager.getInstance().onDownloadSuccess(downloadResult);
		    break;
		case 910004:
			downloadResult = (CartoonDownloadResult)msg.obj;
			CartoonDownloadManager.getInstance().onDownloadFail(downloadResult);
		    break;
		case 910017:
			 CartoonHeadResult downloadHead = (CartoonHeadResult)msg.obj;
			 CartoonUtil.openCartoonFromHead(downloadHead);
		    break;
		// With ads enabled the failure shows a toast; otherwise the cartoon screen flag is set. In
		// both cases CartoonHelper receives the failed head.
		case 910018:
			if(ActivityCartoon.isAdEnabled()){
				APP.showToast(APP.getString(R.string.reminder_update_fail));
			}else{
				ActivityCartoon.setCartoonScreenFlag(true);
			}
			CartoonHelper.onHeadResultFail((CartoonHeadResult)msg.obj);
		    break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Only a cancelled fee screen starts a reorder: when the page has supplied a URL (mIsCallBack)
	 * and reorder is enabled (mIsReOrder), 627 is posted once and mIsCallBack is cleared. Any
	 * exception, such as the activity not being an ActivityBase, is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_FEE) {
			try{
				if (resultCode == Activity.RESULT_CANCELED && mIsCallBack  && mIsReOrder) {
					((ActivityBase) getActivity()).getHandler().sendEmptyMessage(627);
					mIsCallBack = false;
				}
				mIsReOrder = true;
			}catch (Exception e){}
		}
	}
	
	
	
	/**
	 * Both types first remove any pending 10003, so only the latest show request stays queued and
	 * a close removes a show that has not run yet.
	 */
	private IreaderJsCallback mJsCallback = new IreaderJsCallback() {
		/**
		 * @param msgType=1 显示窗口
		 * @param msgType=2 关闭窗口
		 * */
		@Override
		public void onJsMessage(String jsonStr, int msgType) {
			Handler handler = ((ActivityBase)OnlineHelper.this.getActivity()).getHandler();
			Message msg = handler.obtainMessage();
			switch (msgType) {
			case 1:
				handler.removeMessages(10003);
				msg.obj = jsonStr;
				msg.what = 10003;
				handler.sendMessage(msg);
				break;
			case 2:
				handler.removeMessages(10003);
				msg.obj = jsonStr;
				msg.what = 10004;
				handler.sendMessage(msg);
				break;
				
			default:
				break;
			}
		}
	};
	/**
	 * On dismiss the window is removed and mCityWindow set to null only while it still has a
	 * parent.
	 */
	private ShowDismissListener mWindowVisibilityListener = new ShowDismissListener() {
		@Override
		public void onShow() {
			if (mCityWindow != null) {
				mCityWindow.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onDismiss() {
			if (mCityWindow != null) {
				final ViewGroup parent = (ViewGroup)mCityWindow.getParent();
				if (parent != null) {
					parent.removeView(mCityWindow);
					mCityWindow = null;
				}
			}
		}
	};
	/**
	 * Parses {url}. A missing or empty url turns reorder off for this round and clears
	 * mIsCallBack; a non-empty one sets mIsCallBack. Malformed JSON leaves all three fields
	 * unchanged.
	 */
	private ReOrderListener mReOrderListener = new ReOrderListener() {	
		@Override
		public void onReOrder(String isReOrderJson) {
			try {
				JSONObject data = new JSONObject(isReOrderJson);
				mReOrderUrl = data.optString("url", "");
				
				if (TextUtils.isEmpty(mReOrderUrl)) {
					mIsReOrder = false;
					mIsCallBack = false;
				}else{
					mIsCallBack = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Event 1 shows the window and gives it the top of its web view; events 2 and 3 switch a
	 * masked background between half-transparent and transparent; event 4 removes the window from
	 * its parent on the main thread without clearing mCityWindow.
	 */
	private AnimationStateListener mWindowStateListener = new AnimationStateListener() {
		
		@Override
		public void onAnimationState(int event) {
			
			if (mCityWindow == null) {
				return;
			}
			switch (event) {
			case 1:
				mCityWindow.setVisibility(View.VISIBLE);
				mCityWindow.setWebViewTop(mWindowWebView.getTop());
				
				break;
			case 2:
				if (mCityWindow != null && mCityWindow.hasBackgroundMask()) {
					mCityWindow.setBackgroundColor(APP.getResources().getColor(R.color.search_harf_transparent_bg));
				}
				break;
			case 3:

				if (mCityWindow != null && mCityWindow.hasBackgroundMask()) {
					mCityWindow.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
				}
				break;
			case 4:
				IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
					
					@Override
					public void run() {
						if (mCityWindow != null) {
							final ViewGroup parent = (ViewGroup)mCityWindow.getParent();
							if (parent != null) {
								parent.removeView(mCityWindow);
								
							}
						}
					}
				});
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Unregisters only if a receiver was ever created; unregisterWxReceiver already tolerates a
	 * receiver that is no longer registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWxBroadcastReceiver != null) {
			unregisterWxReceiver();
		}
	}
	
	/**
	 * 关闭时候传入回调参数
	 * */
	private void closeWindowWithCallback( String jsonStr){
		// before_close runs in the window's web view before dismissal, while that view still
		// exists, with data as its argument when data is present. After dismissal a location URL
		// takes priority over callback in the main web view. For example,
		// {callback:"f",data:"{a:1}"} with no location loads javascript:f({a:1}); data is inserted
		// as raw script text.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String callBack = jsonObject.optString("callback", null);
			String data = jsonObject.optString("data", "");
			String beforeClose = jsonObject.optString("before_close", "");
			String uri = jsonObject.optString("location", "");
			if (!StringUtil.isEmpty(beforeClose) && !StringUtil.isEmpty(data)) {
				String url = "javascript:"+beforeClose+"("+data+")";
				mWindowWebView.loadUrl(url);
				SensorsDataAutoTrackHelper.loadUrl2(mWindowWebView, url);
			}else if(!StringUtil.isEmpty(beforeClose)){
				String url = "javascript:"+beforeClose+"()";
				mWindowWebView.loadUrl(url);
				SensorsDataAutoTrackHelper.loadUrl2(mWindowWebView, url);
			}
			WindowControl.getInstance().dismissWindow(2, mCityWindow);
			
			if (!StringUtil.isEmpty(uri)) {
				loadUrl(uri);
			}else if (!StringUtil.isEmpty(callBack)&&!StringUtil.isEmpty(data)) {
				loadUrl("javascript:"+callBack+"("+data+")");
			}else if (!StringUtil.isEmpty(callBack)) {
				loadUrl("javascript:"+callBack+"()");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void showCityWindow(String jsonStr) {
		
		// Returns early when WindowControl refuses to show a window; otherwise a new window is
		// built on every call and replaces mCityWindow.
		if (!WindowControl.getInstance().canShowWindow()) {
			return;
		}
		
		WindowParamEntity cWindowParamEntity = new WindowParamEntity();
		cWindowParamEntity.parse(jsonStr);
		mCityWindow = new CommonWindow(APP.getAppContext());
		boolean isShowTitle = !StringUtil.isEmpty(cWindowParamEntity.title);
		boolean isNeedCloseBtn = cWindowParamEntity.needCloseBtn;
		mCityWindow.setHeightRatio(cWindowParamEntity.heightRatio);
		mCityWindow.setCanceledOnTouchOutside(cWindowParamEntity.canceledOnTouchOutside);
		mCityWindow.setAnimationEnabled(cWindowParamEntity.animationEnabled);
		mCityWindow.setTitleBarVisible(isShowTitle||isNeedCloseBtn);
		mCityWindow.setCloseButtonVisible(isNeedCloseBtn);
		mCityWindow.setWindowStyle(cWindowParamEntity.windowStyle);
		mCityWindow.setTitle(isShowTitle,cWindowParamEntity.title);
		
		mCityWindow.setShowDismissListener(mWindowVisibilityListener);
		mCityWindow.setAnimationStateListener(mWindowStateListener);
		mCityWindow.setWindowEventListener(new WindowEventListener() {
			@Override
			public void onClose() {
				WindowControl.getInstance().dismissWindow(2, mCityWindow);
			}
		});
		mWindowWebView = mCityWindow.getWebView();
		// htmlData takes priority over url, and each load is also reported to
		// SensorsDataAutoTrackHelper.
		if (!StringUtil.isEmpty(cWindowParamEntity.htmlData)) {
			
			mWindowWebView.loadDataWithBaseURL(null, cWindowParamEntity.htmlData, "text/html", "utf-8", null);
			SensorsDataAutoTrackHelper.loadDataWithBaseURL2( mWindowWebView, null, cWindowParamEntity.htmlData, "text/html", "utf-8", null);
		}else if (!StringUtil.isEmpty(cWindowParamEntity.url)) {
			mWindowWebView.loadUrl(cWindowParamEntity.url);
			SensorsDataAutoTrackHelper.loadUrl2( mWindowWebView, cWindowParamEntity.url);
		}
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.BOTTOM;
		// Added hidden and aligned to the bottom; animation event 1 or onShow makes it visible.
		mCityWindow.setVisibility(View.GONE);
		// With no live controller the window is never attached or shown, although mCityWindow
		// still refers to it.
		if (mControler != null && mControler.get() != null) {
			if (mControler.get() instanceof Activity) {
				((Activity) mControler.get()).addContentView(mCityWindow, lp);
			}else if (mControler.get() instanceof BaseFragment) {
				((ViewGroup) ((BaseFragment)mControler.get()).getView()).addView(mCityWindow,lp);
			}
			WindowControl.getInstance().showWindow(2, mCityWindow);
		}
	}
	
	/**
	 * Does nothing once the weak web view has been collected; each load is also reported to
	 * SensorsDataAutoTrackHelper.loadUrl2.
	 */
	protected void loadUrl(String uri){
		if (mWebView != null && mWebView.get() != null) {
			CustomWebView webView = mWebView.get();
			webView.loadUrl(uri);
			SensorsDataAutoTrackHelper.loadUrl2( webView, uri);
		}
	}
	
	
	@Override
	public void hideProgressDialog() {
		// Hides only the dialog of an ActivityBase; the APP.hideProgressDialog calls in
		// handleMessage go through APP instead.
		if (getActivity() != null) {
			if (getActivity() instanceof ActivityBase) {
				((ActivityBase) getActivity()).hideProgressDialog();
			} 
		}
	}

	@Override
	public void onPause() {
		mIsPause = true;
	}

	/**
	 * The callbacks are set again on every resume because WindowControl is a shared instance whose
	 * callbacks any other helper can replace.
	 */
	@Override
	public void onResume() {
		mIsPause = false;
		WindowControl.getInstance().setJsCallback(mJsCallback);
		WindowControl.getInstance().setReOrderListener(mReOrderListener);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Dismisses the photo dialog on any configuration change.
		if (listDialogHelper != null) {
			listDialogHelper.tryDimissAlertDialog();
		}
	}

	/**
	 * 返回键处理，优先处理webView的回退，关闭悬浮窗口
	 * @return true 消耗事件，false 未消耗事件
	 */
	public boolean onBackPress() {
		// Back first moves back in the window's web history, then closes the window, and only
		// after that returns false so the caller can handle it.
		if(mWindowWebView != null && mCityWindow != null && mCityWindow.isShown() && mWindowWebView.canGoBack()) {
			mWindowWebView.goBack();
			return true;
		}
		if (mCityWindow != null && mCityWindow.isShown()) {
			WindowControl.getInstance().dismissWindow(2, mCityWindow);
			return true;
		}
		return false;
	}

	public void showPhotoDialog(String img_url, final int mComeFrom) {
		// Builds a fresh two-item list, with id 1 for the camera and id 2 for a local picture,
		// each time no dialog is showing.
		if (alertDialog == null || !alertDialog.isShowing()) {
			Map<Integer, String> data = new ArrayMap<>();
			data.put(1, APP.getString(R.string.upload_icon_take_photo));
			data.put(2, APP.getString(R.string.upload_icon_take_local));
			listDialogHelper = new ListDialogHelper(getActivity(), data);
			OnZYItemClickListener mOnclickListener = new OnZYItemClickListener() {
				@Override
				public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
					listDialogHelper.updateView(position);
					switch ((int) id) {
					case 1:
						String permissionId = "";
						if (mComeFrom == 1) {
							permissionId = "7";
						} else if (mComeFrom == 2) {
							permissionId = "6";
						}
						// The camera intent starts with request code 186 only after camera
						// permission is granted; the local picker starts with 187 only when
						// checkStoragePermission returns true.
						PermissionUtils.requestCameraPermission(getActivity(), new Runnable() {
							@Override
							public void run() {
								Intent intent = UploadIconHelper.createCameraIntent();
								startActivityForResult(intent, 186);
							}
						});
						break;
					case 2:
						if (PermissionUtils.checkStoragePermission(getActivity())) {
							Intent intent = new Intent(getActivity(), ActivityUploadIcon.class);
							startActivityForResult(intent, 187);
						}
						break;
					case 3:
						Bundle b = new Bundle();
						b.putBoolean("hideRightIcon", true);
						String url = URL.appendURLParamNoSign(URL.URL_AVATAR_FRAME_INDEX);
						com.torbedor.iReader.plugin.dync.PageRouter.startPage(getActivity(), Util.pinUrlParam(url, ""), b);
						break;
					}
				}
			};
			alertDialog = listDialogHelper.buildDialogSys(getActivity(), mOnclickListener);
			alertDialog.show();
		}
	}

}
