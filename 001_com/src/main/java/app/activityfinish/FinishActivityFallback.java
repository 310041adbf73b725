/*
 * Finishes an activity by reflection, fetching the activity manager through
 * ActivityManager.getService(). Only handleFinishToken does any work: it tries three ways to pull
 * the token out of message.obj in turn, casting it to BinderProvider, calling its getActivityToken
 * method, then reading its mActivityToken field. It moves to the next way only when the previous
 * one throws. The other three handlers are empty.
 */
package app.activityfinish;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import binder.BinderProvider;

/**
 * 反射方式关闭Activity
 * 依次尝试：
 * 1.BinderProvider中提供的Binder对象
 * 2.getActivityToken方法
 * 3.mActivityToken字段
 */
public class FinishActivityFallback implements MessageFinisher {
    /**
     * Any failure here, including a missing getService or finishActivity method, propagates so
     * that handleFinishToken can fall through to the next way of finding the token.
     */
    private void finishActivityByToken(IBinder token) throws Exception {
        final Method getServiceMethod = ActivityManager.class.getDeclaredMethod("getService");
        Object activityManager = getServiceMethod.invoke(null);

        final Method finishActivityMethod = activityManager.getClass()
                .getDeclaredMethod("finishActivity", IBinder.class, int.class, Intent.class, int.class);
        finishActivityMethod.setAccessible(true);

        finishActivityMethod.invoke(activityManager, token, 0, null, 0);
    }

    private void finishFromWrapper(Message message) throws Throwable {
        final BinderProvider wrapper = (BinderProvider) message.obj;
        final IBinder token = wrapper.getBinder();
        finishActivityByToken(token);
    }

    private void finishFromActivityTokenMethod(Message message) throws Throwable {
        final Object record = message.obj;
        final Method m = record.getClass().getDeclaredMethod("getActivityToken");
        final IBinder token = (IBinder) m.invoke(record);
        finishActivityByToken(token);
    }

    private void finishFromActivityTokenField(Message message) throws Throwable {
        final Object record = message.obj;
        final Field f = record.getClass().getDeclaredField("mActivityToken");
        final IBinder token = (IBinder) f.get(record);
        finishActivityByToken(token);
    }

    /**
     * The nested catches fix the order wrapper, method, field. Each error is printed before the
     * next attempt, so one call may print up to three stack traces and never throws out.
     */
    @Override
    public void handleFinishToken(Message message) {
        try {
            finishFromWrapper(message);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                finishFromActivityTokenMethod(message);
            } catch (Throwable methodError) {
                methodError.printStackTrace();
                try {
                    finishFromActivityTokenField(message);
                } catch (Throwable fieldError) {
                    fieldError.printStackTrace();
                }
            }
        }
    }

    @Override
    public void handleFinishMessage(Message message) {
    }

    @Override
    public void handleFinishMessageFlag(Message message) {
    }

    @Override
    public void handleFinishArg(Message message) {
    }
}
