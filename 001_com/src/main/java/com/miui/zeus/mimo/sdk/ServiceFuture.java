/*
 * Binds to an Android service from a non-main thread and blocks until the connection produces a
 * converted result, or returns at once from a shared per-interface cache. fetchWithTimeout records
 * a start time and tries the cache. Otherwise it calls bindService and waits on the FutureTask's
 * get. onServiceConnected hands the binder to an executor thread, which resolves the typed
 * interface by reflection, passes it through the subclass's transform, completes the future with
 * set and schedules the unbind. Failures reach the optional BindCallback and become a null result.
 * Call the setters before fetching, since the later callbacks read those fields.
 */
package com.miui.zeus.mimo.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mimo_1011.strings.codec.StringDecoder;

public abstract class ServiceFuture<T, S extends IInterface> extends FutureTask<T> implements ServiceConnection {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Shared by every instance and thread, keyed by the service interface Class. An entry is added
     * only in registerDeathRecipient when caching is on, and removed when that binder dies.
     */
    private static final Map<Class, IInterface> instances = new ConcurrentHashMap();
    private boolean cacheEnabled;
    private BindCallback listener;
    private S service;
    private Class<S> serviceClass;
    private T result;
    /**
     * Delay before unbinding after a successful connect, separate from the wait limit passed to
     * fetchWithTimeout. A value of 0 or less unbinds immediately.
     */
    private int timeoutMillis;
    private Context context;
    /**
     * Set on each fetch and read by convertService to log elapsed time. For example, a fetch at
     * 1000 ms whose conversion ends at 1250 ms logs 250.
     */
    private long startTime;

    /**
     * onInitError comes from resolveStub and onBindFailed from a false bindService. onTimeout
     * comes from a timed-out wait. onError comes from a transform failure or any other exception
     * from get.
     */
    public interface BindCallback {
        void onInitError(Throwable e);


        void onBindFailed();

        void onTimeout();

        void onError(Throwable e);
    }


    public ServiceFuture(Context context, Class<S> serviceClass) {
        // The task itself must never run; the result is only set from onServiceConnected.
        super(() -> {
            throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
        });
        this.context = context;
        this.serviceClass = serviceClass;

        String serviceName = StringDecoder.decode(new byte[]{}, "") + this.serviceClass.getPackage().toString() + this.serviceClass;
        LogUtil.info(StringDecoder.decode(new byte[]{}, ""), serviceName);
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
        // Resolution and transform may make blocking remote calls, so they run on the ThreadPools
        // executor rather than on the thread delivering the connection.
        LoggingTask namedRunnable = new LoggingTask(TAG, StringDecoder.decode(new byte[]{}, "")) { // from class: com.miui.zeus.mimo.sdk.ServiceFuture.1
            @Override
            public void execute() {
                if (ServiceFuture.this.resolveStub(iBinder)) {
                    ServiceFuture.this.result = ServiceFuture.this.convertService(ServiceFuture.this.service);
                    ServiceFuture.this.set(ServiceFuture.this.result);
                    // Unbinding is scheduled only after set, so the waiter already has its result.
                    ServiceFuture.this.scheduleUnbind();
                } else {
                    // Completing with null on failure lets the waiting fetch return null instead
                    // of blocking until its timeout.
                    ServiceFuture.this.set(null);
                }
            }
        };
        ThreadPools.executor.execute(namedRunnable);
    }

    /**
     * Returns null when caching is off or the class has no entry. The unchecked cast relies on
     * registerDeathRecipient storing each interface under its own class.
     */
    private S getCachedService() {
        if (this.cacheEnabled) {
            IInterface cached = instances.get(this.serviceClass);
            if (cached != null) {
                String message = StringDecoder.decode(new byte[]{}, "") + this.serviceClass + StringDecoder.decode(new byte[]{}, "") + cached + StringDecoder.decode(new byte[]{}, "");
                LogUtil.info(TAG, message);
                return (S) cached;
            }
        }
        return null;
    }

