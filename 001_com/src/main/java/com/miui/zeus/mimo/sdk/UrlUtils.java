/*
 * Rewrites ad tracking URLs and classifies them. replaceAllParams feeds each map entry through
 * replaceQueryValue, a regex replacement built from the parameter name, and applyPlaceholders uses
 * it only for URLs whose host passes isSpecialHost. replaceSizeTokens substitutes eight ClickInfo
 * measurements for literal tokens, while hasAnyQueryParam and isIntentUrl inspect a parsed Uri.
 * Each public static method first calls PatchProxy.proxy with its own index and returns that
 * result when isSupported is set; hosts and tokens are decoded once in the static initializer.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mimo_1011.strings.codec.StringDecoder;

public class UrlUtils {

    /**
     * Passed to every PatchProxy.proxy call below; each method runs its own body whenever the
     * proxy reports isSupported as false.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Returns url unchanged when it is null or empty or params is null or empty; otherwise applies
     * each non-null entry in turn to the result of the previous one, so the order follows the
     * map's iteration order and a later key can match text produced by an earlier replacement.
     */
    public static String replaceAllParams(String url, Map<String, String> params) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{url, params}, (Object)null, changeQuickRedirect, true, 2918, new Class[]{String.class, Map.class}, String.class);
        if (proxyResult.isSupported) {
            return (String)proxyResult.result;
        } else {
            if (!TextUtils.isEmpty(url) && params != null && !params.isEmpty()) {
                Set<Map.Entry<String, String>> entries = params.entrySet();
                Iterator iterator = entries.iterator();

                while(true) {
                    while(true) {
                        Map.Entry entry;
                        do {
                            if (!iterator.hasNext()) {
                                return url;
                            }

                            entry = (Map.Entry)iterator.next();
                        } while(entry == null);

                        // Each result feeds the next call; a null key leaves url as it is because
                        // replaceQueryValue rejects an empty name.
                        url = replaceQueryValue(url, (String)entry.getKey(), (String)entry.getValue());
                    }
                }
            } else {
                return url;
            }
        }
    }

    /**
     * Builds a regular expression from the trimmed name between two decoded fixed strings and
     * replaces every match in the trimmed url with the name, a decoded separator and value. When
     * url or name is null, empty or only whitespace, the original url is returned untrimmed; a
     * null value is appended as the text null.
     */
    public static String replaceQueryValue(String url, String name, String value) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{url, name, value}, (Object)null, changeQuickRedirect, true, 2919, new Class[]{String.class, String.class, String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String)proxyResult.result;
        } else {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
                String trimmedStr = url.trim();
                String trimmedName = name.trim();
                if (!TextUtils.isEmpty(trimmedStr) && !TextUtils.isEmpty(trimmedName)) {
                    String prefix = StringDecoder.decode(new byte[]{}, "");
                    String pattern = prefix + trimmedName + StringDecoder.decode(new byte[]{}, "");
                    String replacement = trimmedName + StringDecoder.decode(new byte[]{}, "") + value;
                    // String.replaceAll treats the name as regex syntax in the pattern, and a $ or
                    // backslash in value as a group reference or escape in the replacement; the
                    // returned url is trimmed even when nothing matched.
                    url = trimmedStr.replaceAll(pattern, replacement);
                    return url;
                }
            }

            return url;
        }
    }

    /**
     * Returns true as soon as one key in paramKeys is among the query parameter names of the
     * parsed url; an empty or null url or key list, a parse exception, or a url without query
     * parameters gives false.
     */
    public static boolean hasAnyQueryParam(String url, List<String> paramKeys) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{url, paramKeys}, (Object)null, changeQuickRedirect, true, 2920, new Class[]{String.class, List.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean)proxyResult.result;
        } else if (!TextUtils.isEmpty(url) && paramKeys != null && !paramKeys.isEmpty()) {
            Uri uri = null;

            try {
                uri = Uri.parse(url);
            } catch (Exception ignored) {
            }

            if (uri == null) {
                return false;
            } else {
                // Set.contains compares each key exactly against these names, so matching is
                // case-sensitive.
                Set<String> parameterNames = uri.getQueryParameterNames();
                if (parameterNames != null && !parameterNames.isEmpty()) {
                    Iterator iterator = paramKeys.iterator();

                    String key;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        key = (String)iterator.next();
                    } while(!parameterNames.contains(key));

                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null for a null list; otherwise a new list of the same size and order in which each
     * URL whose host isSpecialHost accepts gets both placeholder parameters replaced, and every
     * other URL, null included, is copied unchanged.
     */
    public static List<String> applyPlaceholders(List<String> originalUrls, String actionId) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{originalUrls, actionId}, (Object)null, changeQuickRedirect, true, 2921, new Class[]{List.class, String.class}, List.class);
        if (proxyResult.isSupported) {
            return (List<String>)proxyResult.result;
        } else if (originalUrls == null) {
            return null;
        } else {
            Map<String, String> paramsMap = new HashMap();
            // One parameter gets a fixed decoded value and the other the caller's actionId; a null
            // actionId ends up as the text null in the URL.
            paramsMap.put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            paramsMap.put(StringDecoder.decode(new byte[]{}, ""), actionId);
            List<String> newUrls = new ArrayList();
            Iterator iterator = originalUrls.iterator();

            while(iterator.hasNext()) {
                String url = (String)iterator.next();
                if (isSpecialHost(url)) {
                    newUrls.add(replaceAllParams(url, paramsMap));
                } else {
                    newUrls.add(url);
                }
            }

            return newUrls;
        }
    }

    /**
     * Returns true only when the parsed host equals primaryHost or secondaryHost exactly; a null
     * url, a parse exception or a URL with no host, such as a relative path, returns false.
     */
    public static boolean isSpecialHost(String url) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{url}, (Object)null, changeQuickRedirect, true, 2922, new Class[]{String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean)proxyResult.result;
        } else if (url == null) {
            return false;
        } else {
            String host = null;

            try {
                host = Uri.parse(url).getHost();
            } catch (Exception ignored) {
            }

            if (host == null) {
                return false;
            } else {
                return !TextUtils.equals(primaryHost, host) && !TextUtils.equals(secondaryHost, host) ? false : true;
            }
        }
    }

    public UrlUtils() {
    }

    static {
        // Runs once when the class loads and fills the two host names and eight pairs of short and
        // long tokens used by isSpecialHost and replaceSizeTokens; the blank final fields below
        // may be assigned here before their declarations.
        primaryHost = StringDecoder.decode(new byte[]{}, "");
        secondaryHost = StringDecoder.decode(new byte[]{}, "");
        shortTokenE = StringDecoder.decode(new byte[]{}, "");
        longTokenE = StringDecoder.decode(new byte[]{}, "");
        shortTokenF = StringDecoder.decode(new byte[]{}, "");
        longTokenF = StringDecoder.decode(new byte[]{}, "");
        shortTokenG = StringDecoder.decode(new byte[]{}, "");
        longTokenG = StringDecoder.decode(new byte[]{}, "");
        shortTokenH = StringDecoder.decode(new byte[]{}, "");
        longTokenH = StringDecoder.decode(new byte[]{}, "");
        shortTokenA = StringDecoder.decode(new byte[]{}, "");
        longTokenA = StringDecoder.decode(new byte[]{}, "");
        shortTokenB = StringDecoder.decode(new byte[]{}, "");
        longTokenB = StringDecoder.decode(new byte[]{}, "");
        shortTokenC = StringDecoder.decode(new byte[]{}, "");
        longTokenC = StringDecoder.decode(new byte[]{}, "");
        shortTokenD = StringDecoder.decode(new byte[]{}, "");
        longTokenD = StringDecoder.decode(new byte[]{}, "");
    }

    private static final String primaryHost;

    private static final String secondaryHost;

    /**
     * Each letter pairs a short and a long token that replaceSizeTokens fills with the same value:
     * E request width, F request height, G width, H height, A down X, B down Y, C up X, D up Y.
     */
    private static final String shortTokenE;

    private static final String longTokenE;

    private static final String shortTokenF;

    private static final String longTokenF;

    private static final String shortTokenG;

    private static final String longTokenG;

    private static final String shortTokenH;

    private static final String longTokenH;

    private static final String shortTokenA;

    private static final String longTokenA;

    private static final String shortTokenB;

    private static final String longTokenB;

    private static final String shortTokenC;

    private static final String longTokenC;

    private static final String shortTokenD;

    private static final String longTokenD;

    public static boolean isIntentUrl(String url) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 2924, new Class[]{String.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return (boolean) proxy.result;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception ignore) {
            // ignore
        }
        if (uri == null) {
            return false;
        }

        // 判断是否是Intent协议
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
            return false;
        }
        Intent parseUri = null;
        try {
            parseUri = Intent.parseUri(url, 0 /* NO FLAGS */);
        } catch (URISyntaxException ignore) {
            // ignore
        }
        return parseUri != null && "intent".equals(scheme);
    }

    /**
     * Replaces each token pair with a clickInfo measurement passed through AndroidUtils.pxToDp,
     * using String.replace so tokens match literally, not as regular expressions. A null clickInfo
     * puts -999 in place of every token, so a URL holding the down X token gets -999 there; a null
     * or empty url is returned as given.
     */
    public static String replaceSizeTokens(Context context, String url, ClickInfo clickInfo) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, url, clickInfo}, null, changeQuickRedirect, true, 2923, new Class[]{Context.class, String.class, ClickInfo.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // The long token of each pair is replaced before the short one, so a long token that
        // contains its short counterpart is consumed whole instead of being broken by the shorter
        // match.
        url = url.replace(longTokenE, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.requestWidth)));
        url = url.replace(shortTokenE, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.requestWidth)));

        url = url.replace(longTokenF, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.requestHeight)));
        url = url.replace(shortTokenF, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.requestHeight)));

        url = url.replace(longTokenG, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.width)));
        url = url.replace(shortTokenG, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.width)));

        url = url.replace(longTokenH, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.height)));
        url = url.replace(shortTokenH, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.height)));

        url = url.replace(longTokenA, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.downX)));
        url = url.replace(shortTokenA, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.downX)));

        url = url.replace(longTokenB, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.downY)));
        url = url.replace(shortTokenB, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.downY)));

        url = url.replace(longTokenC, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.upX)));
        url = url.replace(shortTokenC, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.upX)));

        url = url.replace(longTokenD, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.upY)));
        url = url.replace(shortTokenD, String.valueOf((clickInfo == null) ? -999 : AndroidUtils.pxToDp(context, clickInfo.upY)));
        return url;
    }
}
