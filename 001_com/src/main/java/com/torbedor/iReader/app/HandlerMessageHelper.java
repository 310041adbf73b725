/*
 * Routes Handler messages for one activity to shared UI actions and a payment flow. handleMessage
 * first lets the supplied callback consume a message, then runs a general switch (toasts, progress
 * and alert dialogs, download notices, reopening a book, floating views), then a payment and TTS
 * switch that is skipped when isWebPage is set. Payment messages share mFeePurpose and
 * mIsFullOrder with onActivityResult, and register or unregister a WxBroadcastReceiver whose fee
 * actions come back as result messages. Message 455 starts a chain: requestDialogList makes an
 * HTTP request, showWeekTaskDialogs and showWeekTaskDialog try to show a week-task dialog, and
 * handleOld falls back to showAdIfNeeded. The activity, callback and controller are held only
 * weakly, so each use checks them again.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.CommonDbAdapter;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.FeeHuaFuBao2;
import com.torbedor.iReader.crashcollect.CrashCollectHelper;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.UI.ActivityPluginMain;
import com.torbedor.iReader.globalDialog.GlobalDialogMgr;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.OnlineOrderPayHelper;
import com.torbedor.iReader.online.ui.ZhiFuBaoHelper;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.TTSDownloadUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.FloatViewGroup;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.AppToast;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.task.WeekTaskNotifyDialog;
import app.task.WeekTaskReceiveDialog;
import app.push.UrlBuilder;
import task.TaskOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the controller type. The switches test it with instanceof against BaseFragment,
 * BookBrowserFragment, TTSPlayerFragment and ActivityPluginMain, and it is only reached through
 * mControler.
 */
public class HandlerMessageHelper<T> implements Handler.Callback {

    /**
     * Result codes for getPayResultJson. USER_CANCEL and NET_ERROR get a localized msg text;
     * UNHANDLE and any other code get an empty msg.
     */
    public static final int PAY_RESULT_CODE_UNHANDLE = -8000;
    public static final int PAY_RESULT_CODE_NET_ERROR = -9001;
    public static final int PAY_RESULT_CODE_USER_CANCEL = -9000;

    /**
     * Intent extra that holds the failure JSON on the WX and QQ fail broadcasts;
     * WxBroadcastReceiver copies it into message obj.
     */
    public static final String KEY_PAY_RESULT_JSON = "KEY_PAY_RESULT_JSON";

    /**
     * Set by messages 609, 611, 616 and 617 and by a pay_result extra in onActivityResult;
     * onActivityResult sends it as arg1 of 614 or 615.
     */
    protected int mFeePurpose;
    /**
     * 1 when the FeeHuaFuBao2 in message 609 is not a large fee, otherwise 0. Messages 611, 616
     * and 617 force 0. onActivityResult sends it as arg2.
     */
    protected int mIsFullOrder;
    /**
     * Replaced on each registerWxReceiver call, so unregisterWxReceiver always targets the most
     * recently created receiver.
     */
    protected WxBroadcastReceiver mWxBroadcastReceiver;
    /**
     * When true the second switch is skipped, so payment, TTS and 920040 messages just return the
     * result of the first switch.
     */
    protected boolean isWebPage = false;

    /**
     * Stays -1 until onActivityResult sees a non-empty pay_result extra; it becomes 0 then, or 1
     * when the value equals "success" ignoring case.
     */
    protected int mFeeResult = -1;

