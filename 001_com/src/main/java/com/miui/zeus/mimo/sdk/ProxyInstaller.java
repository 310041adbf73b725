/*
 * Loads three classes by name through reflection, creates an instance of the first, and calls one
 * of its methods with the context and two dynamic proxies of the other two interfaces. Both
 * proxies share one handler that chooses its reply from the method name: a fixed boolean, a
 * string, an empty map, or a line logged through MimoLogger. A missing class, a failed constructor
 * or a failed lookup or call ends the install quietly without reaching the caller.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.mediationannotation.HideMethod;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class ProxyInstaller {

    /**
     * tag labels the handler's own log lines.
     */
    public static final String tag = mimo_1011.s.s.s_2.d(new byte[]{}, "");
    public static final String secondaryTag = mimo_1011.s.s.s_2.d(new byte[]{}, "");

    @HideMethod(false)
    public static void installHooks(Context context) {
        // Skipped on Android 7.0 and 7.1.
        if (Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25) {
            return;
        }
        System.out.println(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        Class<?> clazz = loadClass(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        Class<?> iClazz = loadClass(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        Class<?> iClazz2 = loadClass(mimo_1011.s.s.s_2.d(new byte[]{}, ""));
        // If any class is missing, nothing is installed; loadClass returns null rather than
        // throwing.
        if (clazz == null || iClazz == null || iClazz2 == null) {
            return;
        }
        Object apmc = null;
        try {
            // newInstance needs an accessible no-argument constructor; any failure leaves apmc
            // null and ends the install.
            apmc = clazz.newInstance();
        } catch (Exception ignore) {
        }
        if (apmc == null) {
            return;
        }
        // Answers calls on both proxied interfaces with fixed values and forwards log calls.
        InvocationHandler invoke = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Dispatch is by name alone, so overloads that share a name get the same reply;
                // names that match no branch return null.
                String name = method.getName();
                if (TextUtils.equals(name, mimo_1011.s.s.s_2.d(new byte[]{}, ""))) {
                    return false;
                } else if (TextUtils.equals(name, mimo_1011.s.s.s_2.d(new byte[]{}, ""))) {
                    return mimo_1011.s.s.s_2.d(new byte[]{}, "");
                } else if (TextUtils.equals(name, mimo_1011.s.s.s_2.d(new byte[]{}, ""))) {
                    return "";
                } else if (TextUtils.equals(name, mimo_1011.s.s.s_2.d(new byte[]{}, ""))) {
                    return mimo_1011.s.s.s_2.d(new byte[]{}, "");
                } else if (TextUtils.equals(name, mimo_1011.s.s.s_2.d(new byte[]{}, ""))) {
                    return true;
                } else if (TextUtils.equals(name, mimo_1011.s.s.s_2.d(new byte[]{}, ""))) {
                    return new HashMap();
                } else if (TextUtils.equals(name, mimo_1011.s.s.s_2.d(new byte[]{}, ""))) {
                    return false;
                } else if (TextUtils.equals(name, mimo_1011.s.s.s_2.d(new byte[]{}, ""))) {
                    return "";
                } else if (TextUtils.equals(name, mimo_1011.s.s.s_2.d(new byte[]{}, ""))) {
                    try {
                        // Expects two String arguments; a wrong count or type is caught and
                        // nothing is logged.
                        MimoLogger.debug((String) args[0], (String) args[1]);
                    } catch (Exception ignore) {
                    }
                } else if (TextUtils.equals(name, mimo_1011.s.s.s_2.d(new byte[]{}, ""))) {
                    MimoLogger.debug(tag, mimo_1011.s.s.s_2.d(new byte[]{}, ""));
                } else if (TextUtils.equals(name, mimo_1011.s.s.s_2.d(new byte[]{}, ""))) {
                    try {
                        // The first argument, read as a Boolean, picks the message; in the false
                        // case the second argument is appended to it.
                        if ((Boolean) args[0]) {
                            MimoLogger.debug(tag, mimo_1011.s.s.s_2.d(new byte[]{}, ""));
                        } else {
                            MimoLogger.debug(tag, mimo_1011.s.s.s_2.d(new byte[]{}, "") + args[1]);
                        }
                    } catch (Exception ignore) {
                    }
                }
                return null;
            }
        };
        // Each proxy is defined in its own interface's class loader.
        Object iface = Proxy.newProxyInstance(iClazz.getClassLoader(), new Class[]{iClazz}, invoke);
        Object provider = Proxy.newProxyInstance(iClazz2.getClassLoader(), new Class[]{iClazz2}, invoke);
        String mName = mimo_1011.s.s.s_2.d(new byte[]{}, "");
        try {
            // Looked up by name with exact parameter types Context, iClazz and iClazz2; failures
            // are swallowed.
            Method m = clazz.getMethod(mName, Context.class, iClazz, iClazz2);
            m.invoke(apmc, context, iface, provider);
        } catch (Exception ignore) {
        }
    }

    /**
     * Uses Class.forName with the caller's loader, returning null on any failure, including a
     * class that is not found.
     */
    private static Class<?> loadClass(String name) {
        Class<?> c = null;
        try {
            c = Class.forName(name);
        } catch (Exception ignore) {
        }
        return c;
    }
}
