/*
 * Calls static String methods on a class found by name at run time, so callers need no
 * compile-time link to that class. Each helper resolves the class with Class.forName and returns
 * null at once if it cannot be loaded. It then looks up and invokes a static method taking a
 * Context, plus a String in the first helper, and logs the result under logTag.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

public class ReflectionHelper {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String logTag;

    static {
        byte[] encoded = {};
        logTag = StringDecoder.decode(encoded, "");
    }

    /**
     * Returns null when the class cannot be loaded, the method is missing or the call throws;
     * otherwise it returns the invoked method's String result, which may itself be null.
     */
    public static String callStringMethodWithArg(Context context, String arg) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, arg}, null, changeQuickRedirect, true, 2576, new Class[]{Context.class, String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // Starts as null so that every failure path returns null.
        String value = null;
        Class<?> cls;
        try {
            cls = Class.forName(StringDecoder.decode(new byte[]{}, ""));
        } catch (Exception e) {
            return value;
        }
        String methodName = StringDecoder.decode(new byte[]{}, "");
        try {
            // The null receiver passed to invoke means only a static method can succeed; a
            // non-String result throws ClassCastException and is caught like any other failure.
            value = (String) cls.getMethod(methodName, Context.class, String.class).invoke(null, context, arg);
            MimoLogger.debug(logTag, StringDecoder.decode(new byte[]{}, "") + value);
        } catch (Exception e) {
            // a failed lookup or call leaves the result as it is
        }
        return value;
    }

    /**
     * Same steps as callStringMethodWithArg, but the looked-up method takes only a Context.
     */
    public static String callStringMethodWithContext(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 2577, new Class[]{Context.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        String value = null;
        Class<?> cls;
        try {
            cls = Class.forName(StringDecoder.decode(new byte[]{}, ""));
        } catch (Exception e) {
            return value;
        }
        String methodName = StringDecoder.decode(new byte[]{}, "");
        try {
            // As in the other helper, a non-static method or a non-String return ends in the catch
            // with a null result.
            value = (String) cls.getMethod(methodName, Context.class).invoke(null, context);
            MimoLogger.debug(logTag, StringDecoder.decode(new byte[]{}, "") + value);
        } catch (Exception e) {
            // a failed lookup or call leaves the result as it is
        }
        return value;
    }
}
