/*
 * Starts WeChat and Alipay payments from server-sent JSON and reports their outcome back to a web
 * page. signToPay decrypts the order with RsaUtils and routes it to alipaySign or weixinSign,
 * which record a pending payment type in two static fields. appToPay instead extracts a
 * pre-entrust id and calls weixinEntrust, which records nothing. notifySignResult later reads that
 * shared state, fires one JavaScript or broadcast notification and clears it, so it has an effect
 * only after a sign call. Alipay return URIs are parsed by getJsCallback and isPaySuccess to drive
 * handleAlipayCallback.
 */
package com.torbedor.iReader.thirdAuthor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.vellelor.iReaderFree.R;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RsaUtils;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付辅助类
 */
public class PayHelper {

    public static final String WEIXIN_TYPE = "weixin";
    public static final String ALIPAY_TYPE = "alipay";
    public static final String IREADER_SCHEME = "ireader";

    /**
     * Set by alipaySign and weixinSign, and cleared by notifySignResult or by a failed Alipay
     * launch; being static, it tracks one pending payment for the whole process.
     */
    private static boolean pending = false;
    /**
     * Holds ALIPAY_TYPE, WEIXIN_TYPE or an empty string, and is kept in step with pending.
     */
    private static String payType = "";


    /**
     * Charging holds a nested JSON string such as {"pre_entrustweb_id":"abc"}; only a weixin
     * ChargingType leads to a call, and other types are dropped without notice.
     */
    public static void appToPay(JSONObject rootobj) {
        try {
            String charging = rootobj.optString("Charging", "");
            String chargingType = rootobj.optString("ChargingType", "");
            String preEntrustweb_id = null;
            try {
                // A malformed Charging string leaves preEntrustweb_id null, while a missing key
                // gives an empty string; both cases end at the isEmpty check.
                JSONObject chargobj = new JSONObject(charging);
                preEntrustweb_id = chargobj.optString("pre_entrustweb_id");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (TextUtils.isEmpty(preEntrustweb_id)) {
                return;
            }
            if (chargingType.equals(WEIXIN_TYPE)) {
                weixinEntrust(preEntrustweb_id);
            }
        } catch (Throwable ex) {
            LOG.E("json", "appToPay error");
        }
    }

    public static void handleAlipayCallback(Uri data, AbsDownloadWebView webview) {
        // The scheme is passed on so that getJsCallback accepts only ireader URIs.
        String url = data.getScheme();
        String jscallback = getJsCallback(data, url);
        if (!TextUtils.isEmpty(jscallback)) {
            if (webview == null) {
                return;
            }
            jscallback = URL.appendURLParam(jscallback);
            webview.loadUrl(jscallback);
               SensorsDataAutoTrackHelper.loadUrl2(webview,jscallback);
            final int result = isPaySuccess(data) ? 1 : 0;
            // The alipaySign call is deferred 3000 ms after the callback page starts loading.
            webview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:alipaySign(" + result + ")");
                       SensorsDataAutoTrackHelper.loadUrl2(webview,"javascript:alipaySign(" + result + ")");
                }
            }, 3000);

        }
    }

    /**
     * Pushes only the result to the current page, with no callback page load; a rejected or absent
     * jscallback reports alipaySign(0). webview must be non-null, because it is dereferenced
     * without a check.
     */
    private static void postAlipaySign(Intent intent, final AbsDownloadWebView webview) {
        String scheme = intent.getScheme();
        Uri data = intent.getData();
        String jscallback = getJsCallback(data, scheme);
        if (!TextUtils.isEmpty(jscallback)) {
            final int isSuccess = isPaySuccess(data) ? 1 : 0;
            // post queues the JavaScript on the view's own thread.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:alipaySign(" + isSuccess + ")");
                       SensorsDataAutoTrackHelper.loadUrl2(webview,"javascript:alipaySign(" + isSuccess + ")");
                }
            });
        } else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:alipaySign(0)");
                       SensorsDataAutoTrackHelper.loadUrl2(webview,"javascript:alipaySign(0)");
                }
            });
        }

    }


    /**
     * 提供webview中的支付结果通知
     */
    public static void notifySignResult(AbsDownloadWebView webview) {
        // With no preceding alipaySign or weixinSign call there is nothing to report.
        if (!pending) {
            return;
        }
        if (TextUtils.isEmpty(payType)) {
            return;
        }
        // The result is always reported as 0 here; with no webview, the matching broadcast is sent
        // through the application context instead.
        if (isWeixin()) {
            if (webview != null) {
                webview.loadUrl("javascript:weixinSign(0)");
                   SensorsDataAutoTrackHelper.loadUrl2(webview,"javascript:weixinSign(0)");

            } else {
                sendWeixinSignBroadcast();
            }
        } else if (isAlipay()) {
            if (webview != null) {
                webview.loadUrl("javascript:alipaySign(0)");
                   SensorsDataAutoTrackHelper.loadUrl2(webview,"javascript:alipaySign(0)");

            } else {
                sendAlipaySignBroadcast();
            }
        }
        // Clearing the state here means repeated calls report at most once per sign call.
        pending = false;
        payType = "";
    }

    /**
     * Returns jscallback only for the ireader scheme and only when it is empty or an http or https
     * URL, so jscallback=javascript:foo gives an empty string. An absent parameter makes
     * getQueryParameter return null, which is returned as is, so callers test the result with
     * TextUtils.isEmpty.
     */
    public static String getJsCallback(Uri data, String scheme) {
        if (data == null) {
            return "";
        }
        if (!TextUtils.isEmpty(scheme) && scheme.equals(IREADER_SCHEME)) {
            String jscallback = data.getQueryParameter("jscallback");
            if (TextUtils.isEmpty(jscallback) || isWebUrl(jscallback)) {
                return jscallback;
            }
        }
        return "";
    }

    private static boolean isWebUrl(String url) {
        String urlScheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(urlScheme) || "https".equalsIgnoreCase(urlScheme);
    }

    public static boolean isAlipay() {
        return payType.equals(ALIPAY_TYPE);
    }

    /**
     * Only the exact value "T" counts as success; "t", "F" or a missing is_success give false, and
     * data must be non-null.
     */
    public static boolean isPaySuccess(Uri data) {
        String result = data.getQueryParameter("is_success");
        return "T".equals(result) ? true : false;
    }

    public static boolean isWeixin() {
        return payType.equals(WEIXIN_TYPE);
    }

    private static void sendWeixinSignBroadcast() {
        // The intent carries no extras, so the receiver gets no result code.
        Intent intent = new Intent("com.torbedor.iReader.RECEIVER_AUTO_PAY_SIGN_WX");//向ireader的广播接收器发送广播
        APP.getAppContext().sendBroadcast(intent);
    }

    private static void sendAlipaySignBroadcast() {
        Intent intent = new Intent("com.torbedor.iReader.RECEIVER_AUTO_PAY_SIGN_ZHIFUBAO");
        APP.getAppContext().sendBroadcast(intent);
    }

    /**
     * Charging is decrypted by RsaUtils with the embedded key string; a decrypt exception leaves
     * signData null and ends the call. WeChat data is then used as a URL, and Alipay data as a URI
     * to open.
     */
    public static void signToPay(JSONObject rootobj) {
        try {
            String charging = rootobj.optString("Charging", "");
            String chargingType = rootobj.optString("ChargingType", "");
            String signData = null;
            try {
                signData = RsaUtils.decrypt(charging, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCNmfyIOtU73DFoqN7XHuo9hnBPGVOitnaVf91YNrXwTJLl7pxmRWA0OEd2RWNC/1ajL4Afal4l8kfMMkfLk5ZW884DS6RUiB0rDbvR9B0+3nsEBOfMae7AazP4bj5RlL8SE6trQ/jZqiSa/zHrkAw0viKpIZGB73/4V8GiMITW3QIDAQAB");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (signData == null) {
                return;
            }
            if (chargingType.equals(WEIXIN_TYPE)) {
                weixinSign(signData);
            } else if (chargingType.equals(ALIPAY_TYPE)) {
                alipaySign(signData);
            }
        } catch (Throwable ex) {
            LOG.E("json", "signToPay error");
        }
    }

    /**
     * pending and payType are set before the launch so that a later notifySignResult can report.
     * If the URI cannot be parsed or no activity starts, both are reset and nothing is reported.
     */
    public static final void alipaySign(String orderinfo) {
        pending = true;
        payType = ALIPAY_TYPE;
        try {
            Uri uri = Uri.parse(orderinfo);
            APP.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable ex) {
            pending = false;
            payType = "";
            return;
        }
    }

    /**
     * 打开手机微信页面进行微信支付
     */
    public static final void weixinSign(String urlinfo) {
        pending = true;
        payType = WEIXIN_TYPE;
        IWXAPI wxapi = WeChatApiHelper.getWXApi(APP.getAppContext());
        if (!wxapi.isWXAppInstalled()) {
            APP.showToast(R.string.can_not_support_wx_pay2);
            APP.hideProgressDialog();
            return;
        }
        final OpenWebview.Req req = new OpenWebview.Req();
        req.url = urlinfo;
        // Logs the URL under the tag "weixin".
        LOG.I(WEIXIN_TYPE, urlinfo);
        wxapi.sendReq(req);
    }

    /**
     * 微信代扣功能
     */
    public static final void weixinEntrust(String entrustwebId) {
        IWXAPI wxapi = WeChatApiHelper.getWXApi(APP.getAppContext());
        if (!wxapi.isWXAppInstalled()) {
            APP.showToast(R.string.can_not_support_wx_pay2);
            APP.hideProgressDialog();
            return;
        }
        final WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = 12;
        HashMap<String, String> query = new HashMap<>();
        query.put("pre_entrustweb_id", entrustwebId);
        req.queryInfo = query;
        wxapi.sendReq(req);
    }
}
