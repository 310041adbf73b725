/*
 * Opens the withdrawal popup: after optional login and a few checks, it either shows the empty
 * "nothing" dialog directly or fetches the popup config from the server. `startWithdrawAfterLogin`
 * runs a login step first when needed. `startWithdrawInternal` checks the network, source page and
 * current activity before choosing a path. `requestPopupInit` sends the config request,
 * `parseWithdrawInfo` turns the response into a `WithdrawInfo`, and `showDialog` builds the dialog
 * on the main thread.
 */
package com.torbedor.iReader.read.withdrawal;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.net.URLEncoder;

import org.json.JSONObject;

import app.antifraud.AntiFraudManager;

public class WithdrawUtil {

    public static final int DEFAULT_TYPE = 1;

    public static final String TAG = "WithDrawUtil";

    /**
     * `type` becomes the "&type=" query value, and the other arguments are passed through to the
     * dialog. For example, type 3 with box id "b" appends "&type=3&smboxid=b". A code-0 response
     * with a body is parsed; a null result from the parser opens the dialog in its "nothing"
     * state.
     */
    private static void requestPopupInit(final int type, final String page, final String position, final boolean giftEnabled, final int giftType) {
        APP.showProgressDialog("");
        StringBuilder builder = new StringBuilder(URL.appendURLParam(URL.URL_WITHDRAWAL_POPUP_INIT));
        builder.append("&type=");
        builder.append(type);
        String boxId = AntiFraudManager.getBoxId();
        if (!TextUtils.isEmpty(boxId)) {
            builder.append("&smboxid=");
            builder.append(URLEncoder.encode(boxId));
        }
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                // Runs for every channel event, before the switch picks events 0 and 5.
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
                                WithdrawInfo info = parseWithdrawInfo(bodyJson);
                                showDialog(info, page, position, giftEnabled, giftType);
                            } else {
                                String errMsg = rootJson.optString("msg");
                                APP.showToast(TextUtils.isEmpty(errMsg) ? APP.getString(R.string.net_error_tips) : errMsg);
                            }

                        } catch (Exception ex) {
                            APP.showToast(APP.getString(R.string.net_error_tips));
                        }
                        break;
                }
            }
        });
        ch.getUrlString(builder.toString());
    }

    private static void showWithdrawDialog(WithdrawInfo info, String page, String position) {
        showDialog(info, page, position, false, 0);
    }

    /**
     * Runs on the main thread and gives up if no activity is current at that moment. Page info is
     * set before `show`, so the popup event is recorded with it.
     */
    private static void showDialog(final WithdrawInfo info, final String page, final String position, final boolean giftEnabled,
                                   final int giftType) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (APP.getCurrActivity() == null) {
                    return;
                }
                WithdrawCashDialog dialog = new WithdrawCashDialog(APP.getCurrActivity(), info, giftEnabled, giftType);
                dialog.setPageInfo(page, position);
                dialog.show();
            }
        });
    }

    /**
     * Returns null when `config` is missing or empty. Absent method flags default to false and
     * absent strings to empty, and a missing `money` becomes NaN through `optDouble`. Bind fields
     * keep their defaults when `bindInfo` is absent.
     */
    private static WithdrawInfo parseWithdrawInfo(JSONObject bodyJson) {
        JSONObject configJson = bodyJson.optJSONObject("config");
        if (configJson == null || configJson.length() <= 0) {
            return null;
        }
        WithdrawInfo info = new WithdrawInfo();
        info.type = configJson.optInt("type");
        info.text = configJson.optString("text");
        info.url = configJson.optString("url");
        info.money = configJson.optDouble("money");
        JSONObject methodJson = configJson.optJSONObject("method");
        if (methodJson != null) {
            info.weixinEnabled = methodJson.optBoolean("weixin");
            info.alipayEnabled = methodJson.optBoolean("alipay");
        }
        JSONObject bindJson = bodyJson.optJSONObject("bindInfo");
        if (bindJson != null) {
            info.user = bindJson.optString("user");
            info.wechatId = bindJson.optString("wechatId");
            info.wechatName = bindJson.optString("wechatName");
            info.aliId = bindJson.optString("aliId");
            info.aliName = bindJson.optString("aliName");
            info.pkgName = bindJson.optString("pkgName");
            info.preType = bindJson.optString("preType");
            info.defaultMethod = bindJson.optString("defaultMethod");
        }
        return info;
    }

    /**
     * Plain entry point with the gift dialog disabled and a gift type of 0.
     */
    public static void startWithdraw(String fromPage, int giftType, String page, String position) {
        startWithdrawInternal(fromPage, giftType, page, position, false, 0);
    }

    /**
     * `page` is the source marker that picks the path, while `uiPage` and `position` are only used
     * for tracking. A source of "nothing" opens the empty dialog without a request. Otherwise a
     * `giftType` of 0 or less is sent as 1 (0 gives type=1, while 3 stays 3).
     */
    public static void startWithdrawInternal(String page, int giftType, String uiPage, String position, boolean giftEnabled, int lotteryType) {
        if (NetUtil2.isNetworkError()) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (TextUtils.isEmpty(page)) {
            return;
        }
        if (APP.getCurrActivity() == null) {
            return;
        }
        if ("nothing".equals(page)) {
            WithdrawCashDialog Dialog = new WithdrawCashDialog(APP.getCurrActivity(), null, giftEnabled, lotteryType); // status 在普通dialog里处理
            Dialog.setPageInfo(uiPage, position);
            Dialog.show();
            return;
        }
        requestPopupInit(giftType <= 0 ? 1 : giftType, uiPage, position, giftEnabled, lotteryType);
    }

    /**
     * When not logged in, a Runnable that repeats the same start call is handed to
     * `AccountHelper.H` with the current activity and 500; the parameters are final so the
     * Runnable can capture them.
     */
    public static void startWithdrawAfterLogin(final String fromPage, final int type, final String page,
            final String position) {
        if (PluginRely.isLoginSuccess()) {
            startWithdraw(fromPage, type, page, position);
        } else {
            AccountHelper.H(APP.getCurrActivity(), new Runnable() {

                @Override
                public void run() {
                    startWithdraw(fromPage, type, page, position);
                }
            }, 500);
        }
    }

}
