/*
 * Sends launch-related HTTP reports and reacts to certificate failures seen on them.
 * reportLaunchDelayed schedules reportLaunch on the application's main handler after 2000 ms.
 * reportLaunch posts a datapoint with action_type "launch", and its listener disables the DNS
 * manager's config on an SSL handshake failure and may raise the phone-time tip dialog.
 * reportSysInit sends at most one request per day, guarded by a date stored under
 * SYS_INIT_DATE_KEY that is written only when its listener sees policy 5. Both entry points return
 * early when Device.getNetType() is -1.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.globalDialog.PhoneTimeTipDialog;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpChannelTag;
import com.torbedor.net.OnHttpEventListener;

import app.dns.DnsManager;
import tag.cache.TagCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppLaunchReporter {

    private static final String SYS_INIT_DATE_KEY = "SYS_INIT_DATE";
    private static final String PROTOCOL_DATE_KEY = "zy_protocol_date";

    public static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyfydO3AeznV8gJlS14todEm+tOoXwCK/Nc9zTLHW"
                    + "WgIzfp2L3etUCoBw6CGn4asgR1Das1WpG6Z9rVvYlQ4IyKcTsa+eDXmRdEj0tYuIeH7X1uDQ9O7i15QaJEGovP6"
                    + "hfHOGvNnUj2EdTVu8hWLPBkFmZchZdfQfZZWaF4XkOsQIDAQAB";

    /**
     * Results are handled in the listener and the request is sent at the end; the listener is
     * attached first so it is in place before getUrlString starts the request.
     */
    private static void reportLaunch(String url) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel task, int policy, Object rs) {
                switch (policy) {
                    case 0:
                        try {
                            String content = (String) rs;
                            // The response text is scanned for exception names, and only a text
                            // containing SSLHandshakeException leads to any action; a failed cast
                            // or other error is caught below and logged with rs.
                            if (!TextUtils.isEmpty(content) && content.contains("SSLHandshakeException")) {
                                TagCache cache = DnsManager.getInstance().getConfig();
                                if (cache != null && cache.config != null) {
                                    // The DNS config is turned off before either dialog check, so
                                    // it happens in both certificate branches.
                                    cache.config.enabled = false;
                                }

                                // 证书校验异常时弹出提示
                                if (content.contains("ExtCertPathValidatorException")) {
                                    PhoneTimeTipDialog.canShowTip = true;
                                    PhoneTimeTipDialog.showIfNeeded(null);
                                } else {
                                    // In this branch the exception name is read from the channel
                                    // tag's mErrorDetail instead of the response, so a null task
                                    // or tag ends handling without a dialog.
                                    if (task == null) {
                                        return;
                                    }

                                    HttpChannelTag httpChannelTag = task.mHttpChannelTag;
                                    if (httpChannelTag == null) {
                                        return;
                                    }

                                    // Either a not-yet-valid or an expired certificate raises the
                                    // tip; any other detail text leaves it unshown.
                                    if (!TextUtils.isEmpty(httpChannelTag.mErrorDetail)
                                            && (httpChannelTag.mErrorDetail.contains("CertificateNotYetValidException") || httpChannelTag.mErrorDetail.contains("CertificateExpiredException"))) {
                                        PhoneTimeTipDialog.canShowTip = true;
                                        PhoneTimeTipDialog.showIfNeeded(null);
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            LOG.W("StatisticsAppStart", rs == null ? "" : rs.toString());
                        }
                        break;
                    case 5:
                        // On policy 5 the "phone_time_tip_never" flag is reset to false.
                        SPHelperTemp.getInstance().setBoolean("phone_time_tip_never", false);
                        break;
                    default:
                        break;
                }
            }
        });

        url = URL.appendURLParam(url);
        Map<String, String> data = new HashMap<>();
        String dp = "";
        // The datapoint is a JSON string such as {"action_type":"launch"}; if building it fails,
        // dp stays empty and the request goes out without a datapoint parameter.
        try {
            JSONObject user_data = new JSONObject();
            user_data.put("action_type", "launch");
            dp = user_data.toString();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(dp)) {
            data.put("datapoint", dp);
        }
        channel.getUrlString(url, data);
    }

    public static void reportSysInit(String url) {
        // date_tag holds the Util.getCurrDate value saved after an earlier policy-5 event; a
        // missing value reads as 0 and is passed to Util.isToday.
        int date_tag = SPHelperTemp.getInstance().getInt(SYS_INIT_DATE_KEY, 0);
        if (Util.isToday(date_tag)) return;

        if (Device.getNetType() == -1) return;

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel task, int policy, Object rs) {
                switch (policy) {
                    case 5:
                        // Because the date is stored only here, a request that never reaches
                        // policy 5 leaves the guard open, and the next call sends again.
                        SPHelperTemp.getInstance().setInt(SYS_INIT_DATE_KEY, Util.getCurrDate());
                        break;
                    default:
                        break;
                }
            }
        });

        url = URL.appendURLParam(url);
        // The package parameter is appended with a leading "&", so the URL returned by
        // URL.appendURLParam is expected to carry a query already.
        channel.getUrlString(url + "&package=" + Device.getPackage());
    }

    public static void reportLaunchDelayed(final String url) {
        // The net type is checked only when the report is scheduled; reportLaunch does not check
        // it again when the 2000 ms delay ends.
        if (Device.getNetType() == -1) return;

        IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportLaunch(url);
            }
        }, 2000);
    }
}