    /**
     * Weak references let the activity, callback and controller be collected while messages are
     * still queued; every access checks get() again.
     */
    protected WeakReference<Activity> mActivity;
    protected WeakReference<Handler.Callback> mCallback;
    protected WeakReference<T> mControler;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the helper. It
     * forwards each message to handleMessage and drops the boolean result.
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            HandlerMessageHelper.this.handleMessage(msg);
        }
    };


    /**
     * A null argument leaves a reference whose get() is null. A null callback or activity then
     * makes handleMessage return true at once without doing anything.
     */
    public HandlerMessageHelper(Activity activity, Handler.Callback callback, T controler) {
        mActivity = new WeakReference<Activity>(activity);
        mCallback = new WeakReference<Handler.Callback>(callback);
        mControler = new WeakReference<T>(controler);
    }
    /**
     * Returns null once the activity has been collected. registerWxReceiver, installAssetApk,
     * sendPayResult and unregisterWxReceiver use the result without a check, so they must run
     * while the activity is still referenced.
     */
    protected Activity getActivity()
    {
        if (mActivity != null && mActivity.get() != null)
            return mActivity.get();
        else
            return null;
    }

    public Handler getHandler()
    {
        return mHandler;
    }

    /**
     * Static so it holds the helper only weakly. Each fee action becomes a message on the
     * ActivityBase handler: WX OK 624, WX FAIL 625, QQ OK 629, QQ FAIL 630, PAYECO OK 633, PAYECO
     * FAIL 634. These codes are handled in the payment switch of handleMessage.
     */
    public static class WxBroadcastReceiver extends BroadcastReceiver
    {
        private final WeakReference<HandlerMessageHelper> helperRef;

        public WxBroadcastReceiver(HandlerMessageHelper helper) {
            helperRef = new WeakReference<HandlerMessageHelper>(helper);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            HandlerMessageHelper helper = helperRef.get();
            // Returns quietly for a null intent or when the helper has already been collected.
            if(intent == null || helper == null){
                return;
            }
            final String action = intent.getAction();
            // The WX and QQ actions are matched exactly; the PAYECO actions are matched ignoring
            // case.
            if (action.equals("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK"))
            {
                ((ActivityBase)helper.getActivity()).getHandler().sendEmptyMessage(624);
            } else if (action.equals("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL"))
            {
                // obtainMessage here only supplies a pooled Message. Sending it through the
                // activity's handler makes that handler its target.
                Message message = helper.getHandler().obtainMessage();
                message.what = 625;
                // May be null when the sender gave no JSON; cases 625 and 630 then use
                // getPayResultDefaultJson.
                message.obj = intent.getStringExtra(KEY_PAY_RESULT_JSON);
                ((ActivityBase)helper.getActivity()).getHandler().sendMessage(message);
            }
            else if (action.equals("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_OK"))
            {
                ((ActivityBase)helper.getActivity()).getHandler().sendEmptyMessage(629);
            }
            else if (action.equals("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_FAIL"))
            {
                Message message = helper.getHandler().obtainMessage();
                message.what = 630;
                message.obj = intent.getStringExtra(KEY_PAY_RESULT_JSON);
                ((ActivityBase)helper.getActivity()).getHandler().sendMessage(message);
            }
            else if (action.equalsIgnoreCase("com.torbedor.iReader.RECEIVER_FEE_PAYECO_OK"))
            {
                ((ActivityBase)helper.getActivity()).getHandler().sendEmptyMessage(633);
            }
            else if (action.equalsIgnoreCase("com.torbedor.iReader.RECEIVER_FEE_PAYECO_FAIL"))
            {
                ((ActivityBase)helper.getActivity()).getHandler().sendEmptyMessage(634);
            }
        }
    }

    /**
     * Returns true, meaning consumed, when the callback or activity is gone, or when the callback
     * handles the message itself. Otherwise the result is the handled flag from the first switch,
     * unless a payment case returns true directly. For example, message 614 sets handled to false
     * in the first switch's default branch but returns true from the second.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (mCallback == null || mCallback.get() == null)
        {
            return true;
        }
        if (mActivity == null || mActivity.get() == null)
        {
            return true;
        }
        if (mCallback != null && mCallback.get() != null && mCallback.get().handleMessage(msg))
        {
            return true;
        }

        Activity activity = mActivity.get();
        // An activity embedded in a parent activity shows its dialogs and update prompts through
        // the parent; a standalone activity uses itself.
        Activity parent = (mActivity.get().getParent() != null) ? mActivity.get().getParent() : activity;

        // result returned when no payment message below ends the handling
        boolean handled = true;
        switch (msg.what) {
            case 9:
                // obj must be an Integer string resource id.
                AppToast.showToastRes((Integer) msg.obj);
                break;
            case 20:
                AppToast.showToastSpanned((Spanned) msg.obj);
                break;
            case 2:
                // A String is a CharSequence, so it also takes the first branch. A null obj fails
                // instanceof and reaches the String cast in the else branch.
                if(msg!=null&&msg.obj instanceof CharSequence){
                    AppToast.showToastText((CharSequence)msg.obj);
                }else{
                    AppToast.showToastString((String) msg.obj);
                }
                break;
            // Progress messages 3, 4 and 5 act only on ActivityBase. For any other activity they
            // do nothing but still count as handled.
            case 3:
                if (mActivity.get() instanceof ActivityBase)
                    ((ActivityBase) mActivity.get()).showProgressDialog((String) msg.obj);
                break;
            case 5:
                if (mActivity.get() instanceof ActivityBase)
                    ((ActivityBase) mActivity.get()).cancelProgressDialog();
                break;
            case 4:
                if (mActivity.get() instanceof ActivityBase)
                    ((ActivityBase) mActivity.get()).hideProgressDialog();
                break;
            case 6:
                ProgressDialogHelper.refresh();
                break;
            // obj must be the file path String. The toast joins the name returned by
            // FILE.getNameNoPostfix with the download_fail text.
            case 120:
            case 920023:// 下载失败
                APP.hideProgressDialog();
                APP.showToast(FILE.getNameNoPostfix((String) msg.obj) + mActivity.get().getResources().getString(R.string.download_fail));
                break;
            case 123: //  下载完成
            case 920026:
                // Silent tasks, judged by arg1, show no toast. Otherwise book_file_name is
                // preferred, and the name from book_file_path is used when it is empty. No toast
                // appears when the message carries no data bundle.
                if(!TaskOrder.isSilentTask(msg.arg1)) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String name = bundle.getString("book_file_name");
                        if (TextUtils.isEmpty(name)) {
                            APP.showToast(FILE.getNameNoPostfix(bundle.getString("book_file_path")) + mActivity.get().getResources().getString(R.string.download_complete));
                        } else {
                            APP.showToast(name + mActivity.get().getResources().getString(R.string.download_complete));
                        }
                    }
                }
                break;
            case 3100:
                if (mActivity.get() instanceof ActivityBase)
                {
                    // Dialog cases 3100 to 3104 require obj to be a String array with at least two
                    // entries. Cases 3100, 3102 and 3103 pass index 1 before index 0.
                    String[] description = (String[]) msg.obj;
                    AlertDialogController alertDialogController = ((ActivityBase) mActivity.get()).getAlertDialogController();
                    if (alertDialogController != null)
                    {
                        alertDialogController.showDialog(parent, description[1], description[0]);
                    }
                }
                break;
            case 3101:
                if (mActivity.get() instanceof ActivityBase)
                {
                    String[] description3 = (String[]) msg.obj;
                    AlertDialogController alertDialogController = ((ActivityBase) mActivity.get()).getAlertDialogController();
                    if (alertDialogController != null)
                    {
                        // Only index 1 is shown, with a fixed single button text.
                        alertDialogController.showBaseContentTxtAndBtnDialog(parent, description3[1], null,
                                "知道了", true, true, true);
                    }
                }
                break;
            case 3102:
                if (mActivity.get() instanceof ActivityBase)
                {
                    String[] description2 = (String[]) msg.obj;
                    AlertDialogController alertDialogController = ((ActivityBase) mActivity.get()).getAlertDialogController();
                    if (alertDialogController != null)
                    {
                        alertDialogController.showDialog(parent, description2[1], description2[0], R.array.btn_cancel);
                    }
                }
                break;
            case 3103:
                if (mActivity.get() instanceof ActivityBase)
                {
                    int id = msg.arg1;
                    // arg2 of 0 or less enables autoBackPressed: arg2 0 gives true, arg2 1 gives
                    // false. arg1 is passed through as the dialog id.
                    boolean autoBackPressed = msg.arg2 <= 0;
                    String[] description5 = (String[]) msg.obj;
                    AlertDialogController alertDialogController = ((ActivityBase) mActivity.get()).getAlertDialogController();
                    if (alertDialogController != null)
                    {
                        alertDialogController.showDialog(parent, description5[1], description5[0], id, autoBackPressed);
                    }
                }
                break;
            case 3104:
                if (mActivity.get() instanceof ActivityBase)
                {
                    int id = msg.arg1;
                    boolean autoBackPressed = msg.arg2 <= 0;
                    String[] description6 = (String[]) msg.obj;
                    AlertDialogController alertDialogController = ((ActivityBase) mActivity.get()).getAlertDialogController();
                    if (alertDialogController != null)
                    {
                        // Unlike 3103, this passes index 0 before index 1.
                        alertDialogController.showDefaultDialog(parent, description6[0], description6[1], id, autoBackPressed);
                    }
                }
                break;
            case 920051:
                CrashCollectHelper.handleMessage(parent, msg);
                // The crash helper sees the message, yet it is still reported as unhandled.
                handled = false;
                break;
            case 455:
                // Starts the chain that may end in a week-task dialog or an ad.
                requestDialogIfAllowed(parent);
                break;
            case 920035: {
                // These early returns report the message as consumed and skip the payment switch
                // entirely.
                if (parent == null || parent.isFinishing()) {
                    return true;
                }

                if (!(parent instanceof ActivityBase)) {
                    return true;
                }
                // The audio type from arg2 must be set before the VIP dialog opens, which receives
                // arg1 as its last argument.
                AudioRecoverUtils.setCurType(msg.arg2);
                ((ActivityBase) parent).showVideoAndBugVip("VIDEOFREE", "VIDEOUNLOCKTIME", msg.arg1);
            }
            break;
            case 1111113:
                if (parent == null || parent.isFinishing()) {
                    return true;
                }

                // For an ActivityBase parent, the update dialog appears only when
                // needCheckHaveUpdate is true. Any other parent activity always gets it.
                if (parent instanceof ActivityBase && !((ActivityBase) parent).needCheckHaveUpdate()) {
                    return true;
                }

                com.torbedor.iReader.core.softUpdate.SoftUpdateHelper.showUpdateDialog(parent);
                break;
            case 110:
                if (mActivity.get() instanceof ActivityBase)
                    ((ActivityBase) mActivity.get()).hideProgressDialog();
                boolean openBookAfterClose = false;
                // The book is reopened only when a current activity exists and it is not the TXT
                // reader. isReopenBook is set before the open call, and the bundle must carry
                // BookPathName, BookId, ChapID, OnlineRead and FromWeb.
                if ((APP.getCurrActivity() != null) && !(APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
                    Activity_BookBrowser_TXT.isReopenBook = true;
                    Bundle bundle = msg.getData();
                    String path = bundle.getString("BookPathName");
                    int nBookID = bundle.getInt("BookId");
                    int nChapID = bundle.getInt("ChapID");
                    boolean isOnlineRead = bundle.getBoolean("OnlineRead");
                    boolean fromWeb = bundle.getBoolean("FromWeb");
                    openBookAfterClose = true;
                    BookOpener.openBookWithExtras(path, nBookID, nChapID, isOnlineRead, false, fromWeb, bundle);
                }
                // Reports handled only when a reopen was started; clearBookStatus runs in both
                // cases.
                handled = openBookAfterClose;
                APP.clearBookStatus();
                break;
            case 920010:
                // Cases 920010 to 920013 act only when the controller is a BaseFragment, and all
                // four report unhandled. The fragment's simple class name and fragment key
                // identify the page to GlobalDialogMgr.
                if (mControler.get() != null && mControler.get() instanceof BaseFragment) {
                    GlobalDialogMgr.getInstance().checkToShowFloat((BaseFragment) mControler.get(), mControler.get().getClass().getSimpleName(), ((BaseFragment) mControler.get()).getFragmentKey(), true);
                }
                handled = false;
                break;
            case 920013:
                if (mControler.get() != null && mControler.get() instanceof BaseFragment) {
                    GlobalDialogMgr.getInstance().checkToShowDialog(mControler.get().getClass().getSimpleName(), ((BaseFragment) mControler.get()).getFragmentKey());
                }
                handled = false;
                break;
            case 920011:
                if (mControler.get() != null && mControler.get() instanceof BaseFragment) {
                    // 920011 clears the floating view's scrolling flag and 920012 sets it; nothing
                    // happens when the fragment has no floating view.
                    FloatViewGroup mFloatView = ((BaseFragment) mControler.get()).mFloatView;
                    if (mFloatView != null) {
                        mFloatView.setScrolling(false);
                    }
                }
                handled = false;
                break;
            case 920012:
                if (mControler.get() != null && mControler.get() instanceof BaseFragment) {
                    FloatViewGroup mFloatView = ((BaseFragment) mControler.get()).mFloatView;
                    if (mFloatView != null) {
                        mFloatView.setScrolling(true);
                    }
                }
                handled = false;
                break;
            default:
                handled = false;
                break;
        }

        if (!isWebPage) {
            switch (msg.what) {
                case 609:
                    APP.hideProgressDialog();
                    Bundle bundle = msg.getData();
                    // The bundle must hold a Serializable FeeHuaFuBao2 under "feeHuaFuBao". Its
                    // purpose and large-fee flag are stored before the payment is opened.
                    FeeHuaFuBao2 feeHuaFuBao = (FeeHuaFuBao2) bundle.getSerializable("feeHuaFuBao");
                    mFeePurpose = feeHuaFuBao.mFeePurpose;
                    mIsFullOrder = !feeHuaFuBao.isLargeFee() ? 1 : 0;
                    feeHuaFuBao.openHuaFuBao();
                    return true;
                case 610:
                    hideProgressDialog();
                    // The asset name is handed to the dialog and comes back to installAssetApk
                    // when the user confirms.
                    showInstallDialog(APP.getString(R.string.huafubao_install_tip), "huafubao.apk");
                    return true;
                case 612:
                    hideProgressDialog();
                    boolean isStorage = StorageUtil.isSdcardAvailable();
                    // With no SD card this shows a toast and breaks. The method then returns
                    // false, because 612 fell into the first switch's default branch.
                    if (!isStorage) {
                        APP.showToast(R.string.zhifubao_install_error_no_sdcard);
                    } else {
                        showInstallDialog(APP.getString(R.string.zhifubao_install_tip), "alipay.apk");
                        return true;
                    }
                    break;
                case 611:
                    APP.hideProgressDialog();
                    // These three channels always use purpose 2 and order flag 0. obj must be the
                    // order String handed to the pay helper.
                    mFeePurpose = 2;
                    mIsFullOrder = 0;
                    ZhiFuBaoHelper.getInstance().payWithAlixService((String) msg.obj);
                    return true;
                case 616:
                    APP.hideProgressDialog();
                    mFeePurpose = 2;
                    mIsFullOrder = 0;
                    ZhiFuBaoHelper.getInstance().payWithEgService((String) msg.obj);
                    return true;
                case 617:
                    APP.hideProgressDialog();
                    mFeePurpose = 2;
                    mIsFullOrder = 0;
                    new OnlineOrderPayHelper().pay(APP.getCurrActivity(), (String) msg.obj, mFeePurpose, mIsFullOrder);
                    return true;
                case 615:
                    Object obj = msg.obj;
                    // A null obj becomes {"code":-8000,"msg":""} from getPayResultDefaultJson. The
                    // failure toast is sent first, then the progress dialog is hidden, then a
                    // BookBrowserFragment controller gets the error JSON.
                    String errJson = obj == null ? getPayResultDefaultJson() : String.valueOf(obj);
                    sendPayResult(false);
                    hideProgressDialog();
                    if(mControler.get() != null && mControler.get() instanceof BookBrowserFragment){
                        ((BookBrowserFragment)mControler.get()).onRechargeResult("alipay", false, errJson);
                    }
                    return true;
                case 614:
                    sendPayResult(true);
                    hideProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction("action_recharge_result");
                    intent.putExtra("param_recharge_result", true);
                    intent.putExtra("param_recharge_type","alipay");
                    // The local broadcast tells listeners in this process that the recharge
                    // succeeded, with the type string alipay; case 624 does the same with weixin.
                    LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                    if(mControler.get() != null && mControler.get() instanceof BookBrowserFragment){
                        ((BookBrowserFragment)mControler.get()).onRechargeResult("alipay", true, "");
                    }
                    return true;
                case 626:
                    APP.hideProgressDialog();
                    // 626, 631 and 632 each build and register a new receiver and wait for its fee
                    // actions.
                    registerWxReceiver();
                    return true;
                case 624:
                    // The receiver is unregistered before the result is reported, so a later
                    // broadcast does not post the result a second time.
                    unregisterWxReceiver();
                    hideProgressDialog();
                    sendPayResult(true);
                    Intent intent3 = new Intent();
                    intent3.setAction("action_recharge_result");
                    intent3.putExtra("param_recharge_result", true);
                    intent3.putExtra("param_recharge_type","weixin");
                    LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent3);
                    if(mControler.get() != null && mControler.get() instanceof BookBrowserFragment){
                        ((BookBrowserFragment)mControler.get()).onRechargeResult("weixin", true, "");
                    }
                    return true;
                case 625:
                    Object obj2 = msg.obj;
                    String errJson2 = obj2 == null ? getPayResultDefaultJson() : String.valueOf(obj2);
                    unregisterWxReceiver();
                    hideProgressDialog();
                    sendPayResult(false);
                    if(mControler.get() != null && mControler.get() instanceof BookBrowserFragment){
                        ((BookBrowserFragment)mControler.get()).onRechargeResult("weixin", false, errJson2);
                    }
                    return true;
                case 631:
                    APP.hideProgressDialog();
                    registerWxReceiver();
                    return true;
                case 632:
                    APP.hideProgressDialog();
                    registerWxReceiver();
                    return true;
                case 629:
                    // The QQ and PAYECO results only toast and hide progress; they send no
                    // broadcast and no fragment callback. 630 also logs the failure JSON.
                    unregisterWxReceiver();
                    hideProgressDialog();
                    sendPayResult(true);
                    return true;
                case 630:
                    Object obj3 = msg.obj;
                    String payResultJson3 = obj3 == null ? getPayResultDefaultJson() : String.valueOf(obj3);
                    unregisterWxReceiver();
                    hideProgressDialog();
                    LOG.I("GlobalPay", "qq fail : " + payResultJson3);
                    sendPayResult(false);
                    return true;
                case 633:
                    unregisterWxReceiver();
                    hideProgressDialog();
                    sendPayResult(true);
                    return true;
                case 634:
                    unregisterWxReceiver();
                    hideProgressDialog();
                    sendPayResult(false);
                    return true;
                case 99999:
                    // Continues only when obj is a FileDownloadInfor whose file name is contained
                    // in the text plugin_tts, a controller exists, and it is not
                    // ActivityPluginMain.
                    if (!(msg.obj instanceof FileDownloadInfor) || !"plugin_tts".contains(((FileDownloadInfor) msg.obj).mFileName) || mControler.get() == null)
                        break;
                    if (mControler.get() instanceof ActivityPluginMain)
                        break;
                    if (TTSilentSDownloadManager.getInstance().canDownloadNow()) {
                        ((FileDownloadInfor) msg.obj).setIsOnlyDownload(false);
                        TTSDownloadBean ttsDownloadBean = TTSDownloadUtil.instance().getDownloadStatus((FileDownloadInfor) msg.obj);
                        if (ttsDownloadBean == null)
                            break;
                        // TTSPlayerFragment receives every status change; any other controller
                        // only starts a download when the status equals 6.
                        if (mControler.get() instanceof TTSPlayerFragment) {
                            TTSilentSDownloadManager.getInstance().onDownloadStatusChanged(ttsDownloadBean);
                        } else {
                            if (6 == ttsDownloadBean.getStatus()) {
                                TTSilentSDownloadManager.getInstance().startDownloadIfNeeded();
                            }
                        }
                    }
                    break;
                case 920040:
                    // obj must be a non-null Integer; only the value 2 dismisses the dialog.
                    if (2 == (Integer) (msg.obj))
                        TTSilentSDownloadManager.getInstance().dismissDialogDelayed();
                    break;
            }
        }
        return handled;
    }


    /**
     * The fallback used whenever no week-task dialog is shown. It posts the ad check to the UI
     * thread and ignores its result.
     */
    public void handleOld()
    {
        PluginRely.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                showAdIfNeeded();
            }
        });
    }
    /**
     * Shows at most one ad. It returns false at once when ChapterRecBookManager reports that the
     * record book must be opened. Otherwise it tries SCREEN_POP first and then
     * INTERSTITIAL_CLOSE_READ, reusing one bundle whose position_id is overwritten between the
     * checks.
     */
    private boolean showAdIfNeeded()
    {
        boolean noNeedCheckBook = ChapterRecBookManager.getInstance().isNeedOpenRecordBook();
        if (noNeedCheckBook) {
            return false;
        }
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        bundle.putString("position_id", "SCREEN_POP");
        if (AdUtil.isShowScreenPopAd(adProxy, bundle))
        {
            AdUtil.showScreenPopAd(adProxy, "SCREEN_POP");
            return true;
        }
        bundle.putString("position_id", "INTERSTITIAL_CLOSE_READ");
        if (AdUtil.isShowInterstitialAd(adProxy, bundle)) {
            AdUtil.showInterstitialAd(adProxy, "INTERSTITIAL_CLOSE_READ");

            return true;
        }
        return false;
    }
    /**
     * Runs on the UI thread because it is called from the HTTP callback. The activity is checked
     * only here, since it may have finished while the request was pending. A null or empty list,
     * or a dead activity, goes to the ad fallback. Otherwise entries are tried in order until one
     * shows, and the rest are skipped.
     */
    private void showWeekTaskDialogs(final JSONArray list)
    {
        PluginRely.runOnUiThread(new Runnable()
        {

            @Override
            public void run() {
                Activity activity = getActivity();
                if (list == null || list.length() == 0 || activity == null || activity.isFinishing() || activity.isDestroyed())
                {
                    handleOld();
                    return;
                }
                int count = list.length();
                boolean isShowed = false;
                for (int i = 0; i < count; ++ i)
                {
                    if ((isShowed = showWeekTaskDialog(activity, list.optJSONObject(i))) == true)
                    {
                        break;
                    }
                }
                if (!isShowed)
                {
                    handleOld();
                }
            }
        });
    }

    /**
     * Types 2 and 3 show the notify dialog unless its show limit for that type is reached. Type 1
     * shows the receive dialog when shouldShowDialog returns false. When binding the data fails it
     * returns false, so the caller tries the next entry. The logged event carries the type, so
     * type 3 logs week_task_notify_dialog_show_3. Other types return false.
     */
    private boolean showWeekTaskDialog(Activity activity, JSONObject obj)
    {
        boolean isShowed = false;
        int type = obj.optInt("type");
        switch (type)
        {
            case 2:
            case 3:
                if (!WeekTaskNotifyDialog.hasReachedShowLimit(type))
                {
                    WeekTaskNotifyDialog dialog = new WeekTaskNotifyDialog(activity);
                    JSONObject data = obj.optJSONObject("data");
                    if (!dialog.bindData(type, data))
                    {
                        return false;
                    }
                    dialog.show();
                    CommonDbAdapter.getInstance().insertEvent("week_task_notify_dialog_show_" + type);
                    isShowed = true;
                }
                break;
            case 1:
                if(!WeekTaskReceiveDialog.shouldShowDialog())
                {
                    WeekTaskReceiveDialog dialog = new WeekTaskReceiveDialog(activity);
                    JSONObject data = obj.optJSONObject("data");
                    if (!dialog.updateContent(data))
                        return false;
                    dialog.show();
                    CommonDbAdapter.getInstance().insertEvent("week_task_receive_dialog_show");
                    isShowed = true;
                }
                break;
            default:
                break;
        }
        return isShowed;
    }
    /**
     * In teenager mode nothing follows, not even the ad fallback.
     */
    private void requestDialogIfAllowed(final Activity activity)
    {
        if (MineRely.isTeenagers())
        {
            if (PluginRely.isDebuggable()) LOG.D("onBookBrowserActivityDestroy", "青少年模式不执行requestDialogToShow");
            return;
        }

        requestDialogList(activity);
    }
    /**
     * From Android 13, a runtime-registered receiver must declare whether it is exported;
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mWxBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mWxBroadcastReceiver, filter);
        }
    }

    /**
     * Copies the named asset into the cache directory, joining the directory string and asset name
     * directly, then starts installation from that path. An asset that cannot be opened is logged
     * and skipped.
     */
    private void installAssetApk(String assetName){
        InputStream open;
        try {
            open = APP.getAppContext().getAssets().open(assetName);
        } catch (Exception e) {
            LOG.E("ireader2","huaFuBaoInstall error");
            return;
        }
        String cachePath = PATH.getCacheDir()+assetName;
        FILE.copy(open,cachePath);
        ApkPackageUtil.installApk(getActivity().getApplicationContext(), cachePath);
    }
	
    /**
     * The apk name travels as the dialog's object and returns as obj; a null obj ends the
     * handling. Event 11 installs the asset. Any other event sends 615, the failure result, for
     * alipay.apk, and 603 for any other name.
     */
    private void showInstallDialog(String message, final String apkName) {
        APP.showDialog(message, new IDefaultFooterListener() {

            @Override
            public void onEvent(int event, Object obj) {
                if (obj == null)
                    return;
                String str = (String) obj;

                if (event == 11) {
                    installAssetApk(str);
                } else {
                    if (str.equals("alipay.apk"))
                        APP.sendEmptyMessage(615);
                    else
                        APP.sendEmptyMessage(603);
                }
            }

        }, apkName);
    }


    /**
     * The text goes out as message 2 on the activity's handler, which case 2 turns into a toast.
     */
    private void sendPayResult(boolean success){
        Message message = getHandler().obtainMessage();
        message.what = 2;
        message.obj = success ? "支付成功" : "充值失败";
        ((ActivityBase) getActivity()).getHandler().sendMessage(message);
    }

    private void unregisterWxReceiver() {
        try {
            // Android throws when the receiver is not registered, for example a second result
            // after unregistering or no earlier register. The exception is swallowed so result
            // cases can always call this.
            getActivity().unregisterReceiver(mWxBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    public static String getPayResultDefaultJson(){
        return getPayResultJson(PAY_RESULT_CODE_UNHANDLE);
    }

    /**
     * Example: code -9000 gives {"code":-9000,"msg":} followed by the localized user-cancel text,
     * while -8000 gives an empty msg.
     */
    public static String getPayResultJson(int code){
        JSONObject object = new JSONObject();
        String msg = "";
        switch (code) {
            case PAY_RESULT_CODE_USER_CANCEL:
                msg = APP.getString(R.string.pay_result_fail_user_cancel);
                break;
            case PAY_RESULT_CODE_NET_ERROR:
                msg = APP.getString(R.string.pay_result_fail_net_error);
                break;
            default:
                break;
        }
        try {
            object.put("code", code);
            object.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Sends code 4, which case 4 maps to ActivityBase.hideProgressDialog.
     */
    public void hideProgressDialog() {
        APP.sendEmptyMessage(4);
    }

    /**
     * Removes queued alert-dialog and progress messages so they do not run against a destroyed
     * activity. Other queued codes are left in place.
     */
    public void onDestroy()
    {
        mHandler.removeMessages(3102);
        mHandler.removeMessages(3101);
        mHandler.removeMessages(3100);
        mHandler.removeMessages(3103);

        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
    }

    /**
     * Uses the current tab tag when the top cover fragment is a MainTabFragment, otherwise that
     * fragment's simple class name. It falls back to the activity's simple class name when there
     * is no ActivityBase, manager or top fragment.
     */
    private String getPageName(Activity activity){
        boolean b = activity instanceof ActivityBase;
        if (b) {
            CoverFragmentManager coverFragmentManager = ((ActivityBase)activity).getCoverFragmentManager();

            if (coverFragmentManager != null) {
                BaseFragment topFragment = coverFragmentManager.getTopFragment();
                if(topFragment instanceof MainTabFragment){
                    return ((MainTabFragment) topFragment).getCurrentTabTag();
                } else if(topFragment != null){
                    return topFragment.getClass().getSimpleName();
                }
            }
        }
        return activity.getClass().getSimpleName();
    }

    /**
     * Results without extras are ignored. An action containing the com.alipay.android.app.pay
     * prefix sends 614 only for the exact success action and 615 for any other, with the stored
     * purpose and order flag as arg1 and arg2. Otherwise a non-empty pay_result extra updates
     * mFeeResult and sets purpose 2.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null || data.getExtras() == null) {
            return;
        }
        String action = data.getAction();
        if (!StringUtil.isEmpty(action)
                && action.indexOf("com.alipay.android.app.pay") > -1) {
            if (action.equals("com.alipay.android.app.pay.ACTION_PAY_SUCCESS")) {
                APP.sendMessage(614, mFeePurpose, mIsFullOrder);
            }
            else {
                APP.sendMessage(615, mFeePurpose, mIsFullOrder);
            }
        }
        else if (!TextUtils.isEmpty(data.getExtras().getString("pay_result"))) {
            String result = data.getExtras().getString("pay_result");
            mFeeResult = 0;
            mFeePurpose = 2;
            if (result.equalsIgnoreCase("success"))
            {
                mFeeResult = 1;
            }
        }
    }

    public void onResume() {}

    public void onStop() {}

    public void onPause() {

    }

    /**
     * Builds a request carrying usr, the sign parameters and pageFrom from getPageName. Event 5
     * parses the response body. A non-zero code, for example -1 when code is absent, or any parse
     * error goes to handleOld, and so does event 0. Other event ids are ignored.
     */
    private void requestDialogList(final Activity activity)
    {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener()
        {
            @Override
            public void onHttpEvent(AbsHttpChannel hc, int msgId, Object obj)
            {
                switch (msgId)
                {
                    case 5:
                        try {
                            JSONObject json = new JSONObject(String.valueOf(obj));
                            int code = json.optInt("code", -1);
                            if (code != 0) {
                                throw new JSONCodeException(code, json.optString("msg"));
                            }
                            JSONArray body = json.optJSONArray("body");
                            showWeekTaskDialogs(body);
                        } catch (Exception e) {
                            handleOld();
                        }
                        break;
                    case 0:
                        handleOld();
                        break;
                }
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String pageName = getPageName(activity);
        map.put("pageFrom", pageName);

        String url = PluginRely.appendURLParam(URL.URL_CLOSE_BOOK + UrlBuilder.buildQuery(map, "usr"));
        httpChannel.getUrlString(url);
    }
}
