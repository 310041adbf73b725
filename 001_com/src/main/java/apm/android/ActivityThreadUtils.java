/*
 * Finds the running Application by reflection on the framework's ActivityThread class, without
 * being handed a Context. The class is looked up once when this class loads. getApplication calls
 * getCurrentActivityThread, invokes getApplication on the returned object and keeps the first
 * non-null Application in a static field. Both methods are synchronized on the class and report
 * failure by returning null rather than throwing.
 */
package apm.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

@SuppressLint("PrivateApi")
public final class ActivityThreadUtils {
    private ActivityThreadUtils() {
    }

    private static Class<?> activityThreadClass;

    static {
        // If the lookup fails the field stays null, and both methods return null at once.
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
        } catch (Throwable throwable) {
        }
    }

    private static Application application;

    @SuppressLint("PrivateApi")
    public static synchronized Object getCurrentActivityThread() {
        try {
            if (activityThreadClass == null) {
                return null;
            }
            final Method method = activityThreadClass.getMethod("currentActivityThread");
            method.setAccessible(true);
            // The direct call is used on the main thread, or on any thread from API 18 on;
            // otherwise the call is posted to the main looper.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return method.invoke(null);
            } else {
                // The object serves as the monitor, and the one-element array carries the value
                // out of the lambda, which can only capture effectively final locals.
                final Object object = new Object();
                final Object[] result = new Object[1];
                synchronized (object) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            result[0] = method.invoke(null);
                        } catch (Throwable throwable) {
                        }
                        try {
                            object.notify();
                        } catch (Throwable throwable) {
                        }
                    });
                }
                // Any interruption or other failure of the wait returns null instead of a result.
                try {
                    object.wait();
                } catch (Throwable throwable) {
                    return null;
                }
                return result[0];
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public static synchronized Application getApplication() {
        // Only a successful lookup is cached, so a null result is retried on the next call.
        if (application != null) {
            return application;
        }
        if (activityThreadClass == null) {
            return null;
        }
        Object object = getCurrentActivityThread();
        if (object == null) {
            return null;
        }
        try {
            Method method = object.getClass().getMethod("getApplication");
            method.setAccessible(true);
            application = (Application) method.invoke(object);
            return application;
        } catch (Throwable throwable) {
        }
        return null;
    }
}
