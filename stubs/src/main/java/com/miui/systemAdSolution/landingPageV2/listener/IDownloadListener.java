// Stand-in for the Xiaomi system ad service interfaces (AIDL; not served by a registry): the download callback of the landing
// page service. Its calls are not used here, so only the binder plumbing is written.
package com.miui.systemAdSolution.landingPageV2.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDownloadListener extends IInterface {
    abstract class Stub extends Binder implements IDownloadListener {
        static final String DESCRIPTOR = "com.miui.systemAdSolution.landingPageV2.listener.IDownloadListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadListener) {
                return (IDownloadListener) local;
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
