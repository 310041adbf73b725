/*
 * Finishes an activity through the activity manager reached by reflection, using a token found
 * inside a Message. handleFinishToken reads a "token" field from message.obj, and the other three
 * handlers share readArg1AndFinish, which reads a field named "arg1" from message.obj. Both paths
 * feed finishActivityByToken, and every failure is printed instead of thrown.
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
public class FinishActivityArg1Reflect implements MessageFinisher {
    /**
     * Gets the manager from ActivityManagerNative.getDefault() and calls its four-argument
     * finishActivity with result code 0, no result Intent and 0 as the last int. getDeclaredMethod
     * sees only methods declared on the manager's own runtime class.
     */
    private void finishActivityByToken(IBinder token) throws Exception {
        final Class<?> clsActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
        final Method ativityNativeMethod = clsActivityManagerNative.getDeclaredMethod("getDefault");
        Object activityManager = ativityNativeMethod.invoke(null);
        final Method finishActivityMethod = activityManager.getClass().getDeclaredMethod("finishActivity", IBinder.class, int.class, Intent.class, int.class);
        finishActivityMethod.invoke(activityManager, token, 0, null, 0);
    }

    private void readArg1AndFinish(Message message) {
        try {
            final Object record = message.obj;
            // The field is read from the object in message.obj, not from the Message's own int
            // arg1.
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
