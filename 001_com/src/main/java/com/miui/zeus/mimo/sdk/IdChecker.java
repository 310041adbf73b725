/*
 * Checks an id by binding to an ICheckIDService through ServiceFuture and passing the caller's
 * listener to it. checkAsync only runs checkSync on the ThreadPools executor. The verdict reaches
 * the listener from the service. checkSync itself calls onFailure with ERROR_UNKNOWN only when
 * fetch returns anything other than TRUE.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.miui.zeus.auth.aidl.ICheckIDService;
import com.miui.zeus.auth.aidl.ICheckListener;

/**
 * check id validity
 */
public class IdChecker {
    private static final String ACTION = mimo_1011.s.s.s_2.d(new byte[]{}, "");
    public static final int ERROR_UNKNOWN = -10001;

    /**
     * check id async
     *
     * @param context     context
     * @param id          id
     * @param listener    result listener
     */
    public static void checkAsync(Context context, String id,
                                  ICheckListener listener) {
        // The Future returned by submit is discarded, so callers learn results only through the
        // listener.
        ThreadPools.executor.submit(() -> checkSync(context, id, listener));
    }

    static void checkSync(Context context, String id,
                          ICheckListener listener) {
        // transform returns TRUE only to signal that the remote call was issued. The actual check
        // result comes back through the listener.
        Boolean result = new ServiceFuture<Boolean, ICheckIDService>(context, ICheckIDService.class) {

            @Override
            public Boolean transform(ICheckIDService service) throws RemoteException {
                service.checkID(id, listener);
                return Boolean.TRUE;
            }
        }.fetch(buildIntent(context));
        // Null covers any fetch that did not produce a value, and it is reported as an unknown
        // failure.
        if (result == null || !result) {
            try {
                listener.onFailure(mimo_1011.s.s.s_2.d(new byte[]{}, ""), ERROR_UNKNOWN);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static Intent buildIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        // The target package is chosen at runtime by PackageNameResolver.
        intent.setPackage(PackageNameResolver.choosePackageName(context));
        return intent;
    }
}