    /**
     * With a positive timeoutMillis, such as 30000, the unbind is posted to the background handler
     * and runs 30 s later. Otherwise it runs inline on the current thread.
     */
    private void scheduleUnbind() {
        LoggingTask namedRunnable = new LoggingTask(TAG, StringDecoder.decode(new byte[]{}, "")) { // from class: com.miui.zeus.mimo.sdk.ServiceFuture.2
            @Override
            public void execute() {
                ServiceFuture.this.context.unbindService(ServiceFuture.this);

                String message = StringDecoder.decode(new byte[]{}, "") + ServiceFuture.this.serviceClass + StringDecoder.decode(new byte[]{}, "") + ServiceFuture.this.service + StringDecoder.decode(new byte[]{}, "");
                LogUtil.info(StringDecoder.decode(new byte[]{}, ""), message);
            }
        };
        int i = this.timeoutMillis;
        if (i > 0) {
            BackgroundHandler.getHandler().postDelayed(namedRunnable, i);
        } else {
            namedRunnable.run();
        }
    }

    /**
     * Any exception from transform, including RemoteException, is logged, sent to onError and
     * turned into null. The elapsed time is logged in both cases.
     */
    private T convertService(S service) {
        T converted;
        try {
            converted = transform(service);
        } catch (Exception e) {
            String message = StringDecoder.decode(new byte[]{}, "") + this.serviceClass;
            LogUtil.errorWithThrowable(TAG, message, e);
            BindCallback bindCallback = this.listener;
            if (bindCallback != null) {
                bindCallback.onError(e);
            }
            converted = null;
        }
        // Measured from fetch's startTime. For a fresh bind it covers the bind wait plus
        // conversion; for a cached service it covers conversion only.
        long currentTimeMillis = System.currentTimeMillis() - this.startTime;

        String message = StringDecoder.decode(new byte[]{}, "") + this.serviceClass + StringDecoder.decode(new byte[]{}, "") + currentTimeMillis + StringDecoder.decode(new byte[]{}, "");
        LogUtil.info(TAG, message);
        return converted;
    }

    /**
     * Subclass hook that turns the typed interface into the result. It runs on an executor thread
     * after a fresh bind and on the caller's thread for a cached service.
     */
    public abstract T transform(S service) throws RemoteException;

    /**
     * Returns the live shared map itself, which the death recipient uses to remove entries.
     */
    public static Map getInstances() {
        return instances;
    }

    /**
     * Each setter returns this for chaining. The return type is raw, so chained calls lose the
     * type parameters.
     */
    public ServiceFuture setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public ServiceFuture setListener(BindCallback bindCallback) {
        this.listener = bindCallback;
        return this;
    }

    public ServiceFuture setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    // Looks up a nested class of the service interface by reflection and invokes its static IBinder factory.
    private boolean resolveStub(IBinder iBinder) {
        // Reflection, invocation or death-link failures all land in the catch and report
        // onInitError. A linkToDeath failure leaves service already assigned but not cached.
        try {
            LogUtil.info(TAG, this.serviceClass.getCanonicalName());
            Class<?> cls = Class.forName(this.serviceClass.getCanonicalName() + StringDecoder.decode(new byte[]{}, ""));
            S s = (S) cls.getDeclaredMethod(StringDecoder.decode(new byte[]{}, ""), IBinder.class).invoke(null, iBinder);
            this.service = s;

            String message = StringDecoder.decode(new byte[]{}, "") + this.serviceClass + StringDecoder.decode(new byte[]{}, "") + iBinder + StringDecoder.decode(new byte[]{}, "");
            LogUtil.info(TAG, message);
            registerDeathRecipient(iBinder);
            return true;
        } catch (Exception e) {
            String message = StringDecoder.decode(new byte[]{}, "") + this.serviceClass;
            LogUtil.errorWithThrowable(TAG, message, e);
            BindCallback bindCallback = this.listener;
            if (bindCallback != null) {
                bindCallback.onInitError(e);
            }
            return false;
        }
    }

