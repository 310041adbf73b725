/*
 * Shows a modal cash-withdrawal popup whose content follows `status`: "normal" offers WeChat and
 * Alipay payout buttons, "completed" shows the server's result text, and "nothing" shows an empty
 * state. A tap on a payout method calls the withdraw endpoint directly when that account is
 * already bound. Otherwise it first runs third-party authorization and a bind request, then
 * redraws with the bound account. HTTP callbacks parse a JSON envelope of `code`, `msg` and
 * `body`, and post view updates to the main thread. The dialog sets
 * `GlobalFieldRely.isShowingGlobalDialog` on show, clears it on dismiss unless a gift dialog took
 * over, and reports popup, click and result events through `MineRely.sensorsTrack`.
 */
package com.torbedor.iReader.read.withdrawal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.ThirdPartyLoginManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.util.AuthorBindUtil;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdAuthor.AuthInfo;
import com.torbedor.iReader.thirdAuthor.PayCallback;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.net.URLEncoder;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import app.antifraud.AntiFraudManager;

/**
 * Acts as the close button's click listener and as the action listener of the embedded
 * `WithdrawCashLayout`, so every user action arrives through `onClick` or `onWithdrawClick`.
 */
public class WithdrawCashDialog extends Dialog implements View.OnClickListener, WithdrawActionListener {

    private static final String TAG = "WithDrawCashDialog";

    private ImageView closeButton;
    private View contentView;
    private WithdrawCashLayout withdrawLayout;
    private Activity activity;

    /**
     * Server config and bound-account data; null puts the dialog in the "nothing" state, and every
     * withdraw or bind path returns early or skips the update when it is null.
     */
    WithdrawInfo info;
    /**
     * Selects the screen in `updateLayout`; it becomes "completed" after any withdraw response
     * with a non-empty body, whether or not the payout succeeded.
     */
    private String status = "normal";
    /**
     * Allows a `GiftAwardDialog` to replace this one after a successful withdrawal.
     */
    private boolean giftEnabled;
    /**
     * Set when the gift dialog takes over, so `onDismiss` leaves the global dialog flag raised for
     * it.
     */
    private boolean giftShown;
    /**
     * Passed on to `GiftAwardDialog`; the `type` parameters of `requestBindAuthor` and
     * `requestWithdraw` shadow it, hence the explicit `WithdrawCashDialog.this.type` there.
     */
    private int type;
    /**
     * Tracking fields that stay null until `setPageInfo` runs, so it must be called before `show`
     * for `trackPopup` to record them.
     */
    private String page;
    private String position;

