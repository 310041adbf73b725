/*
 * Finishes an activity through the activity manager reached by reflection, using the
 * three-argument finishActivity. Three handlers take message.obj itself as the IBinder token,
 * while handleFinishToken reads a "token" field from message.obj. Each path calls
 * finishActivityByToken and prints any failure instead of throwing.
 */
package app.activityfinish;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射方式关闭Activity
 */
public class FinishActivityBinderReflect implements MessageFinisher {
    /**
     * Looks up ActivityManagerNative.getDefault() by class name and invokes
     * finishActivity(IBinder, int, Intent) on the result, with result code 0 and no result Intent.
     */
    private void finishActivityByToken(IBinder token) throws Exception {
        final Class<?> clsActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
        final Method ativityNativeMethod = clsActivityManagerNative.getDeclaredMethod("getDefault");
        Object activityManager = ativityNativeMethod.invoke(null);

        final Method finishActivityMethod = activityManager.getClass().getDeclaredMethod("finishActivity", IBinder.class, int.class, Intent.class);
        finishActivityMethod.invoke(activityManager, token, 0, null);
    }

    @Override
    public void handleFinishMessage(Message message) {
        try {
            // A non-IBinder obj throws ClassCastException here, which the catch below prints.
            final IBinder token = (IBinder) message.obj;
            finishActivityByToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleFinishMessageFlag(Message message) {
        try {
            final IBinder token = (IBinder) message.obj;
            finishActivityByToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleFinishArg(Message message) {
        try {
            final IBinder token = (IBinder) message.obj;
            finishActivityByToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleFinishToken(Message message) {
        try {
            final Object record = message.obj;
            // setAccessible allows the field to be read even when it is not public.
            final Field fToken = record.getClass().getDeclaredField("token");
            fToken.setAccessible(true);
            final Object obj = fToken.get(record);
            final IBinder token = (IBinder) obj;
            finishActivityByToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