    /**
     * Runs only when caching is on. linkToDeath throws RemoteException if the binder is already
     * dead, and resolveStub then treats it as an init failure.
     */
    private void registerDeathRecipient(IBinder iBinder) throws RemoteException {
        if (this.cacheEnabled) {
            iBinder.linkToDeath(new IBinder.DeathRecipient() { // from class: com.miui.zeus.mimo.sdk.ServiceFuture.3
                @Override // android.os.IBinder.DeathRecipient
                public void binderDied() {
                    String message = StringDecoder.decode(new byte[]{}, "") + ServiceFuture.this.serviceClass + StringDecoder.decode(new byte[]{}, "") + ServiceFuture.this.service + StringDecoder.decode(new byte[]{}, "");
                    LogUtil.warn(StringDecoder.decode(new byte[]{}, ""), message);
                    // Removes by class key, so the next fetch for this interface binds afresh.
                    ServiceFuture.getInstances().remove(ServiceFuture.this.serviceClass);
                }
            }, 0);

            String message = StringDecoder.decode(new byte[]{}, "") + this.serviceClass + StringDecoder.decode(new byte[]{}, "") + this.service + StringDecoder.decode(new byte[]{}, "");
            LogUtil.info(TAG, message);
            // The put comes after linkToDeath succeeds, so every cached entry has a recipient that
            // will remove it.
            instances.put(this.serviceClass, this.service);
        }
    }

    /**
     * A timeout of 0 makes fetchWithTimeout wait without limit.
     */
    public T fetch(Intent intent) {
        return fetchWithTimeout(intent, 0L);
    }

    public T fetchWithTimeout(Intent intent, long timeoutMs) {
        // get blocks, and connection callbacks arrive on the main thread, so waiting there could
        // never complete.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException(StringDecoder.decode(new byte[]{}, ""));
        }

        long currentTimeMillis = System.currentTimeMillis();
        this.startTime = currentTimeMillis;

        S cachedService = getCachedService();
        this.service = cachedService;
        
        if (cachedService == null) {
            // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not running.
            boolean bindService = this.context.bindService(intent, this, 1);

            // A false return means no connection will come, so the method returns null without
            // waiting.
            if (!bindService) {
                String message = StringDecoder.decode(new byte[]{}, "") + this.serviceClass;
                LogUtil.error(TAG, message);
                BindCallback bindCallback = this.listener;
                if (bindCallback != null) {
                    bindCallback.onBindFailed();
                }
                return null;
            }

            try {
                // With timeoutMs of 5000, the method waits at most 5 s, then reports onTimeout and
                // returns null.
                if (timeoutMs <= 0) {
                    return get();
                }
                return get(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                String message = StringDecoder.decode(new byte[]{}, "") + this.serviceClass + StringDecoder.decode(new byte[]{}, "");
                LogUtil.errorWithThrowable(TAG, message, e);
                BindCallback bindCallback2 = this.listener;
                if (bindCallback2 != null) {
                    bindCallback2.onTimeout();
                }
                return null;
            } catch (Exception e) {
                String message = StringDecoder.decode(new byte[]{}, "") + this.serviceClass;
                LogUtil.errorWithThrowable(TAG, message, e);
                BindCallback bindCallback3 = this.listener;
                if (bindCallback3 != null) {
                    bindCallback3.onError(e);
                }
                return null;
            }
        } else {
            // The cached path skips binding and the future; only transform runs.
            return convertService(cachedService);
        }
    }

    /**
     * The body of the task, which must never run: the result is set only from onServiceConnected.
     */
    static Object onBindFailed() {
        throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Checks only whether the class has an entry, not whether its binder is still alive.
     */
    public static boolean isCached(Class cls) {
        return instances.containsKey(cls);
    }

    /**
     * Cache cleanup relies on the death recipient, not on this callback.
     */
    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
