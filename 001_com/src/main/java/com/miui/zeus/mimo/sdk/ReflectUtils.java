/*
 * Static reflection helpers that find, read, write and invoke fields and methods by name, and in
 * most cases switch off access checks on what they find. Every method first passes its arguments
 * to PatchProxy.proxy along with the shared changeQuickRedirect. When the result reports
 * isSupported, that result is returned (or a void method returns) and the reflective body is
 * skipped. Lookup scope varies: the object's runtime class alone, a class the caller names, the
 * whole superclass chain (findMethod, findField, findFieldInClass, getFieldValueInHierarchy), or
 * public members through getField and getMethod. findFieldInClass and getFieldValueInHierarchy
 * report a miss as null; the others throw.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import mimo_1011.strings.codec.StringDecoder;

public class ReflectUtils {
    /**
     * Shared hook handed to every PatchProxy.proxy call below; nothing in this class assigns it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Searches the runtime class of object, then each superclass in turn, for a declared method
     * whose parameter types match exactly. The first hit, nearest the runtime class, is returned
     * with access checks off, and interfaces are not searched. Passing an instance of B extends A
     * where only A declares a private foo(): the lookup in B throws, the exception is swallowed,
     * and A's foo is returned.
     */
    public static Method findMethod(Object object, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        // The hook runs before anything else, so its result wins even for a null object; without
        // it, a null object fails with NullPointerException at getClass.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, methodName, parameterTypes}, null, changeQuickRedirect, true, 2670, new Class[]{Object.class, String.class, Class[].class}, Method.class);
        if (result.isSupported) {
            return (Method) result.result;
        }
        for (Class<?> cls = object.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Method declaredMethod = cls.getDeclaredMethod(methodName, parameterTypes);
                if (!declaredMethod.isAccessible()) {
                    declaredMethod.setAccessible(true);
                }
                return declaredMethod;
            } catch (NoSuchMethodException unused) {
            }
        }
        // Reached only when the chain up to Object held no match; the message joins decoded text
        // with the method name, the parameter type list and the runtime class.
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode(new byte[0], ""));
        sb.append(methodName);
        sb.append(StringDecoder.decode(new byte[0], ""));
        sb.append(Arrays.asList(parameterTypes));
        sb.append(StringDecoder.decode(new byte[0], ""));
        sb.append(object.getClass());
        throw new NoSuchMethodException(sb.toString());
    }

    /**
     * Same search as findMethod but for fields: the field declared nearest the runtime class wins,
     * so a subclass field hides a superclass field of the same name.
     */
    public static Field findField(Object object, String fieldName) throws NoSuchFieldException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, fieldName}, null, changeQuickRedirect, true, 2671, new Class[]{Object.class, String.class}, Field.class);
        if (result.isSupported) {
            return (Field) result.result;
        }
        // Walks up the class hierarchy until the field is found
        for (Class<?> cls = object.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field declaredField = cls.getDeclaredField(fieldName);
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                return declaredField;
            } catch (NoSuchFieldException unused) {
            }
        }
        // Thrown after the whole chain fails; the message carries the field name and the runtime
        // class.
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode(new byte[0], ""));
        sb.append(fieldName);
        sb.append(StringDecoder.decode(new byte[0], ""));
        sb.append(object.getClass());
        throw new NoSuchFieldException(sb.toString());
    }

    /**
     * Looks only at fields declared by object's own runtime class, so a field inherited from a
     * superclass raises NoSuchFieldException here; setFieldValueOfClass reaches it by naming the
     * declaring class.
     */
    public static void setDeclaredFieldValue(Object object, String field, Object value) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        if (PatchProxy.proxy(new Object[]{object, field, value}, null, changeQuickRedirect, true, 2668, new Class[]{Object.class, String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        Field declaredField = object.getClass().getDeclaredField(field);
        declaredField.setAccessible(true);
        declaredField.set(object, value);
    }

    /**
     * The field is resolved on type, which may be any superclass of object. Field.set rejects an
     * object that is not an instance of type with IllegalArgumentException, and for a static field
     * the object is ignored.
     */
    public static void setFieldValueOfClass(Object object, Class<?> type, String field, Object value) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        if (PatchProxy.proxy(new Object[]{object, type, field, value}, null, changeQuickRedirect, true, 2669, new Class[]{Object.class, Class.class, String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        Field declaredField = type.getDeclaredField(field);
        declaredField.setAccessible(true);
        declaredField.set(object, value);
    }

    /**
     * Reading counterpart of setFieldValueOfClass: the field is resolved on type, then read from
     * object.
     */
    public static Object getFieldOfClass(Object object, Class<?> type, String field) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, type, field}, null, changeQuickRedirect, true, 2675, new Class[]{Object.class, Class.class, String.class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        Field declaredField = type.getDeclaredField(field);
        declaredField.setAccessible(true);
        return declaredField.get(object);
    }

    /**
     * Uses getField, so only public fields are found, though they may come from any superclass or
     * interface; a non-public field throws NoSuchFieldException even when the runtime class
     * declares it.
     */
    public static Object getPublicFieldValue(Object object, String field) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, field}, null, changeQuickRedirect, true, 2673, new Class[]{Object.class, String.class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        Field field2 = object.getClass().getField(field);
        field2.setAccessible(true);
        return field2.get(object);
    }

    /**
     * The type argument is passed only to the hook. The value is cast unchecked, so a mismatch
     * surfaces as ClassCastException where the caller stores the result, not inside this method.
     */
    public static <T> T getDeclaredFieldTyped(Object object, String field, Class<T> type) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, field, type}, null, changeQuickRedirect, true, 2674, new Class[]{Object.class, String.class, Class.class}, Object.class);
        if (result.isSupported) {
            return (T) result.result;
        }
        Field declaredField = object.getClass().getDeclaredField(field);
        declaredField.setAccessible(true);
        return (T) declaredField.get(object);
    }

    /**
     * Same lookup as getDeclaredFieldTyped, returning the raw value; primitive fields come back
     * boxed.
     */
    public static Object getDeclaredFieldValue(Object object, String field) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, field}, null, changeQuickRedirect, true, 2672, new Class[]{Object.class, String.class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        Field declaredField = object.getClass().getDeclaredField(field);
        declaredField.setAccessible(true);
        return declaredField.get(object);
    }

    /**
     * Recursive form of the hierarchy search: a miss on cls retries on its superclass until
     * getSuperclass returns null past Object, which ends in null rather than an exception. The
     * Field is returned without setAccessible, so callers that read non-public fields must enable
     * access themselves, as getFieldValueInHierarchy does.
     */
    public static Field findFieldInClass(Class<?> cls, String fieldName) {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{cls, fieldName}, null, changeQuickRedirect, true, 2677, new Class[]{Class.class, String.class}, Field.class);
        if (result.isSupported) {
            return (Field) result.result;
        }
        // Base case of the recursion, also reached when the caller passes null directly.
        if (cls == null) {
            return null;
        }
        try {
            return cls.getDeclaredField(fieldName);
        } catch (NoSuchFieldException unused) {
            return findFieldInClass(cls.getSuperclass(), fieldName);
        }
    }

    public static Object getFieldValueInHierarchy(Object object, String fieldName) throws Exception {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, fieldName}, null, changeQuickRedirect, true, 2676, new Class[]{Object.class, String.class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        Field findFieldInClass = findFieldInClass(object.getClass(), fieldName);
        // Null here means the field exists nowhere in the chain, so callers cannot tell this case
        // from a field that holds null.
        if (findFieldInClass == null) {
            return null;
        }
        findFieldInClass.setAccessible(true);
        return findFieldInClass.get(object);
    }

    /**
     * Resolves the field on cls alone and writes with a null receiver, which Field.set accepts
     * only for static fields; an instance field gives NullPointerException.
     */
    public static void setStaticFieldValue(Class<?> cls, String field, Object value) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        if (PatchProxy.proxy(new Object[]{cls, field, value}, null, changeQuickRedirect, true, 2678, new Class[]{Class.class, String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        Field declaredField = cls.getDeclaredField(field);
        declaredField.setAccessible(true);
        declaredField.set(null, value);
    }

    /**
     * cls2 is used only by the hook; the value read is cast unchecked, as in
     * getDeclaredFieldTyped.
     */
    public static <T> T getStaticFieldTyped(Class<?> cls, String field, Class<T> cls2) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{cls, field, cls2}, null, changeQuickRedirect, true, 2680, new Class[]{Class.class, String.class, Class.class}, Object.class);
        if (result.isSupported) {
            return (T) result.result;
        }
        Field declaredField = cls.getDeclaredField(field);
        declaredField.setAccessible(true);
        return (T) declaredField.get(null);
    }

    /**
     * Untyped form of getStaticFieldTyped; primitives come back boxed.
     */
    public static Object getStaticFieldValue(Class<?> cls, String field) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{cls, field}, null, changeQuickRedirect, true, 2679, new Class[]{Class.class, String.class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        Field declaredField = cls.getDeclaredField(field);
        declaredField.setAccessible(true);
        return declaredField.get(null);
    }

    /**
     * Finds a method declared on type itself, not an inherited one, and calls it with a null
     * receiver; retType only feeds the hook. Exceptions thrown by the target arrive wrapped in
     * InvocationTargetException.
     */
    public static <T> T invokeStaticMethodTyped(Class<?> type, Class<T> retType, String methodName, Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type, retType, methodName, parameterTypes, args}, null, changeQuickRedirect, true, 2666, new Class[]{Class.class, Class.class, String.class, Class[].class, Object[].class}, Object.class);
        if (result.isSupported) {
            return (T) result.result;
        }
        Method declaredMethod = type.getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return (T) declaredMethod.invoke(null, args);
    }

    /**
     * Untyped form of invokeStaticMethodTyped: a primitive return comes back boxed, and a void
     * method yields null.
     */
    public static Object invokeStaticMethod(Class<?> cls, String methodName, Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{cls, methodName, parameterTypes, args}, null, changeQuickRedirect, true, 2667, new Class[]{Class.class, String.class, Class[].class, Object[].class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        Method declaredMethod = cls.getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(null, args);
    }

    /**
     * Looks only in object's runtime class, so a method declared solely on a superclass throws
     * NoSuchMethodException; findMethod or invokeMethodOfClass can reach such methods.
     */
    public static <T> T invokeDeclaredMethodTyped(Object object, Class<T> type, String methodName, Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, type, methodName, parameterTypes, args}, null, changeQuickRedirect, true, 2661, new Class[]{Object.class, Class.class, String.class, Class[].class, Object[].class}, Object.class);
        if (result.isSupported) {
            return (T) result.result;
        }
        Method declaredMethod = object.getClass().getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return (T) declaredMethod.invoke(object, args);
    }

    /**
     * Untyped form of invokeDeclaredMethodTyped.
     */
    public static Object invokeDeclaredMethod(Object object, String methodName, Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, methodName, parameterTypes, args}, null, changeQuickRedirect, true, 2663, new Class[]{Object.class, String.class, Class[].class, Object[].class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        Method declaredMethod = object.getClass().getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(object, args);
    }

    /**
     * Resolves on cls and invokes on object, which lets callers reach a superclass's private
     * method; passing a null object works only when the method is static.
     */
    public static Object invokeMethodOfClass(Class<? extends Object> cls, Object object, String methodName, Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{cls, object, methodName, parameterTypes, args}, null, changeQuickRedirect, true, 2681, new Class[]{Class.class, Object.class, String.class, Class[].class, Object[].class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        Method declaredMethod = cls.getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(object, args);
    }

    /**
     * Does the same work as invokeMethodOfClass, but the class argument comes third, after the
     * method name, instead of first.
     */
    public static Object invokeDeclaredMethodOfClass(Object object, String methodName, Class<?> cls, Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, methodName, cls, parameterTypes, args}, null, changeQuickRedirect, true, 2665, new Class[]{Object.class, String.class, Class.class, Class[].class, Object[].class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        Method declaredMethod = cls.getDeclaredMethod(methodName, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(object, args);
    }

    /**
     * getMethod finds public methods, inherited ones included, and this form invokes without
     * calling setAccessible, unlike invokePublicMethodTyped.
     */
    public static Object invokePublicMethod(Object object, String methodName, Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, methodName, parameterTypes, args}, null, changeQuickRedirect, true, 2664, new Class[]{Object.class, String.class, Class[].class, Object[].class}, Object.class);
        if (result.isSupported) {
            return result.result;
        }
        return object.getClass().getMethod(methodName, parameterTypes).invoke(object, args);
    }

    /**
     * Same public lookup as invokePublicMethod, but it enables access before invoking and casts
     * the result unchecked to T.
     */
    public static <T> T invokePublicMethodTyped(Object object, Class<T> type, String methodName, Class<?>[] parameterTypes, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        ChangeQuickRedirect changeQuickRedirect = ReflectUtils.changeQuickRedirect;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{object, type, methodName, parameterTypes, args}, null, changeQuickRedirect, true, 2662, new Class[]{Object.class, Class.class, String.class, Class[].class, Object[].class}, Object.class);
        if (result.isSupported) {
            return (T) result.result;
        }
        Method method = object.getClass().getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return (T) method.invoke(object, args);
    }
}
