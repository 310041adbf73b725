/*
 * Turns numeric error codes from ad requests into readable text built from decoded string pieces.
 * formatErrorMessage starts with a prefix chosen by platform, then adds a code-specific part; for
 * an unlisted code it falls back to the raw number and the caller's message. getErrorMessage maps
 * codes to text alone, with no prefix and no caller message. Before doing its own work, each
 * method first offers the call to PatchProxy through the shared changeQuickRedirect field and
 * returns the patched result when one is supplied.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

/**
 * Has only static members, so callers use the class without creating an instance.
 */
public class ErrorMessages {
    /**
     * Static hook that both methods pass to PatchProxy.proxy; whether a call is redirected depends
     * on what is stored here.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The msg argument is read only in the default branch, so for any listed code the caller's
     * text is dropped.
     */
    public static String formatErrorMessage(int errorCode, String msg, int platform) {
        // Hands the call to an installed hot-fix patch, if there is one
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(errorCode), msg, new Integer(platform)}, null,
                changeQuickRedirect, true, 2019, new Class[]{int.class, String.class, int.class}, String.class);
        // When the proxy reports support, its result is cast to String and returned, and none of
        // the building below runs.
        if (result.isSupported) {
            return (String) result.result;
        }
        StringBuilder errMsg = new StringBuilder();
        // Only platform 0 takes the first prefix; every other value, negative ones included, takes
        // the second.
        if (platform == 0) {
            errMsg.append(StringDecoder.decode(new byte[]{}, ""));
        } else {
            errMsg.append(StringDecoder.decode(new byte[]{}, ""));
        }

        // Each listed code appends one fixed decoded piece after the prefix, and neither the code
        // number nor msg is added. Code 5000 is not listed here, so it reaches the default branch,
        // although getErrorMessage groups it with 5001.
        switch (errorCode) {
            case 1:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 3002:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 3008:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 4001:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 5001:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 5002:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 5003:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 5004:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 5005:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 5007:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 5009:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 5010:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 5011:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 5012:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 9000:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 9001:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 9002:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 300001:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 300215:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 300216:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 300250:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 300255:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            default:
                // TextUtils.isEmpty treats null and empty alike. For example, code 1234 with msg
                // null appends a decoded piece followed by "1234". With msg "timeout" it appends a
                // decoded piece, "1234", a second decoded piece, and then "timeout".
                if (TextUtils.isEmpty(msg)) {
                    errMsg.append(StringDecoder.decode(new byte[]{}, "") + errorCode);
                } else {
                    errMsg.append(StringDecoder.decode(new byte[]{}, "") + errorCode + StringDecoder.decode(new byte[]{}, "") + msg);
                }
        }
        return errMsg.toString();
    }

    /**
     * Result depends only on errorCode. Some codes are built from two or three decoded pieces, in
     * the order they are appended.
     */
    public static String getErrorMessage(int errorCode) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(errorCode)}, null, changeQuickRedirect, true, 2020,
                new Class[]{int.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        StringBuilder errMsg = new StringBuilder();
        switch (errorCode) {
            case 1:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 3002:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 3008:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 4001:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            // Cases from 5000 through 9002 fall through to one shared append, so all thirteen
            // codes yield the same text.
            case 5000:
            case 5001:
            case 5002:
            case 5003:
            case 5004:
            case 5005:
            case 5009:
            case 5010:
            case 5011:
            case 5012:
            case 9000:
            case 9001:
            case 9002:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            // 5007 is the only code that appends three pieces.
            case 5007:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 300001:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 300215:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 300216:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 300250:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            case 300255:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                break;
            // Unlike formatErrorMessage, the fallback here adds two fixed pieces and does not
            // include the numeric code, so unknown codes all give identical text.
            default:
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
                errMsg.append(StringDecoder.decode(new byte[]{}, ""));
        }
        return errMsg.toString();
    }
}
