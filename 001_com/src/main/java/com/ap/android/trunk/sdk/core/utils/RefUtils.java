/*
 * Reflection helpers that load classes, constructors, methods and public fields by name, invoke
 * them, and build interface proxies. Each helper catches the failures it expects, logs a warning,
 * passes the exception to CoreUtils.handleExceptions and returns null (or 0) instead of throwing.
 * Callers usually chain them: getClass, then getConstructor or getMethod, then newInstance or
 * invokeMethod, and must check each result for null before the next call.
 */
package com.ap.android.trunk.sdk.core.utils;

import androidx.annotation.Keep;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@Keep
public class RefUtils {
    private static final String TAG = "RefUtils";

    /**
     * Returns null when the class cannot be found or loaded.
     */
    public static Class<?> getClass(String className) {
        Class<?> cls = null;
        // The name may be given Base64-encoded; fall back to the raw string if decoding yields nothing printable
        String originStr = StringUtils.base64Decode(className);
        if (originStr != null && !originStr.trim().equals("") && StringUtils.isAsciiPrintable(originStr)) {
            className = originStr;
        }
        try {
            cls = Class.forName(className);
        } catch (Exception e) {
            LogUtils.w("RefUtils", "reflection get class exception !", e);
            CoreUtils.handleExceptions(e);
        }
        return cls;
    }

    /**
     * Only public constructors are found; a missing one gives null.
     */
    public static Constructor<?> getConstructor(Class<?> cls, Class<?>... parameterTypes) {
        Constructor<?> constructor = null;
        try {
            constructor = cls.getConstructor(parameterTypes);
        } catch (NoSuchMethodException e) {
            LogUtils.w("RefUtils", "reflection get constructor exception !", e);
            CoreUtils.handleExceptions(e);
        }
        return constructor;
    }

    /**
     * getField finds public fields only, and for a static field the argument to get is ignored, so
     * passing cls works for enum constants.
     */
    public static Object getEnum(Class<?> cls, String fieldName) {
        Object obj = null;
        try {
            obj = cls.getField(fieldName).get(cls);
        } catch (Throwable e) {
            LogUtils.w("RefUtils", "reflection get Enum exception", e);
            CoreUtils.handleExceptions(e);
        }
        return obj;
    }

    /**
     * Reads a message from the element at errMsgIndex by calling the named no-argument method on
     * that element's runtime class. With errMsgIndex 2 the array needs at least 3 entries,
     * otherwise null is returned. If the method is not found, invokeMethod receives a null Method,
     * and the resulting NullPointerException is caught there, so the result is null. The String
     * cast happens outside any catch.
     */
    public static String getErrorMsgFromErrorParams(Object[] errorParams, int errMsgIndex, String getErrorMsgMethod) {
        if (errorParams == null || errorParams.length < errMsgIndex + 1 || errorParams[errMsgIndex] == null) {
            return null;
        }
        Method m = getMethod(errorParams[errMsgIndex].getClass(), getErrorMsgMethod);
        return (String) invokeMethod(errorParams[errMsgIndex], m);
    }

    /**
     * Uses public lookup, so inherited public methods are found but non-public ones are not.
     */
    public static Method getMethod(Class<?> cls, String name, Class<?>... types) {
        Method method = null;
        try {
            cls.getMethod(name, types);
            method = cls.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            LogUtils.w("RefUtils", "reflection get method exception !", e);
            CoreUtils.handleExceptions(e);
        }
        return method;
    }

    /**
     * Returns 0 both on failure and when the field really holds 0, so callers cannot tell the two
     * apart.
     */
    public static int getStaticInt(Class<?> cls, String fieldName) {
        int i = 0;
        try {
            i = cls.getField(fieldName).getInt(cls);
        } catch (Throwable e) {
            LogUtils.w("RefUtils", "reflection get static excception", e);
            CoreUtils.handleExceptions(e);
        }
        return i;
    }

    /**
     * obj may be null for static methods; the call's own exceptions arrive wrapped and are
     * swallowed here.
     */
    public static Object invokeMethod(Object obj, Method method, Object... params) {
        Object object = null;
        try {
            object = method.invoke(obj, params);
        } catch (Exception e) {
            LogUtils.w("RefUtils", "invoke failed", e);
            CoreUtils.handleExceptions(e);
        }
        return object;
    }

    public static Object newInstance(Constructor<?> constructor, Object... args) {
        Object object = null;
        try {
            object = constructor.newInstance(args);
        } catch (Throwable e) {
            LogUtils.w("RefUtils", "reflection new instance exception!", e);
            CoreUtils.handleExceptions(e);
        }
        return object;
    }

    /**
     * clazz must be an interface. Each call on the proxy is logged with its method name and
     * arguments, then handed unchanged to handler, which supplies the return value.
     */
    public static Object newInterfaceInstance(Class<?> clazz, final InvocationHandler handler) {
        return Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz},
                new InvocationHandler() {
                    @Override
                    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        LogUtils.i("RefUtils", "callback: " + method.getName() + "\tclass: " + clazz.getName() + "\tparams: " + RefUtils.paramsToString(args));
                        return handler.invoke(proxy, method, args);
                    }
                });
    }

    /**
     * With arguments "a" and 1 this yields "{java.lang.String:a\njava.lang.Integer:1}". Each
     * non-null element ends with a newline, and deleteCharAt drops the last character.
     */
    private static String paramsToString(Object[] args) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        if (args == null) {
            stringBuilder.append("null");
        } else {
            for (Object param : args) {
                if (param == null) {
                    stringBuilder.append("null");
                } else if (param.getClass() != null) {
                    stringBuilder.append(param.getClass().getName());
                    stringBuilder.append(":");
                    stringBuilder.append(param);
                    stringBuilder.append("\n");
                } else {
                    stringBuilder.append("null");
                }
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
