/*
 * Binds to a remote service once, asks it for an identifier string through a supplied caller, and
 * passes the result with the request key to a callback. start makes a new connection for each
 * request and binds it. onServiceConnected then makes the remote call and tries to unbind in a
 * finally block, so each instance serves a single request. A failed bind, or any exception during
 * the call, is reported through onOAIDGetError.
 */
package app.oaid3;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class OaidServiceConnection implements ServiceConnection {
    private final Context appContext;
    private final BookShelfActivityLauncher callback;
    private final RemoteInterfaceCaller remoteCaller;
    private String requestKey;

    @FunctionalInterface
    public interface RemoteInterfaceCaller {
        public String callRemoteInterface(IBinder service) throws RemoteException;
    }

    /**
     * Keeps the application context, whatever kind of context the caller passed, so binding and
     * unbinding both go through that one context.
     */
    private OaidServiceConnection(Context context, String key, BookShelfActivityLauncher callback, RemoteInterfaceCaller remoteCaller) {
        super();
        if (context instanceof Application) {
            this.appContext = context;
        } else {
            this.appContext = context.getApplicationContext();
        }
        this.callback = callback;
        this.remoteCaller = remoteCaller;
        this.requestKey = key;
    }

    public static void start(Context context, String key, Intent intent, BookShelfActivityLauncher callback, RemoteInterfaceCaller remoteCaller) {
        (new OaidServiceConnection(context, key, callback, remoteCaller)).bindService(intent);
    }

    private void bindService(Intent intent) {
        boolean bound;
        try {
            bound = appContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            callback.onOAIDGetError(e);
            return;
        }
        // When bindService returns false, it still tries to unbind, ignores any error from that,
        // and then reports the failure.
        if (!bound) {
            try {
                appContext.unbindService(this);
            } catch (Exception e) {
            }
            callback.onOAIDGetError(new IllegalStateException("OAID service bind failed"));
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            String oaid = remoteCaller.callRemoteInterface(iBinder);
            callback.onOAIDGet(requestKey, oaid);
        } catch (Exception e) {
            callback.onOAIDGetError(e);
        } finally {
            try {
                appContext.unbindService(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A disconnect does nothing; results come only from onServiceConnected.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
