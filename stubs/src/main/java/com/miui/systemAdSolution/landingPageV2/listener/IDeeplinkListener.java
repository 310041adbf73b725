// Stand-in for the Xiaomi system ad service interfaces (AIDL; not served by a registry): the deeplink callback of the landing
// page service. Its calls are not used here, so only the binder plumbing is written.
package com.miui.systemAdSolution.landingPageV2.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDeeplinkListener extends IInterface {
    abstract class Stub extends Binder implements IDeeplinkListener {
        static final String DESCRIPTOR = "com.miui.systemAdSolution.landingPageV2.listener.IDeeplinkListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeeplinkListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeeplinkListener) {
                return (IDeeplinkListener) local;
            }
            // A remote binder gets an asBinder-only wrapper, not the forwarding Proxy AIDL
            // generates.
            return () -> binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
