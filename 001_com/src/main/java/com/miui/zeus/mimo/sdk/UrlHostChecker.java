/*
 * Checks a url string against an expected scheme and a set of host suffixes, all held as decoded
 * constants. It can also pull the host out with java.net.URL. All methods are static, and the
 * check is plain string matching on the parsed parts.
 */
package com.miui.zeus.mimo.sdk;

import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.net.URL;

import mimo_1011.strings.codec.StringDecoder;

public class UrlHostChecker {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static final String TAG = StringDecoder.decrypt(new byte[]{}, "");

    private static final String HOST_SUFFIX_B = StringDecoder.decrypt(new byte[]{}, "");
    private static final String HOST_SUFFIX_C = StringDecoder.decrypt(new byte[]{}, "");
    private static final String HOST_SUFFIX_D = StringDecoder.decrypt(new byte[]{}, "");

    /**
     * Returns true only when the url parses with a non-empty host, its scheme equals the decoded
     * scheme exactly (case-sensitive String.equals), and the host ends with one of the three
     * suffixes. Null, hostless or other-scheme urls give false.
     */
    public static boolean isTrustedUrl(String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 2731, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        if (null == url) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        if (StringDecoder.decrypt(new byte[]{}, "").equals(scheme)) {
            if (host.endsWith(HOST_SUFFIX_B) || host.endsWith(HOST_SUFFIX_C) || host.endsWith(HOST_SUFFIX_D)) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Parses with java.net.URL rather than Uri. If parsing throws, the error is logged and the
     * host stays the empty string, which is still logged and returned.
     */
    private static String getHost2(String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 2730, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        String host = "";
        try {
            URL urlObj = new URL(url);
            host = urlObj.getHost();
        } catch (Exception e) {
            MimoLogger.error(TAG, StringDecoder.decrypt(new byte[]{}, ""), e);
        }

        MimoLogger.debug(TAG, StringDecoder.decrypt(new byte[]{}, "")
                + host);
        return host;
    }
}
