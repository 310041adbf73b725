/*
 * Finishes an activity through the activity manager reached by reflection, using the
 * finishActivity variant whose last parameter is a boolean. handleFinishMessage,
 * handleFinishMessageFlag and handleFinishArg treat message.obj as the IBinder token, while
 * handleFinishToken instead reads a "token" field from message.obj. All four go through
 * finishActivityByToken and print any exception.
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
public class FinishActivityBoolReflect implements MessageFinisher {
    /**
     * Resolves the manager through ActivityManagerNative.getDefault() and calls
     * finishActivity(IBinder, int, Intent, boolean) with result code 0, no result Intent and
     * false. If that exact signature is not declared on the manager's runtime class,
     * NoSuchMethodException reaches the caller's catch.
     */
    private void finishActivityByToken(IBinder token) throws Exception {
        final Class<?> clsActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
        final Method ativityNativeMethod = clsActivityManagerNative.getDeclaredMethod("getDefault");
        Object mActivityManager = ativityNativeMethod.invoke(null);
        final Method iFinishActivity = mActivityManager.getClass().getDeclaredMethod("finishActivity", IBinder.class, int.class, Intent.class, boolean.class);
        iFinishActivity.invoke(mActivityManager, token, 0, null, false);
    }

    @Override
    public void handleFinishMessage(Message message) {
        try {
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
            // getDeclaredField finds only fields declared on the record's own class, not inherited
            // ones.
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
