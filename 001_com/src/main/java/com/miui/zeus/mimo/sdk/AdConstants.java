/*
 * Holds shared string constants built by StringDecoder.decode, plus three static checks: one on ad
 * type strings, one on scheme strings and one on a BaseAdInfo's template fields. Each check first
 * calls PatchProxy.proxy. When the returned result has isSupported set, that result is returned
 * instead of running the method body.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.util.StringUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

public class AdConstants {
    public static final String KEY_I = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_J = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_K = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_L = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_M = StringDecoder.decode(new byte[]{}, "");
    public static final String PREFIX_B = StringDecoder.decode(new byte[]{}, "");
    public static final String PREFIX_C = StringDecoder.decode(new byte[]{}, "");
    public static final String PREFIX_D = StringDecoder.decode(new byte[]{}, "");
    public static final String PREFIX_E = StringDecoder.decode(new byte[]{}, "");
    public static final String PREFIX_F = StringDecoder.decode(new byte[]{}, "");
    public static final String PREFIX_G = StringDecoder.decode(new byte[]{}, "");
    public static final String TYPE_PRIMARY = StringDecoder.decode(new byte[]{}, "");
    public static final String TYPE_SECONDARY = StringDecoder.decode(new byte[]{}, "");
    /**
     * Passed to every PatchProxy.proxy call in this class, so each static check consults it before
     * running its own logic.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static boolean isPrimaryType(String adType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{adType}, null, changeQuickRedirect, true, 1569, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // True only when adType equals TYPE_PRIMARY or TYPE_SECONDARY. A null adType gives false,
        // because equals is called on the constants and not on the argument.
        return TYPE_PRIMARY.equals(adType) || TYPE_SECONDARY.equals(adType);
    }

    public static boolean isSupportedScheme(String scheme) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{scheme}, null, changeQuickRedirect, true, 1568, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // A null or empty scheme yields false. Otherwise the result is true when the scheme starts
        // with any of four prefixes: three built inline here, plus PREFIX_F.
        return StringUtils.isNotEmpty(scheme) && (scheme.startsWith(StringDecoder.decode(new byte[]{}, "")) || scheme.startsWith(StringDecoder.decode(new byte[]{}, "")) || scheme.startsWith(StringDecoder.decode(new byte[]{}, "")) || scheme.startsWith(PREFIX_F));
    }

    public static boolean isValidTemplate(BaseAdInfo baseAdInfo) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{baseAdInfo}, null, changeQuickRedirect, true, 1570, new Class[]{BaseAdInfo.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        try {
            // The type must be exactly one character that parses to at most 3. So "0" through "3"
            // pass, "7" fails, and a non-digit such as "a" or "-" makes parseInt throw.
            if (StringUtils.isNotEmpty(baseAdInfo.getTemplateType()) && baseAdInfo.getTemplateType().length() == 1 && Integer.parseInt(baseAdInfo.getTemplateType()) <= 3) {
                if (StringUtils.isNotEmpty(baseAdInfo.getH5Template())) {
                    return true;
                }
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }
}
