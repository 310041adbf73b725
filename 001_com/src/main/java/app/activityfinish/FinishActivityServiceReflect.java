/*
 * Finishes an activity by reflection, getting the activity manager from
 * ActivityManager.getService() and calling its four-argument finishActivity. handleFinishToken
 * takes the token from a "token" field of message.obj. The other three handlers delegate to
 * readArg1AndFinish, which takes it from an "arg1" field of message.obj. Failures are printed and
 * never rethrown.
 */
package app.activityfinish;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射方式关闭Activity，通过ActivityManager.getService获取服务
 */
public class FinishActivityServiceReflect implements MessageFinisher {
    /**
     * Passes result code 0, no result Intent and 0 as the last int. setAccessible lets the invoke
     * go through even when the looked-up method is not public.
     */
    private void finishActivityByToken(IBinder token) throws Exception {
        final Method getServiceMethod = ActivityManager.class.getDeclaredMethod("getService");
        Object activityManager = getServiceMethod.invoke(null);
        final Method finishActivityMethod = activityManager.getClass()
                .getDeclaredMethod("finishActivity", IBinder.class, int.class, Intent.class, int.class);
        finishActivityMethod.setAccessible(true);
        finishActivityMethod.invoke(activityManager, token, 0, null, 0);
    }

    /**
     * Catches Throwable, so errors as well as exceptions from the reflective chain end in a
     * printed trace.
     */
    private void readArg1AndFinish(Message message) {
        try {
            final Object record = message.obj;
            final Field fToken = record.getClass().getDeclaredField("arg1");
            fToken.setAccessible(true);
            final Object obj = fToken.get(record);
            final IBinder token = (IBinder) obj;
            finishActivityByToken(token);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleFinishToken(Message message) {
        try {
            final Object record = message.obj;
            final Field fToken = record.getClass().getDeclaredField("token");
            fToken.setAccessible(true);
            final Object obj = fToken.get(record);
            final IBinder token = (IBinder) obj;
            finishActivityByToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleFinishMessage(Message message) {
        readArg1AndFinish(message);
    }

    @Override
    public void handleFinishMessageFlag(Message message) {
        readArg1AndFinish(message);
    }

    @Override
    public void handleFinishArg(Message message) {
        readArg1AndFinish(message);
    }
}