    /**
     * Views are built here rather than in `onCreate`, so `updateLayout` can render before the
     * dialog is shown.
     */
    public WithdrawCashDialog(@NonNull Activity activity, WithdrawInfo info, boolean giftEnabled, int type) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        this.info = info;
        this.type = type;
        this.giftEnabled = giftEnabled;
        // The status must be settled before `initView`, because `initView` ends by rendering from
        // it.
        if(info == null){
            status = "nothing";
        }
        initView(activity);
    }

    /**
     * `params` is a query fragment starting with "&type=" built in `authorizeThirdParty`, and
     * `type` is 1 for WeChat or 2 for Alipay. The status is not changed, so after a successful
     * bind the "normal" screen is redrawn with the new account.
     */
    private void requestBindAuthor(final String params, final int type) {
        APP.showProgressDialog("");
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                // Runs for every event the channel reports, before the switch picks the ones it
                // handles.
                APP.hideProgressDialog();
                switch (event) {
                    // Event 0 is handled as a network failure.
                    case 0:
                        APP.showToast(APP.getString(R.string.net_error_tips));
                        break;
                    // Event 5 carries the response text, which is cast to a String and parsed.
                    case 5:
                        try {
                            String data = (String) obj;
                            JSONObject rootJson = new JSONObject(data);
                            int code = rootJson.optInt("code");
                            JSONObject bodyJson = rootJson.optJSONObject("body");
                            // A bind counts as successful only with code 0 and a non-empty body;
                            // anything else shows the server's `msg`.
                            if (code == 0 && bodyJson != null && bodyJson.length() > 0) {
                                if (info != null) {
                                    info.bindAccount(type, bodyJson.optString("userId"), bodyJson.optString("nick"));
                                }
                                // Posted to the main thread because `updateLayout` touches views.
                                IreaderApplication.getInstance().runOnMainThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateLayout();
                                    }
                                });
                            } else {
                                showErrorMessage(rootJson);
                            }
                        } catch (Exception ex) {
                            APP.showToast(APP.getString(R.string.net_error_tips));
                        }
                        break;
                }
            }
        });
        // `params` begins with "&", so it is appended directly after the base URL and its common
        // parameters.
        ch.getUrlString(URL.appendURLParam(URL.URL_BIND_AUTHOR_INFO) + params);
    }

    /**
     * `type` is the payout method (1 WeChat, 2 Alipay) and selects the account fields in
     * `buildWithdrawUrl`. A payout succeeds only with code 0 and a non-empty `orderNo`, but any
     * non-empty body moves the dialog to "completed" and shows `desc1`.
     */
    final void requestWithdraw(final int type) {
        APP.showProgressDialog("");
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                APP.hideProgressDialog();
                switch (event) {
                    case 0:
                        APP.showToast(APP.getString(R.string.net_error_tips));
                        break;
                    case 5:
                        try {
                            String data = (String) obj;
                            JSONObject rootJson = new JSONObject(data);
                            int code = rootJson.optInt("code");
                            JSONObject bodyJson = rootJson.optJSONObject("body");
                            boolean success = false;
                            // A missing or empty body leaves the status unchanged and only shows
                            // the error message.
                            if (bodyJson != null && bodyJson.length() > 0) {
                                if (info != null) {
                                    info.desc = bodyJson.optString("desc1");
                                }
                                String orderno = bodyJson.optString("orderNo");
                                if (code == 0 && !TextUtils.isEmpty(orderno)) {
                                    success = true;
                                    // A local broadcast lets other parts of the app react to the
                                    // completed withdrawal.
                                    PluginRely.sendLocalBroadcast("dj.action.redenvelopes.withdraw");
                                }
                                // Set before posting, so the posted `updateLayout` shows the
                                // result screen.
                                status = "completed";
                                final boolean successfinal = success;
                                // On failure, `desc1` is recorded as the error message.
                                trackResult(successfinal, info.desc);
                                IreaderApplication.getInstance().runOnMainThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The gift dialog needs all of these: a successful payout,
                                        // the gift option enabled, and a gift config whose type is
                                        // 1.
                                        if (successfinal && giftEnabled && GoldHelper.giftWinConfig != null && GoldHelper.giftWinConfig.getType() == 1) {
                                            Activity curActivity = PluginRely.getCurrActivity();
                                            if (curActivity != null && !curActivity.isFinishing()) {
                                                // Must be set before `dismiss`, whose listener
                                                // checks it to decide whether to clear the global
                                                // dialog flag.
                                                giftShown = true;
                                                new GiftAwardDialog(PluginRely.getCurrActivity(), info.money, WithdrawCashDialog.this.type).show();
                                                WithdrawCashDialog.this.dismiss();
                                                return; // 注意！后续代码不能执行
                                            } else {// 不弹窗，起码也得更新ui
                                                updateLayout();
                                            }
                                        } else {
                                            updateLayout();
                                        }
                                    }
                                });
                            } else {
                                showErrorMessage(rootJson);
                            }
                        } catch (Exception ex) {
                            APP.showToast(APP.getString(R.string.net_error_tips));
                        }
                        break;
                }
            }
        });
        // The result is the base URL plus common parameters, with method and account details from
        // `buildWithdrawUrl`.
        ch.getUrlString(URL.appendURLParam(buildWithdrawUrl(type)));
    }

    /**
     * 按当前状态刷新提现内容
     */
    private void updateLayout() {
        if (withdrawLayout == null){ //dialog很快dismiss了
            return;
        }
        // For "normal" and the default case, `info` must be non-null; a null `info` is only ever
        // paired with "nothing" by the constructor.
        switch (status) {
            case "normal":
                withdrawLayout.showWithdraw(info.text, info.weixinEnabled, info.alipayEnabled);
                break;
            case "completed":
                withdrawLayout.showCompleted(info.desc);
                break;
            case "nothing":
                withdrawLayout.showNothing();
                break;
            default:
                withdrawLayout.showWithdraw(info.text, info.weixinEnabled, info.alipayEnabled);
        }
    }

    /**
     * Appends method, account and source parameters to `info.url`. For example, method 1 with
     * `wechatId` "abc" and `wechatName` "Tom" yields `info.url` +
     * "&type=weixin&userId=abc&nick=Tom&source=client_express", plus "&smboxid=…" when a box id
     * exists. Any method other than 1 or 2 adds no account fields.
     */
    private String buildWithdrawUrl(int method) {
        StringBuilder builder = new StringBuilder();
        builder.append(info.url);
        if (method == 1){
            builder.append("&type=");
            builder.append("weixin");
            builder.append("&userId=");
            builder.append(Util.urlEncode(info.wechatId));
            builder.append("&nick=");
            builder.append(Util.urlEncode(info.wechatName));
        } else if (method == 2){
            builder.append("&type=");
            builder.append("alipay");
            builder.append("&userId=");
            builder.append(Util.urlEncode(info.aliId));
            builder.append("&nick=");
            builder.append(Util.urlEncode(info.aliName));
        }
        builder.append("&source=client_express");
        String boxid = AntiFraudManager.getBoxId();
        if (!TextUtils.isEmpty(boxid)) {
            builder.append("&smboxid=");
            builder.append(URLEncoder.encode(boxid));
        }
        return builder.toString();
    }

    /**
     * Must run before `onCreate`, which uses `closeButton` and sets `contentView` as the dialog
     * content.
     */
    private void initView(final Activity activity) {
        contentView = View.inflate(activity, R.layout.withdraw_dialog_layout, null);
        closeButton = (ImageView) contentView.findViewById(R.id.Id_withdraw_close_btn);
        withdrawLayout = (WithdrawCashLayout) contentView.findViewById(R.id.Id_withdraw_content_layout);

        // Together with the blocked back key, this means that within this class the dialog closes
        // only through the close button, the confirm action (3), or the gift hand-off.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the navigation bar again when the dialog closes over the reading page.
                if (PluginRely.isReadingPage() && WithdrawCashDialog.this.activity != null) {
                    SystemBarUtil.closeNavigationBar(WithdrawCashDialog.this.activity);
                }
                // Dropping the layout makes late network callbacks stop at `updateLayout`'s null
                // check.
                WithdrawCashDialog.this.activity = null;
                withdrawLayout = null;
                // While a gift dialog is replacing this one, the flag stays true.
                if (!giftShown) {
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
            }
        });
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 点击后退按钮不被关闭
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        closeButton.setOnClickListener(this);
        withdrawLayout.setActionListener(this);

        // Draws the first screen from the status chosen in the constructor.
        updateLayout();
    }

    /**
     * Adds the button label to the common tracking fields and sends a "click_Window" event; JSON
     * errors are only printed.
     */
    private void trackClick(String buttonName) {
        try {
            JSONObject object = buildTrackData();
            object.put("button", buttonName);
            MineRely.sensorsTrack("click_Window", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void trackPopup() {
        try {
            JSONObject object = buildTrackData();
            MineRely.sensorsTrack("popup_Window", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the page, position and content fields shared by popup and click events, with a
     * different content text for the "nothing" state.
     */
    @NotNull
    private JSONObject buildTrackData() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("page", page);
        object.put("position", position);
        if(status == "nothing"){
            object.put("content", "无现金提现消息展示");
        } else {
            object.put("content", "现金提现消息展示");
        }
        return object;
    }


    /**
     * Sends a "popup_Toast" event with the result; `err_msg` is added only for a failure with a
     * non-empty message.
     */
    private void trackResult(boolean success, String errMsg) {
        try {
            JSONObject object = new JSONObject();
            object.put("page", page);
            object.put("position", position);
            object.put("content", "现金提现结果");
            object.put("result", success ? "success" : "fail");
            if (!success && !TextUtils.isEmpty(errMsg)) {
                object.put("err_msg", errMsg);
            }
            MineRely.sensorsTrack("popup_Toast", object);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Action 3 is the confirm button and closes the dialog even without `info`. Actions 1 (WeChat)
     * and 2 (Alipay) need `info` and a network, and either withdraw at once when bound or start
     * authorization. Repeated quick taps are dropped before anything else.
     */
    @Override
    public void onWithdrawClick(int action) {
        if (Util.inQuickClick()) {
            return;
        }
        if (action == 3) {
            trackClick("确定");
            dismiss();
            return;
        }
        if(info == null){
            return;
        }
        if (NetUtil2.isNetworkError()) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (action == 1) {
            trackClick("微信提现");
            if (info.hasWechatBound()) {
                requestWithdraw(action);
            } else {
                // sdk调起微信授权，授权完成后在回调中调用后端接口进行绑定
                authorizeThirdParty("weixin", null);
            }
        } else if (action == 2) {
            trackClick("支付宝提现");
            if (info.hasAlipayBound()) {
                requestWithdraw(action);
            } else {
                // 支付宝先获取授权信息，再调起授权
                requestAuthorInfo();
            }
        }
    }

    /**
     * Fetches the Alipay authorization string from the server and, when it is non-empty, starts
     * Alipay authorization on the main thread with it. A non-zero code, a missing body or an empty
     * string falls through to the server's message.
     */
    private void requestAuthorInfo() {
        APP.showProgressDialog("");
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                APP.hideProgressDialog();
                switch (event) {
                    case 0:
                        APP.showToast(APP.getString(R.string.net_error_tips));
                        break;
                    case 5:
                        try {
                            String data = (String) obj;
                            JSONObject rootJson = new JSONObject(data);
                            int code = rootJson.optInt("code");
                            JSONObject bodyJson = rootJson.optJSONObject("body");
                            if (code == 0 && bodyJson != null) {
                                final String authInfo = bodyJson.optString("authorInfo");
                                if (!TextUtils.isEmpty(authInfo)) {
                                    IreaderApplication.getInstance().runOnMainThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            authorizeThirdParty("alipay", authInfo);
                                        }
                                    });
                                    // Returning here skips the error toast below.
                                    return;
                                }
                            }
                            showErrorMessage(rootJson);
                        } catch (Exception ex) {
                            APP.showToast(APP.getString(R.string.net_error_tips));
                        }
                        break;
                }
            }
        });
        ch.getUrlString(URL.appendURLParam(URL.URL_GET_ALI_AUTHOR_INFO));
    }

    /**
     * Callers pass the root response, whose `msg` is read. For example, {"code":1,"msg":"x"}
     * toasts "x"; without `msg` the generic network error is shown.
     */
    final void showErrorMessage(JSONObject bodyJson) {
        String errMsg = bodyJson.optString("msg");
        APP.showToast(TextUtils.isEmpty(errMsg) ? APP.getString(R.string.net_error_tips) : errMsg);
    }

    /**
     * 调起第三方授权并绑定账号用于提现
     */
    private void authorizeThirdParty(String authorType, String authInfo) {
        ThirdPartyLoginManager thirdPartyLoginManager = new ThirdPartyLoginManager(null);
        thirdPartyLoginManager.setAuthorType(2);
        // Status 2, status 3 or a missing `authInfo` prompts the user to authorize the client app;
        // status 1 with `authInfo` builds bind parameters and calls `requestBindAuthor`. Other
        // statuses do nothing.
        thirdPartyLoginManager.setThirdAuthorListener(new PayCallback() {

            @Override
            public void onPayResult(String platform, int status, AuthInfo authInfo, String extraInfo) {
                // Bind type defaults to 2 (Alipay) and becomes 1 for WeChat and for any other
                // platform.
                int type = 2;
                if (status == 2 || status == 3 || authInfo == null) {
                    AuthorBindUtil.runForPlatform(platform, new Runnable() {

                        @Override
                        public void run() {
                            if (platform.equalsIgnoreCase("weixin")) {
                                APP.showToast("请授权微信客户端");
                            } else if (platform.equalsIgnoreCase("alipay")) {
                                APP.showToast("请授权支付宝客户端");
                            }
                        }
                    });
                }
                if (status == 1 && authInfo != null) {
                    // For WeChat with uid "u1" and code "c1", this gives
                    // "&type=weixin&uid=u1&code=c1" with bind type 1. For Alipay, `authInfo.code`
                    // is parsed as a query string and only its `auth_code` value is sent, for
                    // example "&type=alipay&code=X".
                    StringBuilder builder = new StringBuilder();
                    builder.append("&type=");
                    builder.append(platform);
                    if (platform.equalsIgnoreCase("weixin")) {
                        builder.append("&uid=");
                        builder.append(Util.urlEncode(authInfo.uid));
                        builder.append("&code=");
                        builder.append(Util.urlEncode(authInfo.code));
                        type = 1;
                    } else if (platform.equalsIgnoreCase("alipay")) {
                        Map<String, String> result = GoldUtil.parseQuery(authInfo.code);
                        builder.append("&code=");
                        builder.append(Util.urlEncode(result.get("auth_code")));
                    } else {
                        type = 1;
                    }
                    // A final copy is needed because the inner Runnable captures it.
                    final int bindType = type;
                    AuthorBindUtil.runForPlatform(platform, new Runnable() {

                        @Override
                        public void run() {
                            requestBindAuthor(builder.toString(), bindType);
                        }
                    });
                }
            }
        });
        // `authInfo` is null for WeChat and the server-supplied string for Alipay.
        thirdPartyLoginManager.loginWithType(APP.getAppContext(), authInfo, authorType);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {

        // Throttled taps are still reported to the auto-tracker before returning.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view == closeButton) {
            trackClick("关闭");
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Night mode swaps the close icon before the content is attached.
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(closeButton);
        }
        setContentView(contentView);
    }

    /**
     * Raises the global flag only after the dialog is actually shown, then records the popup with
     * the page info set earlier.
     */
    @Override
    public void show() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackPopup();
    }

    public void setPageInfo(String page, String position) {
        this.page = page;
        this.position = position;
    }


}
